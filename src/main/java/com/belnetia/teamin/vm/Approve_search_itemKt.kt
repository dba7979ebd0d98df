/*
 * Wraps a ListView in a ListViewEx of approval records and routes row rendering, clicks and long
 * clicks to Approve_search_item. An item is created only when no view is passed in for reuse, and
 * every handler recovers it from the view's tag.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.widget.ListView

import com.df.apis.ti_approve_flow_view

import rxaa.df.ListViewEx
import rxaa.df.df

fun ListView.toApprove_search_itemList(cont:Context): ListViewEx<ti_approve_flow_view> {
	val lve = ListViewEx<ti_approve_flow_view>(cont, this);
	   lve.setShowItem { index, view ->
		   val dat = lve.get(index)
		   var item = view
		   if (item == null)
   				// setViewToTag stores the item in the view's tag, where all three handlers read it
   				// back.
   				item = Approve_search_item(cont).setViewToTag()
		   try {
			   val element = item!!
			   (element.tag as Approve_search_item?)?.showItem(dat,index,lve);
		   }catch (e:Throwable){df.logException(e) }
		item
	  }
	
	lve.setOnItemClick { index, view ->
		var item = view.tag as Approve_search_item?
		val dat = lve.get(index)
		item?.click(dat, index)
	}
	
	   lve.setOnItemLongClick {
		index, view ->
		val item = view.tag as Approve_search_item?
		val dat = lve.get(index)
		// Yields false when the tag holds no Approve_search_item.
		item?.longClick(dat, index)?:false
	}
return lve;
}
