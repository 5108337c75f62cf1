/*
 * Groups history items of one transfer batch, stamped with creation time.
 */
package com.ixvatia.obj;

import java.util.ArrayList;
import java.util.List;

public class HistoryParent {
    public List<HistoryChildItem> items = new ArrayList<>();

    public long batchTime = System.currentTimeMillis();  //批次

}
