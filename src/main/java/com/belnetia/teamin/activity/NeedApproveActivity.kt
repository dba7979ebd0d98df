/*
 * Lists approvals addressed to the current user on two pager pages switched by radioGroup1, the
 * left querying state 0 and the right states 1 and 2, both with is_launch 0. Selecting a page
 * starts a header refresh on that page's pull view. On create, a callback registered with
 * ActivityRefresh.approve clears both lists and reselects the current page; onDestoryEx removes
 * it, so registration and removal stay paired.
 */
package com.belnetia.teamin.activity

import android.view.View
import android.view.Window
import android.widget.RadioGroup

import com.df.apis.ActivityRefresh
import com.df.apis.ti_approve_flow_view
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.view.ViewPageEx
import com.belnetia.teamin.vm.Approve_search
import com.belnetia.teamin.vm.PopListMenu
import com.belnetia.teamin.vm.Title_person

import rxaa.df.ActivityEx

class NeedApproveActivity : ActivityEx() {
    override fun onCreateEx() {
        requestWindowFeature(Window.FEATURE_NO_TITLE) //无标题栏
        setContentView(R.layout.activity_need_approve)
        renderAll()

        // 审批变动时清空两个列表并重新选中当前页
        ActivityRefresh.approve.put(this, { c: ti_approve_flow_view? ->
            listLeft.lvListViewApprove.clear()
            listRight.lvListViewApprove.clear()
            viewPage1.doSelect()
        })
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
        // Unregisters this activity so the approve refresh callback no longer targets it after
        // destruction.
        ActivityRefresh.approve.remove(this)
    }

    val popMenu by bind { PopListMenu(context).hideDot() }

    val title_bar by bind { Title_person(context, "需我审批", popMenu, find<View>(R.id.title_bar)) }

    val radioGroup1 by bind { find<RadioGroup>(R.id.radioGroup1) }
    val viewSlide by bind { find<View>(R.id.viewSlide) }

    /**
     * Both lists use the logged-in user's uid as receive_uid and differ only in the state filter.
     */
    val     listLeft by bind { Approve_search(is_launch = 0L, receive_uid = Var.getUser().uid, state = arrayListOf(0L), context = this) }

    val listRight by bind { Approve_search(is_launch = 0L, receive_uid = Var.getUser().uid, state = arrayListOf(1L, 2L), context = this) }

    val viewPage1 by bind {
        find<ViewPageEx>(R.id.viewPage1).setRadio(radioGroup1, viewSlide)
                .addView(listLeft, {
                    // Skips starting a header refresh when one is already running on this page.
                    if(!listLeft.pullApprove.isHeaderRefresh())
                        listLeft.pullApprove.headerRefreshing()
                })
                .addView(listRight, {
                    if(!listRight.pullApprove.isHeaderRefresh())
                        listRight.pullApprove.headerRefreshing()
                })
    }
}
