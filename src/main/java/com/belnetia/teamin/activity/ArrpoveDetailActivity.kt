/*
 * Shows the approval flow for one message. refresh() loads the entries from api.approveRelevant
 * using msgId, replaces the list contents and passes the last entry to showButtonApprove, which
 * updates the header and decides whether the approve button is shown. onCreateEx sets the layout,
 * renders the bound views and starts a header refresh, and the pull listener then calls refresh.
 * The approve button opens Dialog_edit_approve for the last entry and re-renders everything when
 * the dialog completes. msgId must be set before the first refresh.
 */
package com.belnetia.teamin.activity

import android.view.Window
import android.widget.ListView

import com.df.apis.api
import com.df.apis.ti_approve_flow_view
import com.df.global.PullRefresh
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.vm.Approve_detail_head
import com.belnetia.teamin.vm.Dialog_edit_approve
import com.belnetia.teamin.vm.PopListMenu
import com.belnetia.teamin.vm.Title_person
import com.belnetia.teamin.vm.toApprove_detail_itemList

import rxaa.df.ActivityEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show

class ArrpoveDetailActivity : ActivityEx() {
    // 参数定义
    var msgId: String?  by getStringExtra()
    // 控件定义
    val popMenu by bind { PopListMenu(getContext()).hideDot() }
    val title_bar by bind { Title_person(getContext(), "详情", popMenu, find(R.id.title_bar)) }
    val pullView1 by bind {
        (find(R.id.pullView1) as PullRefresh).disableFooter()
                .setOnHeaderRefreshListener {
                    refresh()
                }
    }

    val head by bind {  Approve_detail_head(this) }

    /**
     * Binds the same ListView as listViewApprove, wrapped by toApprove_detail_itemList with head
     * added as the header.
     */
    val lvListViewApprove by bind {  (find(R.id.listViewApprove) as ListView).toApprove_detail_itemList(getContext()).addHeader (head) }

    val listViewApprove by bind { (find(R.id.listViewApprove) as ListView).render {
    }  }

    /**
     * Starts hidden until showButtonApprove decides whether to reveal it.
     */
    val buttonApprove by bind { find(R.id.buttonApprove).render {
        gone
    }.onClick {
        buttonApproveClick()
    } }

    fun buttonApproveClick()
    {
        val data = lvListViewApprove.data;
        if(data != null && data.size>0)
        {
            // Only the newest entry is edited: with three entries, the one at index 2.
            val last=data.get(data.size-1)

            Dialog_edit_approve(last,getContext()).showAsDialog({
                renderAll()
                showButtonApprove(last)
                lvListViewApprove.update()
            })

        }
    }

    fun showButtonApprove(last:ti_approve_flow_view)
    {
        head.initData(last)

        // Shown only when the current user is the receiver of that entry and its state is 0.
        if( last.receive_uid==Var.getUser().uid && last.state==0L )
            buttonApprove.show
        else
            buttonApprove.gone
    }

    fun refresh() {
        // Throws if msgId was never assigned through the intent helper.
        msgId!!.let { msgId->
            api.approveRelevant(msgId, 1){res->
                pullView1.RefreshFooterComplete()
                // Both refresh indicators are completed before the result is checked, so they also
                // stop on failure.
                pullView1.RefreshHeaderComplete()

                if (res.failed()) {
                    df.msg(res.msg)
                } else {
                    res.dat?.let {
                        if(it.size>0) {
                            showButtonApprove(it.get(it.size-1))
                        }
                    }


                    // The list is cleared first, so repeated pulls do not duplicate entries.
                    lvListViewApprove.clear()
                    lvListViewApprove.add(res.dat)

                }
            }
        }
    }

    override fun onCreateEx() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_arrpove_detail)
        renderAll()


        // Triggers the first load through the header listener, which calls refresh.
        pullView1.headerRefreshing()
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {

    }
}
