/*
 * Runs a dialog where the current user agrees to, agrees and forwards, or refuses one
 * approval-flow record, and edits its note. Views are bound lazily through bind/render and built
 * together by renderAll once the content view is set. Each action shows a loading indicator and
 * calls the api. It then shows the returned message and, on success, updates the record in place,
 * closes the dialog and passes the record to ActivityRefresh.refreshApprove.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.df.apis.ActivityRefresh
import com.df.apis.api
import com.df.apis.ti_approve_flow_view
import com.df.global.Func1
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.activity.MemberSelectedActivity

import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.onTextChange

/**
 * last is changed in place on success, so any holder of the same object sees the new state, time
 * and message.
 */
class Dialog_edit_approve(
        val last: ti_approve_flow_view,
        context: Context, view: View? = null) : ViewEx(context) {

    val textViewTitle: TextView by bind {
        render(find(R.id.textViewTitle)) {}
    }
    val btn_cancel: Button by bind {
        render(find<Button>(R.id.btn_cancel)) {
        }.onClick {
            btn_cancelClick()
        }
    }
    /**
     * The text-change listener copies every edit into last.note, which every approveHandle call
     * sends, so the note needs no separate read before sending.
     */
    val editTextNote: EditText by bind {
        render(find<EditText>(R.id.editTextNote)) {
            setText(last.note)
        }.onTextChange { editText, s ->
            last.note = editText.text.toString()
        }
    }

    val buttonAgree: Button by bind {
        render(find<Button>(R.id.buttonAgree)) {
        }.onClick {
            buttonAgreeClick()
        }
    }

    val buttonAgreeDeliver: Button by bind {
        render(find<Button>(R.id.buttonAgreeDeliver)) {
        }.onClick {
            buttonAgreeDeliverClick()
        }
    }

    val buttonNo: Button by bind {
        render(find<Button>(R.id.buttonNo)) {
        }.onClick {
            buttonNoClick()
        }
    }


    /**
     * A caller may pass its own view instead of the default layout; renderAll must come after
     * setContentView because each bind looks its view up with find.
     */
    init {
        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.dialog_edit_approve)
        }
        renderAll()

    }


    fun btn_cancelClick() {
        closeDialog()
    }


    fun buttonAgreeClick() {
        Var.loadStart(context)
        // An empty uid with 1 is the agree-without-forwarding case; on success the record's state
        // and approve_state are both set to 1.
        api.approveHandle(last.aid, Var.getUser().peopleId, "", 1, last.note) {
            Var.loadStop(context)
            df.msg(it.msg)
            if (it.ok()) {
                last.state = 1
                last.approve_state = 1
                last.handle_time = System.currentTimeMillis()
                last.msgShow = Var.getUser().name + "同意了审批"
                closeDialog()
                ActivityRefresh.refreshApprove(last)
            }
        }
    }


    /**
     * Works in two steps: fetch the candidate list for this approval, then open the member picker,
     * and only call approveHandle once a member is chosen.
     */
    fun buttonAgreeDeliverClick() {
        val receiver = context
        Var.loadStart(context)
        api.approveUlist(last.aid) { ulist ->
            Var.loadStop(context)
            // On failure only the message is shown and the picker is never opened.
            if (ulist.failed()) {
                df.msg(ulist.msg)
            } else {
                receiver.startActivity(MemberSelectedActivity.getIntent(receiver, null, ulist.dat, false, Func1 {
                    // only the first selected member is used
                    it.entries.forEach { (uid, va) ->
                        Var.loadStart(context)
                        // The key of each selected entry is the uid to forward to, and its value
                        // supplies the nick_name used in msgShow; an empty selection makes no
                        // call.
                        api.approveHandle(last.aid, Var.getUser().peopleId, uid, 1, last.note) {
                            Var.loadStop(context)
                            df.msg(it.msg)
                            if (it.ok()) {
                                last.state = 1
                                last.deliver_uid = uid
                                last.handle_time = System.currentTimeMillis()
                                last.msgShow = Var.getUser().name + "同意了审批,并转交给" + va.nick_name
                                closeDialog()
                                ActivityRefresh.refreshApprove(last)
                            }
                        }
                        return@Func1
                    }
                }))
            }
        }
    }


    fun buttonNoClick() {
        Var.loadStart(context)
        // Same flow as buttonAgreeClick, but it passes 2 and marks the record with state and
        // approve_state 2.
        api.approveHandle(last.aid, Var.getUser().peopleId, "", 2, last.note) {
            Var.loadStop(context)
            df.msg(it.msg)
            if (it.ok()) {
                last.state = 2
                last.approve_state = 2
                last.handle_time = System.currentTimeMillis()
                last.msgShow = Var.getUser().name + "拒绝了审批"
                closeDialog()
                ActivityRefresh.refreshApprove(last)
            }
        }
    }


}
