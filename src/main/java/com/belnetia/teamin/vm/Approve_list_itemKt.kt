/*
 * Wraps a ListView in a ListViewEx of ti_approve_flow_view rows, where each row's tag is read back
 * as an Approve_list_item that draws the row's data and handles taps and long presses on it.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.ListView

import com.df.apis.ti_approve_flow_view

import rxaa.df.ListViewEx
import rxaa.df.df

fun ListView.toApprove_list_itemList(cont: Context): ListViewEx<ti_approve_flow_view>
{
    var lve = ListViewEx<ti_approve_flow_view>(cont, this)

    lve.setShowItem { index, view ->
        var v = view
        val dat = lve[index]
        // A null view means there is no recycled row to reuse, so a new item builds one; otherwise
        // the passed view keeps its existing tag.
        if (v == null)
        {
            var m = Approve_list_item(cont)
            v = m.setViewToTag()
        }
        // Any error while showing a row is caught and logged instead of being thrown from the
        // adapter.
        try
        {
            var m = v!!.tag as Approve_list_item?
            m?.showItem(dat, index, lve.data)
        } catch (e : Throwable)
        {
            df.logException(e)
        }

        return@setShowItem v
    }

    lve.setOnItemClick { index, view ->
        var m = view.tag as Approve_list_item?
        val dat = lve[index]
        m?.click(dat, index)
    }

    lve.setOnItemLongClick { index, view ->
        var m = view.tag as Approve_list_item?
        val dat = lve[index]
        // If the tag holds no item, false is returned, so the long press counts as not handled.
        m?.longClick(dat, index) ?: false
    }

    return lve
}
