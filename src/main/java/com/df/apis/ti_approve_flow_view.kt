/*
 * Holds one approval-flow record, keyed by lid through @PrimaryKey. It turns its numeric state
 * codes into coloured Spanned labels, and converts itself into a MsgList.MsgResult or a ChatGroup
 * entry for the approval service account. msgShow is marked @JSONIgnore and is filled only by
 * parseMsg. toChatGroup copies it into the group's last-message text, so parseMsg must run first
 * for that preview to appear.
 */
package com.df.apis

import android.text.Html
import android.text.Spanned

import com.belnetia.model.ChatGroup
import com.belnetia.model.MsgList
import com.belnetia.teamin.activity.ApproveListActivity
import com.belnetia.teamin.bean.MemberDataCache

import java.util.Calendar

import rxaa.db.PrimaryKey
import rxaa.df.JSONIgnore
import rxaa.df.df

class ti_approve_flow_view(
        @PrimaryKey
        var lid: Long = 0
        , var uid: String = ""
        , var tid: String = ""
        , var zid: String = ""
        , var fid: String = ""
        , var receive_uid: String = ""
        , var deliver_uid: String = ""
        , var add_time: Long = 0
        , var note: String = ""
        , var state: Long = 0//0待审批1同意2否决
        , var approve_state: Long = 0//0待审批1同意2否决
        , var aid: Long = 0
        , var handle_time: Long = 0//审批时间
        , var is_launch: Long = 0//是否为发起人 1发起人0被审批人
        , var is_look: Long = 0//列表被点击，1已查看,0未查看
        , var content: String = ""//审批内容
        , var type: Long = 0
        , var old_mid: String = ""
        , @JSONIgnore var msgShow: String = ""
) {
    fun parseMsg(msg: String) {

        // The raw text is stored first, so msgShow has a value even before the ParseMsg callback
        // replaces it.
        msgShow = msg

        ParseMsg.parseMsg(msg){

            msgShow=it

        }


    }

    companion object {

        val approveGroup = "u8oj3f9azc03f"

    }


    /**
     * The label goes to the callback instead of being returned, because the transfer case must
     * wait for the member lookup before it has a name.
     */
    fun getStateString(func: (span: Spanned) -> Unit) {

        // The cases are checked in order, so a launcher record shows 发起审批 even when its state is
        // 2.
        when {
            this.is_launch == 1L   -> {
                val text = Html.fromHtml("<font color='#50d2c2'>发起审批</font>")
                func(text)
            }
            // This case needs both a non-empty deliver_uid and state equal to
            // ApproveState.success.
            this.deliver_uid != ""&&this.state==ApproveState.success  -> {
                MemberDataCache.getMemberById(this.deliver_uid) {
                    val name = it.name

                    val msg = Html.fromHtml("<font color='#50d2c2'>同意,并转交@${name}</font>")
                    func(msg)
                }
            }
            else                   -> {

                // Only 0 and 1 have their own labels; every other code, such as 5, reads as 否决.
                val msg = when (this.state) {
                    0L   -> Html.fromHtml("<font color='#fcab53'>审批中</font>")
                    1L   -> Html.fromHtml("<font color='#50d2c2'>同意</font>")
                    else -> Html.fromHtml("<font color='#f56879'>否决</font>")
                }

                func(msg)
            }

        }



    }

    fun convertToMsg(): MsgList.MsgResult {

        val msg = MsgList.MsgResult()

        msg.msgId = old_mid

        msg.comId = tid

        msg.content = content

        msg.groupId = zid

        msg.aid = fid

        msg.type = type.toInt()

        msg.isMemo = 1

        msg.isTask = 1

        msg.approve = 1

        return msg
    }

    fun toChatGroup(): ChatGroup {
        val chat = ChatGroup()

        // handle_time is in milliseconds and integer division turns it into seconds, e.g. 1500
        // becomes 1.
        chat.createTime = handle_time / 1000

        chat.gid = tid

        chat.lmsg = msgShow

        chat.localTime = (handle_time / 1000).toString()

        chat.name = "审批服务号"

        chat.own = receive_uid

        chat.who = ArrayList()

        chat.rst = handle_time / 1000

        chat.smt = handle_time / 1000

        chat.lmsgst = chat.smt

        chat.type = 4

        chat.zid = approveGroup


        // The entry is marked unread only while the approval list screen is not showing and
        // content is empty.
        if(!ApproveListActivity.isShow()&&content==""){
            chat.unread=1
        }

        return chat
    }


    /**得到审批时间*/
    fun gethandelTime(): Calendar {

        val cal = df.calendar(handle_time)

        // When there is no approval time yet, the add time is used instead.
        if (handle_time == 0L) {

            cal.timeInMillis = add_time

        }

        return cal
    }


    fun getApproveState(): Spanned {
        // This reads approve_state rather than state, and code 1 shows 审批通过.
        val msg = when (approve_state) {
            0L   -> Html.fromHtml("<font color='#fcab53'>审批中</font>")
            1L   -> Html.fromHtml("<font color='#50d2c2'>审批通过</font>")
            else -> Html.fromHtml("<font color='#f56879'>否决</font>")
        }
        return msg
    }
}
