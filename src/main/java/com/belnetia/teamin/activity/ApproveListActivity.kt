/*
 * Shows approval flow records in a pull-to-refresh list, first filled from a local SQL cache and
 * then synced by a server call keyed on the boundary record's lid and handle_time. Pulling the
 * header loads earlier records (isOld 1); pulling the footer or resuming loads newer ones (isOld
 * 0). Server rows are merged into the list and written back to the cache, and on the first load of
 * an empty list the cache is wiped and replaced by the server data. While resumed, the activity
 * registers with ActivityRefresh.approve so that a pushed update reloads the list.
 */
package com.belnetia.teamin.activity

import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ListView
import com.df.apis.ActivityRefresh
import com.df.apis.api
import com.df.apis.sql
import com.df.apis.ti_approve_flow_view
import com.df.global.PullRefresh
import com.belnetia.model.Var
import com.belnetia.teamin.R
import com.belnetia.teamin.vm.PopListMenu
import com.belnetia.teamin.vm.Title_person
import com.belnetia.teamin.vm.toApprove_list_itemList
import rxaa.df.ActivityEx
import rxaa.df.ListViewEx
import rxaa.df.MsgException
import rxaa.df.df
import rxaa.df.onClick

/**
 * Description: 审批服务号
 *
 */
class ApproveListActivity : ActivityEx() {

  /**
   * The header passes 1 to fetch older records, and the footer passes 0 to fetch newer ones.
   */
  val pullView1: PullRefresh by bind {
    find<PullRefresh>(R.id.pullView1)
        .setOnHeaderRefreshListener { initList(1) }
        .setOnFooterRefreshListener { initList(0) }
  }


  val popMenu by bind { PopListMenu(context).hideDot() }

  val title_bar: Title_person by bind { Title_person(context, "审批服务号", popMenu, find<View>(R.id.title_bar)) }

  /**
   * Resolves the same ListView id as listViewApprove, but wraps it with the item adapter that
   * holds the records.
   */
  val lvListViewApprove: ListViewEx<ti_approve_flow_view> by bind { find<ListView>(R.id.listViewApprove).toApprove_list_itemList(context) }
  val listViewApprove: ListView by bind { find<ListView>(R.id.listViewApprove) }

  val viewNeedMy: LinearLayout by bind { find<LinearLayout>(R.id.viewNeedMy).onClick { viewNeedMyClick() } }
  val viewMy: LinearLayout by bind { find<LinearLayout>(R.id.viewMy).onClick { viewMyClick() } }
  val viewHelp: LinearLayout by bind { find<LinearLayout>(R.id.viewHelp).onClick { viewHelpClick() } }

  fun viewNeedMyClick(){ //需我审
    startActivity(_NeedApproveActivity() )
  }
  fun viewMyClick(){//我申请
    startActivity(_MyApproveActivity())
  }

  fun viewHelpClick(){ //帮助
    startActivity(_InfoActivity( "团队说发言语音、图片、附件可以发起审批了？<br>\r\n"
        + "&nbsp;&nbsp;<b>——是的，您没有看错~</b><br>\r\n"
        + "急用的设计图用邮件提交了大半天，还没找到审批领导……审批送达不及时，时间被不可控的浪费！怎么办？<br>\r\n"
        + "&nbsp;&nbsp;<b>——我们同样有这个困扰...</b><br>\r\n"
        + "为流失的宝贵时间感到可惜......毋庸置疑协作、审批在团队中占有不可小视分量，把工作、请假、设计审批交给团队说来帮您实现，需我审批，我未审，及时推送一目了然，我们一起让时间最大价值化被使用<br>\r\n"
        + "<b>团队说审批新功能：</b><br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;1.\t新增审批服务号：可查看与我有关审批<br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;☆ 我申请    ☆ 需我审批、我未审批<br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;2. 消息列表推送最新审批信息<br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;3. 点击发言：文字、语音、图片、附件，进入详情发起申请或查看审批详情<br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;☆ 支持多级审批    ☆ 支持审批意见录入<br>\r\n"
        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;☆ 支持审批结果：① 同意，并结束 ②同意，并交下级审批 ③否决<br>\r\n"))
  }

  /**
   * When isOld is 0 the cursor comes from the last row, and for any other value it comes from the
   * first row. On an empty list both cursors stay 0.
   */
  fun initList(isOld: Long = 0) {
    var lid = 0L //列表最底下的
    var handle_time = 0L
    if (lvListViewApprove.size > 0)
      if (isOld == 0L) {
        lid = lvListViewApprove.last!!.lid
        handle_time = (lvListViewApprove.last as ti_approve_flow_view).handle_time

      } else {
        lid = lvListViewApprove[0].lid
        handle_time = (lvListViewApprove[0] as ti_approve_flow_view).handle_time
      }

    var first = false //首次加载
    // When the list is empty, the cached rows are shown sorted ascending by handle_time and then
    // lid, scrolled to the bottom, and first is flagged so the server reply replaces them.
    if (lvListViewApprove.size == 0) { //读取本地数据
      lvListViewApprove.add(sql.getTi_approve_flow_view().order {
        getAsc(getAsc(it.handle_time).lid)
      }.toArray())
      listViewApprove.setSelection(lvListViewApprove.size - 1)
      first = true
    }

    api.approveMesslist(Var.getUser().peopleId,
        lid,
        handle_time,
        isOld) {
      // Both indicators are completed before the failure check, whichever pull triggered the call.
      pullView1.RefreshFooterComplete() //上拉完成
      pullView1.RefreshHeaderComplete()
      if (it.failed()) df.msg(it.msg) else {
        if (isOld == 0L) {
          //首次加载时清空当前ui内容
          if (first) {
            lvListViewApprove.clear()
            lvListViewApprove.add(it.dat, false)

            // On a first load the whole cache is cleared, and the same server rows are inserted
            // again below.
            sql.getTi_approve_flow_view().delete() //删除本地所有，由云端覆盖
            if (it.dat != null && it.dat!!.size > 0)
              listViewApprove.setSelection(lvListViewApprove.size - 1)

          } else {
            lvListViewApprove.add(it.dat, true)
            if (it.dat != null && it.dat!!.size > 0)
              listViewApprove.setSelection(lvListViewApprove.size - 1)
          }
        } else {
          // Older records are prepended, so selecting index dat.size - 1 lands on the last new
          // row, just above the former top row.
          lvListViewApprove.add(0, it.dat, false)
          if (it.dat != null && it.dat!!.size > 0) listViewApprove.setSelection(it.dat!!.size - 1)
          // An empty page means nothing earlier exists, so the user is told.
          if (it.dat != null && it.dat!!.size == 0) df.msg("没有更早的审批了")
        }
        //插入到数据中去
        try {
          // An insert failure is only logged, so a cache error never discards rows already shown.
          sql.getTi_approve_flow_view().insert(it.dat)
        } catch (e: Throwable) {
          df.logException(e, false)
        }
      }
    }
  }

  override fun onPreDraw() {

  }

  override fun onCreateEx() {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.activity_approve_list)
    renderAll()
    inst = this
  }

  override fun onResumeEx() {
    initList()
    //绑定更新消息到列表
    ActivityRefresh.approve.put(this, {
      initList()
      throw MsgException("not notify")
    })
    // Every chat_approve row has its content set to "read" on each resume.
    sql.getChat_approve().update { set(it.content, "read") }
  }

  override fun onPauseEx() {
    // Unregisters so that pushed updates stop reaching a paused activity.
    ActivityRefresh.approve.remove(this)
  }

  override fun onDestoryEx() {
    inst = null
  }

  companion object {
    /**
     * Set in onCreateEx and cleared in onDestoryEx, so isShow returns true between those calls,
     * even while the activity is paused.
     */
    var inst: ApproveListActivity? = null
    fun isShow(): Boolean {
      return inst != null
    }
  }
}
