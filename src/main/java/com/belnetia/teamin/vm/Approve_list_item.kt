/*
 * Shows one row of an approval-flow list: an optional time header followed by the entry, drawn in
 * either the right or the left Approve_item_me sub-view depending on who received it. showItem
 * takes the row's position and the whole list because it compares the row with the entry before
 * it.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.TextView

import com.df.apis.ti_approve_flow_view
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.activity._ArrpoveDetailActivity

import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.gone
import rxaa.df.show

class Approve_list_item(context: Context, view: View? = null) : ViewEx(context) {
	val tv_time: TextView by bind { find(R.id.tv_time) }
	val viewRight: Approve_item_me by bind { Approve_item_me(this.context,find(R.id.viewRight)) }
	val viewLeft: Approve_item_me by bind { Approve_item_me(this.context,find(R.id.viewLeft)) }

	init {
		if (view != null)
			setContentView(view)
		else
			setContentView(R.layout.approve_list_item)
		renderAll()
	}


	fun showItem(dat: ti_approve_flow_view, index: Int, list: List<ti_approve_flow_view>) {

		var cal = df.calendar(dat.handle_time)
		tv_time.show
		tv_time.setText(cal.getString("-", false))

		// The header is hidden when the previous entry falls in the same minute by integer
		// division, for example 125000 ms and 170000 ms both give 2, while row 0 always keeps it.
		if (index > 0) {
			if (list[index - 1].handle_time/1000/60 == dat.handle_time/1000/60) {
				tv_time.gone
			}
		}

		// Entries received by the current user go on the right and all others on the left, and the
		// unused side is hidden.
		if(dat.receive_uid == Var.getUser().uid) {
			viewRight.initData(dat)
			viewRight.show
			viewLeft.gone
		} else {
			viewLeft.initData(dat)
			viewLeft.show
			viewRight.gone
		}

	}

	fun click(dat: ti_approve_flow_view,index:Int){

		context.startActivity(context._ArrpoveDetailActivity(dat.old_mid))

	}

	fun longClick(dat: ti_approve_flow_view,index:Int):Boolean{

		return true
	}


}
