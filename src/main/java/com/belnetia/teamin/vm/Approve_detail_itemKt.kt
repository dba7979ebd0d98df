/*
 * Wraps a ListView in a ListViewEx of approval steps. Each row view carries its
 * Approve_detail_item in its tag, and click handlers read it from there to pass on the row's
 * record and index.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.widget.ListView

import com.df.apis.ti_approve_flow_view

import rxaa.df.ListViewEx
import rxaa.df.df

fun ListView.toApprove_detail_itemList(cont: Context): ListViewEx<ti_approve_flow_view> {
    val lve = ListViewEx<ti_approve_flow_view>(cont, this)
    lve.setShowItem { index, view ->
        var ref = view
        var dat = lve.get(index)
        // A new item is built only when no recycled view is given.
        if (ref==null)
            ref = Approve_detail_item(cont).setViewToTag()
        // Errors while binding are logged, and the row is still returned.
        try {
            var m = ref!!.tag as Approve_detail_item?
            m?.showItem(dat, index)
        } catch (e: Throwable) {
            df.logException(e)
        }
        return@setShowItem ref
    }
    lve.setOnItemClick { index, view ->
        var m = view.tag as Approve_detail_item?
        val dat = lve.get(index)
        m?.click(dat, index)
    }
    lve.setOnItemLongClick { index, view ->
        var m = view.tag as Approve_detail_item?
        val dat = lve.get(index)
        // A row whose tag is not an item reports the long press as not handled.
        m?.longClick(dat, index) ?: false
    }
    return lve
}
