/*
 * Serves approval features by combining local SQLite tables from sql with remote api calls. The
 * approval-type list comes from the ti_approve_info table, and the server is called only when that
 * table is empty; the fetched result is then stored in the table. Starting an approval opens a
 * member picker and sends one request. The chat approval table can be replaced outright and merged
 * into a chat group list.
 */
package com.df.apis

import android.content.Context
import com.df.global.Func1
import com.df.global.Sys
import com.belnetia.model.ChatGroup
import com.belnetia.model.DB
import com.belnetia.model.MemberListResult
import com.belnetia.model.MsgList
import com.belnetia.model.Var
import com.belnetia.teamin.activity._ArrpoveDetailActivity
import com.belnetia.teamin.activity.MemberSelectedActivity
import rxaa.df.df

object apiExt {


    /**
     * Reads only the local table, with no server fallback, so it returns an empty list until
     * services has filled the table.
     */
    fun getApproveFromDb(): List<MemberListResult.Member> {

        return sql.getTi_approve_info().toArray().map {
            MemberListResult.Member.newServerMember(it.titlle)
        }
    }

    /**
     * 获取审批列表  先查库 在调api
     **/
    fun services(res: (List<MemberListResult.Member>) -> Unit) {


        var list = sql.getTi_approve_info().toArray()

        // Any local row means the server is not called, so the list comes back without a network
        // round trip.
        if (list.size > 0) {
            res(list.map { MemberListResult.Member.newServerMember(it.titlle) })
        } else {
            api.serviceList(false) {
                if (it.failed()) {
                    df.msg(it.msg)
                } else {
                    var dat = it.dat!!
                    // The callback runs before caching, so the caller still gets the list if the
                    // insert throws; that exception is ignored.
                    res(dat.map { MemberListResult.Member.newServerMember(it.titlle) })

                    try {

                        sql.getTi_approve_info().insert(dat)
                    } catch (e: Exception) {

                    }
                }
            }
        }

    }


    fun startApprove(cont: Context, msg: MsgList.MsgResult, onSuccess: () -> Unit) {
        // A message already approved opens its detail screen instead of starting another approval.
        if (msg.approve == 1) {
            cont.startActivity(cont._ArrpoveDetailActivity(msg.msgId))
            return
        }

        // Only the current user's own messages can be submitted for approval.
        if (msg.sender != Var.getUser().uid) {
            df.msg("只能发起自己的消息")
            return
        }

        cont.startActivity(MemberSelectedActivity.getIntent(cont,null, ArrayList<String>().apply {
            add(Var.getUser().uid)
        }, false, object : Func1<HashMap<String, MemberListResult.Member>> {
            override fun run(res: HashMap<String, MemberListResult.Member>) {
                // The loop ends with break, so only the first entry of the selection gets a
                // request.
                for (kv in res) {

                    var uid = kv.key
                    var m = kv.value
                    Var.loadStart(cont)
                    api.approveStart(Var.getUser().peopleId, msg.groupId, m.uid, msg.msgId, msg.aid, msg.content, msg.type.toLong()) {
                        Var.loadStop(cont)
                        if (it.failed()) {
                            Sys.msg(it.msg)
                        } else {
                            // The in-memory flag is set before the database update, so the caller
                            // sees the approval even if that update throws.
                            msg.approve = 1

                            try {

                                //更新审批状态
                                DB.msg().f_msgID().eq(msg.msgId).f_approve().set(1).update()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            Sys.msg(it.dat)
                            onSuccess()
                        }
                    }
                    break
                }
            }
        }))

    }


    /**
     * Delete-then-insert leaves the chat approval table holding just the given row.
     */
    fun init_chat_approve(ti: ti_approve_flow_view) {
        sql.getChat_approve().delete()
        sql.getChat_approve().insert(ti)
    }

    fun initListView(lv: ArrayList<ChatGroup>) {


        ////过滤掉原来服务器审批
        lv.removeAll { it.zid == ti_approve_flow_view.approveGroup }

        // Groups whose zid equals approveGroup are removed first, then every row of the chat
        // approval table is added, so those entries come only from this table.
        sql.getChat_approve().apply {
            _initSelect()
            addCondition()
            val cur = connect.db!!.rawQuery(sqlStr, arrayOf<String>())
            try {
                while (cur.moveToNext()) {
                    var item = cursorToObj(cur)
                    lv.add(item.toChatGroup())
                    // The list is re-sorted by lmsgst descending after each added row.
                    if (lv.size > 1) {
                        lv.sortByDescending { it.lmsgst }
                    }

                }
            } finally {
                // Closing in finally releases the cursor even when conversion throws.
                cur.close()
            }
        }


    }
}
