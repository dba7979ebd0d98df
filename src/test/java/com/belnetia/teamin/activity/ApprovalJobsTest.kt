package com.belnetia.teamin.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.belnetia.model.DB
import com.belnetia.model.MsgList
import com.belnetia.model.Var
import com.belnetia.teamin.Host
import com.belnetia.teamin.R
import com.belnetia.teamin.event.FooterActionListenerImp
import com.df.apis.api
import com.df.apis.sql
import com.df.apis.ti_approve_flow_view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The approval jobs from their screens against the stand-in backend: A owns a team with B and C
 * (invited by number), A asks B to approve one of A's messages.
 */
@RunWith(RobolectricTestRunner::class)
class ApprovalJobsTest {
    private val pwd = "abcd1234"
    private var telB = ""
    private var uidB = ""
    private var uidC = ""

    @Before
    fun setUp() {
        Host.reset()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> Activity.v(id: Int): T {
        val view: View? = findViewById(id)
        return view as T
    }

    /** The intent of the last screen of class cls that the app started (from any screen). */
    private fun startedIntent(from: Activity, cls: Class<*>): Intent? {
        var found: Intent? = null
        while (true) {
            val next: Intent = shadowOf(from).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        return found
    }

    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val found = startedIntent(from, cls)
        assertTrue("${cls.simpleName} not started", found != null)
        return Robolectric.buildActivity(cls, found).setup().get()
    }

    private fun clickRow(list: ListView, index: Int) {
        val pos = index + list.headerViewsCount
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    }

    /** A signs up, creates a team and invites B and C by number through the app's screens. */
    private fun team() {
        Host.signUp(Host.newTel(), pwd)
        val create = Robolectric.buildActivity(CreatePeopleActivity::class.java).setup().get()
        create.v<EditText>(R.id.people_name).setText("审批组")
        create.v<View>(R.id.create_people).performClick()
        Host.runUntil(10000) { Var.getUser().peopleId != "" }
        telB = Host.newTel()
        uidB = invite(telB, "乙")
        uidC = invite(Host.newTel(), "丙")
    }

    private fun invite(tel: String, name: String): String {
        val add = Robolectric.buildActivity(AddMemberFromTelActivity::class.java).setup().get()
        add.v<EditText>(R.id.et_tel).setText(tel)
        add.v<EditText>(R.id.et_name).setText(name)
        add.v<View>(R.id.bt_ok).performClick()
        Host.runUntil(10000) { DB.member().get().any { it.tel == tel } }
        return DB.member().get().first { it.tel == tel }.uid
    }

    /** Sends a text message to the team's chat as the current user; returns it once the server gave it an id. */
    private fun sendMessage(text: String): MsgList.MsgResult {
        var msg: MsgList.MsgResult? = null
        FooterActionListenerImp.sendNewMsg(Robolectric.buildActivity(MainList_Activity::class.java).get(), text, 0,
                Var.getUser().peopleId, "", null, null)
        Host.runUntil(10000) {
            msg = DB.msg().get().firstOrNull { it.content == text && it.msgId != "" }
            msg != null
        }
        return msg!!
    }

    /** From the message's detail screen A asks B to approve msg (the approver is picked in MemberSelectedActivity). */
    private fun startApproval(msg: MsgList.MsgResult): MsgDetailActivity {
        val detail = Robolectric.buildActivity(MsgDetailActivity::class.java,
                Intent().putExtra("msg_id", msg.msgId)).setup().get()
        detail.v<View>(R.id.viewAddApprove).performClick()
        val pick = started(detail, MemberSelectedActivity::class.java)
        val list = pick.v<ListView>(R.id.listViewMember)
        clickRow(list, (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.belnetia.model.MemberListResult.Member).uid == uidB })
        pick.v<View>(R.id.buttonOK).performClick()
        Host.runUntil(10000) { DB.msg().f_msgID().eq(msg.msgId).getFirst().approve == 1 }
        return detail
    }

    /** A's team, A's message and A's request to B; then B signs up (B was invited) and is the app's user. */
    private fun asApproverB(text: String): MsgList.MsgResult {
        team()
        val msg = sendMessage(text)
        startApproval(msg)
        Var.clearUser()
        Host.signUp(telB, pwd)
        Host.runUntil(10000) { Var.getUser().peopleId != "" }
        // the launcher's route after a login: the team entry page syncs the members
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, Intent().putExtra("donot", true)).create().get()
        started(nav, AccessTeamActivity::class.java)
        Host.runUntil(10000) { DB.member().get().size == 3 }
        return msg
    }

    @Test
    fun startApprovalOnOwnMessage() {
        team()
        val msg = sendMessage("请假一天")
        val detail = startApproval(msg)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已发起审批", ShadowToast.getTextOfLatestToast())
        assertEquals("相关审批", detail.v<TextView>(R.id.textViewApprove).text.toString())
        // a second tap opens the approval instead of starting another one
        detail.v<View>(R.id.viewAddApprove).performClick()
        val flow = started(detail, ArrpoveDetailActivity::class.java)
        Host.runUntil(10000) { flow.lvListViewApprove.size == 2 }
        assertEquals(uidB, flow.lvListViewApprove.last.receive_uid)
        assertEquals(View.GONE, flow.buttonApprove.visibility)
    }

    @Test
    fun approvalFeedFromTheGroupListShowsCacheThenServerAndMarksRead() {
        team()
        startApproval(sendMessage("采购申请"))
        val main = Robolectric.buildActivity(MainList_Activity::class.java).setup().get()
        val groups = main.main_list.refreshableView
        // the group list shows the approval row unread; the row opens the feed
        var row = -1
        Host.runUntil(10000) {
            row = main.lv.getData().indexOfFirst { it.zid == ti_approve_flow_view.approveGroup }
            row >= 0
        }
        assertEquals(1, main.lv.get(row).unread)
        sql.getTi_approve_flow_view().insert(ti_approve_flow_view(lid = 999999, content = "旧缓存"))
        clickRow(groups, row)
        val next = startedIntent(main, ApproveListActivity::class.java)
        val ctl = Robolectric.buildActivity(ApproveListActivity::class.java, next).create().start()
        val feed = ctl.get()
        val firstShown = ArrayList<String>()
        feed.listViewApprove.adapter.registerDataSetObserver(object : android.database.DataSetObserver() {
            override fun onChanged() {
                if (firstShown.isEmpty()) firstShown.addAll(feed.lvListViewApprove.data.map { it.content })
            }
        })
        ctl.resume().visible()
        // the cache shows first, then the server's rows replace it and the cache
        Host.runUntil(10000) { feed.lvListViewApprove.size == 2 }
        assertEquals(listOf("旧缓存"), firstShown)
        assertEquals(listOf("采购申请", "采购申请"), feed.lvListViewApprove.data.map { it.content })
        assertEquals(2, sql.getTi_approve_flow_view().toArray().size)
        assertEquals("read", sql.getChat_approve().toArray().single().content)
        // pulling down asks for older ones: there are none
        feed.pullView1.headerRefreshing()
        Host.runUntil(10000) { !feed.pullView1.isHeaderRefresh() }
        assertEquals("没有更早的审批了", ShadowToast.getTextOfLatestToast())
        // pulling up asks for newer ones than the last row: none yet, then A's next request
        feed.pullView1.footerRefreshing()
        Host.runUntil(10000) { !feed.pullView1.isFooterRefresh() }
        assertEquals(2, feed.lvListViewApprove.size)
    }

    @Test
    fun decisionOnAnOlderRequestReachesTheApplicantsFeedAndHomeRow() {
        team()
        startApproval(sendMessage("年假申请"))
        startApproval(sendMessage("用车申请"))
        val applicant = Var.getUser()
        val ctl = Robolectric.buildActivity(ApproveListActivity::class.java).setup()
        val feed = ctl.get()
        Host.runUntil(10000) { feed.lvListViewApprove.size == 4 }
        ctl.pause()
        // on B's phone, B agrees to the older request
        val older = feed.lvListViewApprove[1]
        assertEquals(uidB, older.receive_uid)
        Var.clearUser()
        Host.signUp(telB, pwd)
        var decided = false
        api.approveHandle(older.aid, older.tid, "", 1, "") { decided = it.ok(); null }
        Host.runUntil(10000) { decided }
        // back to A (one phone: A logs in again); the feed's next page after its last row holds the decision
        AccountJobsTest.logIn(applicant.telphone, pwd)
        ctl.resume()
        Host.runUntil(10000) { feed.lvListViewApprove.data.any { it.lid == older.lid && it.state == 1L } }
        // and the home list's approval row shows that event's text
        val main = Robolectric.buildActivity(MainList_Activity::class.java).setup().get()
        Host.runUntil(10000) { Teams.rowTexts(main.main_list.refreshableView).contains("同意了审批") }
    }

    @Test
    fun myApplicationsListsWhatIStarted() {
        team()
        startApproval(sendMessage("出差申请"))
        val feed = Robolectric.buildActivity(ApproveListActivity::class.java).setup().get()
        feed.v<View>(R.id.viewMy).performClick()
        val mine = started(feed, MyApproveActivity::class.java)
        Host.runUntil(10000) { mine.viewSearch.lvListViewApprove.size == 1 }
        val row = mine.viewSearch.lvListViewApprove[0]
        assertEquals(1L, row.is_launch)
        assertEquals("出差申请", row.content)
        // the launch row (receive_uid = me, state agreed) is not among what I handled
        feed.v<View>(R.id.viewNeedMy).performClick()
        val need = started(feed, NeedApproveActivity::class.java)
        need.v<RadioButton>(R.id.radioHandled).performClick()
        Host.runUntil(10000) { !need.listRight.pullApprove.isHeaderRefresh() && !need.listLeft.pullApprove.isHeaderRefresh() }
        assertEquals(0, need.listRight.lvListViewApprove.size + need.listLeft.lvListViewApprove.size)
    }

    @Test
    fun needsMeListsPendingWithSearchAndPaging() {
        asApproverB("报销申请")
        val feed = Robolectric.buildActivity(ApproveListActivity::class.java).setup().get()
        feed.v<View>(R.id.viewNeedMy).performClick()
        val need = started(feed, NeedApproveActivity::class.java)
        Host.runUntil(10000) { need.listLeft.lvListViewApprove.size == 1 }
        assertEquals(uidB, need.listLeft.lvListViewApprove[0].receive_uid)
        // searching for other text finds nothing; cancelling shows the row again
        need.listLeft.editSearch.setText("差旅")
        need.listLeft.editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.runUntil(10000) { !need.listLeft.pullApprove.isHeaderRefresh() }
        assertEquals(0, need.listLeft.lvListViewApprove.size)
        need.listLeft.buttonCancel.performClick()
        Host.runUntil(10000) { need.listLeft.lvListViewApprove.size == 1 }
        // the next page (older than the last row) is empty
        need.listLeft.pullApprove.footerRefreshing()
        Host.runUntil(10000) { !need.listLeft.pullApprove.isFooterRefresh() }
        assertEquals(1, need.listLeft.lvListViewApprove.size)
    }

    /** B opens the request from the pending tab and decides through Dialog_edit_approve. */
    private fun openPendingAsB(): Pair<ArrpoveDetailActivity, android.app.Dialog> {
        asApproverB("用章申请")
        val need = Robolectric.buildActivity(NeedApproveActivity::class.java).setup().get()
        Host.runUntil(10000) { need.listLeft.lvListViewApprove.size == 1 }
        clickRow(need.listLeft.listViewApprove, 0)
        val flow = started(need, ArrpoveDetailActivity::class.java)
        Host.runUntil(10000) { flow.lvListViewApprove.size == 2 }
        assertEquals(View.VISIBLE, flow.buttonApprove.visibility)
        flow.buttonApprove.performClick()
        return Pair(flow, ShadowDialog.getLatestDialog())
    }

    @Test
    fun rejectWithANote() {
        val (flow, dialog) = openPendingAsB()
        dialog.findViewById<EditText>(R.id.editTextNote)!!.setText("预算不足")
        dialog.findViewById<View>(R.id.buttonNo)!!.performClick()
        Host.runUntil(10000) { flow.buttonApprove.visibility == View.GONE }
        flow.pullView1.headerRefreshing()
        Host.runUntil(10000) { !flow.pullView1.isHeaderRefresh() }
        val last = flow.lvListViewApprove.last
        assertEquals(2L, last.state)
        assertEquals(2L, last.approve_state)
        assertEquals("预算不足", last.note)
    }

    @Test
    fun approveAndForwardToAPickedMember() {
        val (flow, dialog) = openPendingAsB()
        dialog.findViewById<View>(R.id.buttonAgreeDeliver)!!.performClick()
        var next: Intent? = null
        Host.runUntil(10000) { next = startedIntent(flow, MemberSelectedActivity::class.java); next != null }
        val pick = Robolectric.buildActivity(MemberSelectedActivity::class.java, next).setup().get()
        val list = pick.v<ListView>(R.id.listViewMember)
        // the launcher and the approvers so far are not offered
        val offered = (0 until list.adapter.count).map { (list.adapter.getItem(it) as com.belnetia.model.MemberListResult.Member).uid }
        assertEquals(listOf(uidC), offered)
        clickRow(list, 0)
        pick.v<View>(R.id.buttonOK).performClick()
        Host.runUntil(10000) { flow.buttonApprove.visibility == View.GONE }
        flow.pullView1.headerRefreshing()
        Host.runUntil(10000) { flow.lvListViewApprove.size == 3 }
        assertEquals(uidC, flow.lvListViewApprove[1].deliver_uid)
        assertEquals(uidC, flow.lvListViewApprove.last.receive_uid)
        assertEquals(0L, flow.lvListViewApprove.last.state)
    }

    @Test
    fun helpPageShowsTheText() {
        Host.signUp(Host.newTel(), pwd)
        val feed = Robolectric.buildActivity(ApproveListActivity::class.java).setup().get()
        feed.v<View>(R.id.viewHelp).performClick()
        val help = started(feed, InfoActivity::class.java)
        assertTrue(help.v<TextView>(R.id.textViewInfo).text.toString().contains("团队说审批新功能"))
    }

    @Test
    fun pushedApprovalRefreshesGroupListAndFeed() {
        team()
        val main = Robolectric.buildActivity(MainList_Activity::class.java).setup().get()
        startApproval(sendMessage("加班申请"))
        // the server's Pomelo push puts the approval row into the group list
        Host.runUntil(10000) { main.lv.getData().any { it.zid == ti_approve_flow_view.approveGroup } }
        assertEquals("read", sql.getChat_approve().toArray().single().content)
        // with the feed open, the next push refreshes the feed
        val feed = Robolectric.buildActivity(ApproveListActivity::class.java).setup().get()
        Host.runUntil(10000) { feed.lvListViewApprove.size == 2 }
        startApproval(sendMessage("调休申请"))
        Host.runUntil(10000) { feed.lvListViewApprove.size == 4 }
        assertEquals("调休申请", feed.lvListViewApprove.last.content)
    }
}
