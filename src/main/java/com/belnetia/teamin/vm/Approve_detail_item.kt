/*
 * Shows one step of an approval flow as a list row: avatar, name, time, state text, note and a
 * coloured state dot. The constructor sets up the row from a supplied view or the default layout,
 * and then showItem fills it for one ti_approve_flow_view record.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.df.apis.ti_approve_flow_view
import com.df.global.BmpBuffer
import com.belnetia.teamin.R
import com.belnetia.teamin.bean.MemberDataCache

import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.getString

class Approve_detail_item(context: Context,view: View?=null) : ViewEx(context) {

    val imageViewIcon: ImageView by bind {find(R.id.imageViewIcon)}
    val viewStateDot: View by bind {find(R.id.viewStateDot)}
    val textViewName: TextView by bind {find(R.id.textViewName)}
    val textViewTime: TextView by bind {find(R.id.textViewTime)}
    val textViewApprove: TextView by bind {find(R.id.textViewApprove)}
    val textViewContent: TextView by bind {find(R.id.textViewContent)}



    init {
        // A passed-in view is used as the content as is; otherwise the default row layout is used.
        if (view!=null)
            setContentView(view)
        else
            setContentView(R.layout.approve_detail_item)
        renderAll()
    }

    fun showItem(dat: ti_approve_flow_view, index: Int) {

        // The name and avatar are set in a callback from MemberDataCache, so they can be filled in
        // after the other fields. If setImg returns false, the team_tx drawable is shown instead.
        MemberDataCache.getMemberById(dat.receive_uid,{res->
            if (!BmpBuffer.setImg(
                    res.photoPath,
                    imageViewIcon,
                    true,
                    true
                ))
                imageViewIcon.setImageResource(R.drawable.team_tx)
            textViewName.text = res.name
        })

        // The time shown is add_time unless handle_time is positive. For example, handle_time 0
        // keeps add_time. Seconds are left out.
        var cal = df.calendar(dat.add_time)
        if (dat.handle_time>0)
            cal.timeInMillis = dat.handle_time
        textViewTime.text = cal.getString(showSecond = false)
        // The state text is also set in a callback.
        dat.getStateString {
            textViewApprove.text=it
        }
        textViewContent.text = dat.note
        // state dot colour: 0 orange, 1 green, anything else red
        when(dat.state){
            0L-> viewStateDot.setBackgroundResource(R.drawable.round_orange)
            1L-> viewStateDot.setBackgroundResource(R.drawable.round_green)
            else->viewStateDot.setBackgroundResource(R.drawable.round_red)
        }


    }

    fun click(dat: ti_approve_flow_view, index: Int) {

    }

    /**
     * Always returns true, so every long press is reported as handled.
     */
    fun longClick(dat: ti_approve_flow_view, index: Int): Boolean {
        return true
    }
}
