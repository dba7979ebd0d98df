/*
 * Long-click callback that keeps a ListViewEx and forwards every position and row view to
 * Item_file.handleItemLongClick, returning whatever that method returns.
 */
package com.belnetia.teamin.vm;

import android.view.View;

import com.df.global.ListViewEx;

final class ItemFileLongClickB implements ListViewEx.IListItemBool {
    private final ListViewEx ex;

    private ItemFileLongClickB(ListViewEx ex) {
        this.ex = ex;
    }

    private static ListViewEx.IListItemBool newInstance(ListViewEx ex) {
        return new ItemFileLongClickB(ex);
    }

    public static ListViewEx.IListItemBool create(ListViewEx ex) {
        return newInstance(ex);
    }

    public boolean run(int i, View view) {
        return Item_file.handleItemLongClick(ex, i, view);
    }
}
