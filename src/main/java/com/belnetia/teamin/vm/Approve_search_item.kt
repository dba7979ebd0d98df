/*
 * Renders one row of an approval-flow search list from a ti_approve_flow_view record. The
 * receiver's name and photo come through a MemberDataCache callback. State and time are filled in
 * next, and a month header is decided by comparing this row with the previous row in the
 * ListViewEx. The row then picks one content view. click opens the detail screen for the record,
 * and longClick always reports the event as handled.
 */
package com.belnetia.teamin.vm

import android.content.Context
import java.util.Calendar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.df.apis.MsgContent
import com.df.apis.ti_approve_flow_view
import com.df.global.BmpBuffer
import com.belnetia.model.MsgPic
import com.belnetia.teamin.R
import com.belnetia.teamin.activity._ArrpoveDetailActivity
import com.belnetia.teamin.bean.MemberDataCache
import com.belnetia.teamin.view.ChatSoundView

import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.month
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.onClick

/**
 * When a view is passed it becomes the content, otherwise approve_search_item is inflated; in both
 * branches renderAll runs only after a content view is set.
 */
class Approve_search_item(context: Context, view: View? = null) : ViewEx(context) {
	val textViewMonth: TextView by bind{find(R.id.textViewMonth)};
	val viewUser: LinearLayout by bind{find(R.id.viewUser)};
	val imageUser: ImageView by bind{find(R.id.imageUser)};
	val textViewName: TextView by bind{find(R.id.textViewName)};
	val approve_content_continer: LinearLayout by bind{find(R.id.approve_content_continer)};
	val imageViewFile: ImageView by bind{find(R.id.imageViewFile)};
	val viewSound: LinearLayout by bind{find(R.id.viewSound)};
	val textSound: TextView by bind{find(R.id.textSound)};
	val imageSound: ImageView by bind{find(R.id.imageSound)};
	val textViewApproveState: TextView by bind{find(R.id.textViewApproveState)};
	val textViewTime: TextView by bind{find(R.id.textViewTime)};
	val textViewContent: TextView by bind{find(R.id.textViewContent)};
    init {
	    if (view != null) {
		    setContentView(view);
	    }
	    else {
            setContentView(R.layout.approve_search_item);
     	}
	    renderAll()
	}

	fun showItem(dat: ti_approve_flow_view, index: Int, lve: ListViewEx<ti_approve_flow_view> ) {
		MemberDataCache.getMemberById(dat.receive_uid) { res ->
			if(!BmpBuffer.setImg(res.photoPath,imageUser,true, true)){
				imageUser.setImageResource(R.drawable.team_tx)
			}
			textViewName.text = res.name
		}
		// All five parsers run on every call, but the chain below uses only the first non-null
		// one, in the order sound, picture, url, attachment, map, falling back to the raw content
		// text.
		var msgSound = MsgContent.getContentSound(dat.content, dat.type)
		var msgPic = MsgContent.getContentPic(dat.content, dat.type, dat.fid)
		var msgUrl = MsgContent.getContentUrl(dat.content, dat.type)
		var msgFile = MsgContent.getAttach(dat.content, dat.type)
		var msgMap = MsgContent.getContentMap(dat.content, dat.type)
		// Hide the optional views first, because rows are reused by the list; each branch below
		// shows only what it needs.
		viewSound.gone
		imageViewFile.gone
		textViewContent.gone
		dat.getStateString { s -> textViewApproveState.text = s }

        val cal = df.calendar(dat.add_time)
		textViewTime.text = cal.getString()

		var showMonth = false;
		// A month header is shown for the first row, or when this row's year and month are earlier
		// than the previous row's. For example, previous 5 and this 4 shows "4月"; the same or a
		// later month shows none.
		if (index == 0)showMonth = true
		else {
			var prv = lve[index - 1]
			var calp = df.calendar(prv.add_time)
			// year*12+month turns a date into one month count, so year changes compare correctly:
			// 2024 with month 1 gives 24289, and 2023 with month 12 gives 24288, which is smaller,
			// so the header shows.
			if (cal.get(Calendar.YEAR) * 12 + cal.month < calp.get(Calendar.YEAR) * 12 + calp.month) {
				showMonth = true
			}
		}

		if (showMonth) {
			textViewMonth.show
			textViewMonth.text=cal.month.toString()+"月"
		} else {
			textViewMonth.gone
		}

		if (msgSound != null) {
			viewSound.show
			textViewContent.show
			textViewContent.text = msgSound.text
			textSound.text = msgSound.length
			// The listener is set again on every bind so it captures this row's msgSound and dat.
			viewSound.onClick {
				ChatSoundView.handleTextSound(imageSound, context, msgSound, dat.old_mid, dat.tid)
			}
		} else if (msgPic != null) {
			imageViewFile.show
			msgPic.downImg(context, dat.tid, imageViewFile, 1, null);
			textViewContent.show
			textViewContent.text = "图片";
		} else if (msgUrl != null) {
			imageViewFile.show
			textViewContent.show
			msgUrl.setImage(imageViewFile);
			textViewContent.text = msgUrl.text;
		} else if (msgFile != null) {
			imageViewFile.show
			textViewContent.show
			imageViewFile.setImageResource(R.drawable.cloud_icon_fj);
			textViewContent.text = msgFile.name;
		} else if (msgMap != null) {
			imageViewFile.show
			textViewContent.show
			MsgPic.downImg(msgMap.picUrl, imageViewFile, false);
			textViewContent.text = msgMap.text;
		} else {
			textViewContent.show
			textViewContent.text = dat.content;
		}
	}

	fun click(dat: ti_approve_flow_view, index: Int) {
		// Opens the detail activity built from dat.old_mid.
		context.startActivity(context._ArrpoveDetailActivity(dat.old_mid))
	}

	fun longClick(dat: ti_approve_flow_view, index: Int): Boolean {
		// This value is passed back as the result of the list's long-click handler.
		return true
	}
}
