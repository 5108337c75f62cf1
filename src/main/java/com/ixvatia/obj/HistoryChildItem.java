/*
 * Holder that carries a single ShareFileHistroyObj.
 */
package com.ixvatia.obj;

import com.ixvatia.db.ShareFileHistroyObj;

public class HistoryChildItem {
    public ShareFileHistroyObj historyObj;
}
