/*
 * Lists the approval requests of the logged-in user in a search view under a title bar. The layout
 * is set first, then renderAll runs, and then the view's pull list starts a header refresh.
 */
package com.belnetia.teamin.activity

import android.view.Window
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.vm.Approve_search
import com.belnetia.teamin.vm.PopListMenu
import com.belnetia.teamin.vm.Title_person
import rxaa.df.ActivityEx

class MyApproveActivity : ActivityEx() {
    override fun onCreateEx() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_my_approve)
        renderAll()
        // Runs after renderAll, so the list starts refreshing as soon as the screen is created.
        viewSearch.pullApprove.headerRefreshing()
    }


    override fun onPreDraw() {
    }

    val popMenu by bind { PopListMenu(context).hideDot() }

    val title_bar by bind {
        Title_person(context,"我申请的",popMenu, find(R.id.title_bar))
    }

    val viewSearch by bind {
        // The uid is read from Var.getUser() when this view is bound.
        Approve_search(Var.getUser().uid,1,context = context, view = find(R.id.viewSearch))
    }


    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }
}
