/*
 * Caches the four child views of a grid row so rebinding a recycled row needs no findViewById.
 */
package com.ixvatia.fragment.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public CheckBox checkBoxView;
}
