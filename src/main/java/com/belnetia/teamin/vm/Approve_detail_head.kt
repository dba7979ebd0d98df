/*
 * Renders the header of an approval detail from one approval record. The content is parsed as
 * sound, picture, link, attachment or map, and the first kind that parses sets the icon, type
 * label, content text and click action. The state label gets a coloured border. The sender's
 * avatar and name are then filled in by a member lookup callback. The view stays hidden until
 * initData receives a non-null record.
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
 * If an existing view is passed in, it becomes the content; otherwise the approve_detail_head
 * layout is inflated.
 */
class Approve_detail_head(context: Context, view: View? = null) : ViewEx(context) {

    val imageViewIcon by bind<ImageView>(R.id.imageViewIcon)
    val textViewType by bind<TextView>(R.id.textViewType)
    val imageViewFile by bind<ImageView>(R.id.imageViewFile)
    val viewSound by bind<LinearLayout>(R.id.viewSound)
    val textSound by bind<TextView>(R.id.textSound)
    val imageSound by bind<ImageView>(R.id.imageSound)
    val textViewContent by bind<TextView>(R.id.textViewContent)
    val textViewState by bind<TextView>(R.id.textViewState)

    init {
        if (view!=null)
        setContentView(view)
        else
        setContentView(R.layout.approve_detail_head)
        // Hidden at creation, so it stays hidden when initData is never called or only gets null.
        hide
        renderAll()
    }

    /**
     * Fills every bound view from the approval. Calling it with null changes nothing.
     */
    fun initData(approve: ti_approve_flow_view?) {
        if(approve!=null) {
            show
            // All five parsers run up front, but the if-chain below uses only the first non-null
            // result, in this order: sound, picture, link, attachment, map.
            val msgSound = MsgContent.getContentSound(approve.content, approve.type)
            val msgPic = MsgContent.getContentPic(approve.content, approve.type,approve.fid)
            val msgUrl = MsgContent.getContentUrl(approve.content, approve.type)
            val msgFile = MsgContent.getAttach(approve.content, approve.type)
            val msgMap = MsgContent.getContentMap(approve.content, approve.type)

            // Resets these views so ones shown by an earlier call don't stay visible when the new
            // content is of another kind.
            viewSound.gone
            imageViewFile.gone

            textViewState.text = approve.getApproveState()
            // The border colour follows approve_state: 0 is orange, 1 is green, and any other
            // value is red.
            if (approve.approve_state == 0L)
                textViewState.setBackgroundResource(R.drawable.border_orange)
            else if (approve.approve_state == 1L)
                textViewState.setBackgroundResource(R.drawable.border_green)
            else
                textViewState.setBackgroundResource(R.drawable.border_red)

            if (msgSound != null) {
                viewSound.show
                textViewContent.text = msgSound.text
                textSound.text = msgSound.length
                viewSound.onClick {
                    ChatSoundView.handleTextSound(imageSound, context, msgSound,approve.old_mid,approve.tid)

                }
                textViewType.text = "发言申请"

            } else if (msgPic != null) {
                imageViewFile.show

                msgPic.downImg(context,approve.tid, imageViewFile,1, null)

                textViewContent.text = "图片"
                textViewType.text = "图片申请"
                // The click handler is attached to the view passed to the constructor, not to
                // imageViewFile.
                view.onClick {
                    ImageActivity.startOne(context, approve.convertToMsg())
                }

            } else if (msgUrl != null) {
                imageViewFile.show
                msgUrl.setImage(imageViewFile)
                textViewContent.text = msgUrl.text
                textViewType.text = "云消息申请"
                view.onClick {
                    context.startActivity(
                        UrlActivity.getIntent(context, msgUrl.url, msgUrl.text,
                            approve.convertToMsg()))
                }

            } else if (msgFile != null) {
                imageViewFile.show
                textViewContent.show
                imageViewFile.setImageResource(R.drawable.cloud_icon_fj)
                textViewContent.text = msgFile.name
                textViewType.text = "文件申请"
                view.onClick {
                    Chat_item_content.clickAttach(context,msgFile,approve.convertToMsg())
                }

            } else if (msgMap != null) {
                imageViewFile.show
                textViewContent.show
                MsgPic.downImg(msgMap.picUrl, imageViewFile,false)
                textViewContent.text = msgMap.text
                textViewType.text = "地图申请"

            }else {
                // Fallback when no parser matches: the raw content is shown as text.
                textViewContent.text = approve.content
                textViewType.text = "发言申请"
            }
            // The callback prefixes the member's name to whatever textViewContent holds when it
            // runs. For a picture this gives "name:图片".
            MemberDataCache.getMemberById(approve.uid, object : Func1<MemberDataCache.MemberItem> {
                override fun run(res: MemberDataCache.MemberItem) {
                    // If setImg returns false, the default avatar team_tx is shown instead.
                    if (!BmpBuffer.setImg(res.photoPath, imageViewIcon, true, true))
                        imageViewIcon.setImageResource(R.drawable.team_tx)

                    textViewContent.text = "${res.name}:${textViewContent.text}"
                }
            })
        }
    }
}
