/*
 * Long-click callback bound to one ListViewEx that hands each position and row view to
 * Item_file.handleItemLongClick and returns its result as is.
 */
package com.belnetia.teamin.vm;

import android.view.View;

import com.df.global.ListViewEx;

final class ItemFileLongClickC implements ListViewEx.IListItemBool {
    private final ListViewEx ex;

    private ItemFileLongClickC(ListViewEx ex) {
        this.ex = ex;
    }

    private static ListViewEx.IListItemBool newInstance(ListViewEx ex) {
        return new ItemFileLongClickC(ex);
    }

    public static ListViewEx.IListItemBool create(ListViewEx ex) {
        return newInstance(ex);
    }

    public boolean run(int i, View view) {
        return Item_file.handleItemLongClick(ex, i, view);
    }
}
