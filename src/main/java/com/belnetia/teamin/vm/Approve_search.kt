/*
 * Approval search screen whose list loads pages through initData, using the constructor's filters
 * and the text typed in editSearch. Pulling down the header calls initData() anchored on the first
 * row, and pulling up the footer calls initData(1) anchored on the last row. Submitting a search,
 * or pressing cancel, clears the list and starts a header refresh, so the next load starts from an
 * empty list. Cancel also empties the text and hides itself again.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView

import com.df.apis.api
import com.df.apis.ti_approve_flow_view
import com.df.global.PullRefresh
import com.belnetia.model.Var
import com.belnetia.teamin.R

import java.util.ArrayList

import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.onClick
import rxaa.df.onEditor
import rxaa.df.onTextChange

class Approve_search(
	val approve_uid: String = "",
	val is_launch: Long = -1,
	val receive_uid: String = "",
	val state: ArrayList<Long> = arrayListOf(),
	context: Context, view: View? = null) :
ViewEx(context)
{
	val pullApprove: PullRefresh by bind {
		find<PullRefresh>(R.id.pullApprove)
			.setOnHeaderRefreshListener { initData() }
			.setOnFooterRefreshListener { initData(1) }
	}
	val lvListViewApprove: ListViewEx<ti_approve_flow_view> by bind {
		find<ListView>(R.id.listViewApprove).toApprove_search_itemList(this.context)
	}
	/**
	 * Binds the same ListView that lvListViewApprove wraps, here as a plain ListView.
	 */
	val listViewApprove: ListView  by bind { find<ListView>(R.id.listViewApprove) }
	val editSearch: EditText  by bind {
		render(find<EditText>(R.id.editSearch)) {

		}.onTextChange {

		}.onEditor {
			lvListViewApprove.clear()
			pullApprove.headerRefreshing()
			buttonCancel.show
		}
	}
	val buttonCancel: Button  by bind {
		render(find<Button>(R.id.buttonCancel) ) {
			// Hidden at first; it is shown only once a search is submitted.
			gone
		}.onClick {
			buttonCancelClick()
		}
	}

	fun buttonCancelClick()
	{
		editSearch.setText("")
		lvListViewApprove.clear()
		pullApprove.headerRefreshing()
		buttonCancel.gone
	}


	init
	{
		if (view != null)
		{
			setContentView(view)
		} else
		{
			setContentView(R.layout.approve_search)
		}
		// Runs after setContentView, because the bindings above call find on ids in this content.
		renderAll()
	}

	/**
	 * A page_type of 0 anchors on the first row's lid and any other value on the last row's; an
	 * empty list sends a lid of 0.
	 */
	fun initData(page_type: Long = 0)
	{
		var lid = 0L
		if (lvListViewApprove.size() > 0)
		{
			if (page_type == 0L)
			{
				lid = lvListViewApprove[0].lid
			} else
			{
				lid = lvListViewApprove.last.lid
			}
		}

		api.approveList(
			Var.getUser().peopleId,
			approve_uid,
			receive_uid,
			"",
			state,
			is_launch,
			lid,
			page_type,
			editSearch.text.toString()) {
			// Both indicators are stopped whatever the result, because the same callback serves
			// header and footer loads.
			pullApprove.RefreshFooterComplete()
			pullApprove.RefreshHeaderComplete()
			if (it.failed())
			{
				df.msg(it.msg)
			} else
			{
				if (page_type == 0L)
				{
					// After a clear, lid stays 0, so results are added at index 0 with true; with
					// existing rows, lid > 0 and false is passed.
					if (lid > 0)
					{
						lvListViewApprove.add(0, it.dat, false)
					} else
					{
						lvListViewApprove.add(0, it.dat, true)
					}
				} else
				{
					// Footer results are appended after the current last row.
					lvListViewApprove.add(it.dat)
				}
			}
		}
	}
}
