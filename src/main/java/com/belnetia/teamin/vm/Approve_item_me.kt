/*
 * Renders one approval-flow entry as a bubble: it shows the receiver's avatar and name unless the
 * receiver is the logged-in user, fills in the approval state text, and then displays exactly one
 * kind of content (sound, picture, URL, attachment, map or plain text). The layout is either a
 * view passed in by the caller or the inflated approve_item_me layout. initData can be called
 * again on the same instance for a new entry, so it resets the optional views before showing the
 * matching ones.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.df.apis.MsgContent
import com.df.apis.ti_approve_flow_view
import com.df.global.BmpBuffer
import com.df.global.Func1
import com.belnetia.model.MsgPic
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.activity.ImageActivity
import com.belnetia.teamin.activity.UrlActivity
import com.belnetia.teamin.bean.MemberDataCache
import com.belnetia.teamin.view.ChatSoundView

import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show

/**
 * Approve_list_item builds two instances from views already in its own layout, so the view
 * argument is used instead of inflating a new layout.
 */
class Approve_item_me(context: Context, view: View? = null) : ViewEx(context) {
	val approve_content_continer : LinearLayout by bind { find(R.id.approve_content_continer) }
	val imageViewFile           : ImageView    by bind { find(R.id.imageViewFile) }
	val viewSound               : LinearLayout by bind { find(R.id.viewSound) }
	val imageSound              : ImageView    by bind { find(R.id.imageSound) }
	val textSound               : TextView     by bind { find(R.id.textSound) }
	val textViewApproveState    : TextView     by bind { find(R.id.textViewApproveState) }
	val textViewContent         : TextView     by bind { find(R.id.textViewContent) }
	val viewUser                : LinearLayout by bind { find(R.id.viewUser) }
	val imageUser               : ImageView    by bind { find(R.id.imageUser) }
	val textViewName            : TextView     by bind { find(R.id.textViewName) }

	init {
		if (view != null)
			setContentView(view)
		else
			setContentView(R.layout.approve_item_me)
		renderAll()
	}

	fun initData(dat:ti_approve_flow_view) {

		// When the receiver is not the current user, the avatar and name are filled in only when
		// the MemberDataCache callback runs.
		if(dat.receive_uid == Var.getUser().uid) {
			viewUser.gone
		} else {
			MemberDataCache.getMemberById(
					dat.receive_uid, object : Func1<MemberDataCache.MemberItem> {
				override fun run(res: MemberDataCache.MemberItem) {
					// Falls back to the default team avatar whenever setImg returns false.
					if (!BmpBuffer.setImg(res.photoPath, imageUser, true, true)) {
						imageUser.setImageResource(R.drawable.team_tx)
					}
					textViewName.text = res.name
				}
			})
		}


		// Each getter yields null unless the content is of its kind, and the chain below tests
		// sound, picture, URL, file and map in that order, so only the first non-null kind is
		// shown.
		val msgSound = MsgContent.getContentSound(dat.content, dat.type)   //消息语音内容
		val msgPic = MsgContent.getContentPic(dat.content, dat.type, dat.fid)  //消息图片内容
		val msgUrl = MsgContent.getContentUrl(dat.content, dat.type)	//Url 内容
		val msgFile = MsgContent.getAttach(dat.content,dat.type)
		val msgMap = MsgContent.getContentMap(dat.content, dat.type)

		// Hiding these first keeps a reused instance from showing the sound bar or file image of
		// the entry it displayed before.
		viewSound.gone
		imageViewFile.gone
		textViewContent.gone


		// The state text is delivered through a callback rather than returned.
		dat.getStateString { textViewApproveState.text = it }

		if (msgSound != null) { //处理语音

			viewSound.show//显示语音条
			textViewContent.show//显示正文内容
			textViewContent.text = msgSound.text
			textSound.text = msgSound.getLength()

			// Tapping the sound bar passes old_mid and tid along with the sound data, and
			// imageSound is handed over so the icon can change during playback.
			viewSound.onClick {
				ChatSoundView.handleTextSound(imageSound, context, msgSound, dat.old_mid, dat.tid)
			}
		} else if (msgPic != null) {//处理图片

			imageViewFile.show//显示图文件条
			textViewContent.show//显示正文内容
			textViewContent.text = "图片"
			msgPic.downImg(context, dat.tid, imageViewFile, 1,null)

			imageViewFile.onClick {
				ImageActivity.startOne(context, dat.convertToMsg())
			}

		} else if (msgUrl != null) { //处理Url


			imageViewFile.show//显示图文件条
			textViewContent.show//显示正文内容
			msgUrl.setImage(imageViewFile)
			textViewContent.text = msgUrl.text//显示正文内容

			imageViewFile.onClick {
				context.startActivity(UrlActivity.getIntent(context, msgUrl.url, msgUrl.text, dat.convertToMsg()))
			}

		}else if (msgFile != null) {

			imageViewFile.show//显示图文件条
			textViewContent.show//显示正文内容
			imageViewFile.setImageResource(R.drawable.cloud_icon_fj)
			textViewContent.text = msgFile.name//显示正文内容

			imageViewFile.onClick {
				Chat_item_content.clickAttach(context, msgFile, dat.convertToMsg())
			}

		} else if (msgMap != null){
			imageViewFile.show//显示图文件条
			textViewContent.show//显示正文内容
			MsgPic.downImg(msgMap.getPicUrl(), imageViewFile, false)
			textViewContent.text = msgMap.text
		}else { //普通消息

			textViewContent.show//显示正文内容
			textViewContent.text = dat.content


		}

	}


}
