/*
 * Long-click callback for a ListViewEx: it holds the list and passes each position and row view
 * straight to Item_file.handleItemLongClick, returning that result unchanged.
 */
package com.belnetia.teamin.vm;

import android.view.View;

import com.df.global.ListViewEx;

final class ItemFileLongClickA implements ListViewEx.IListItemBool {
    private final ListViewEx ex;

    private ItemFileLongClickA(ListViewEx ex) {
        this.ex = ex;
    }

    private static ListViewEx.IListItemBool newInstance(ListViewEx ex) {
        return new ItemFileLongClickA(ex);
    }

    public static ListViewEx.IListItemBool create(ListViewEx ex) {
        return newInstance(ex);
    }

    public boolean run(int i, View view) {
        return Item_file.handleItemLongClick(ex, i, view);
    }
}
