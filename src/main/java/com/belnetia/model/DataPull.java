/*
 * Pulls fresh data for one group from the single team.data.pull endpoint; the page pair picks what
 * is returned, and trigger is passed through from the caller. Each request sends the session id
 * and zid. On success, the callback writes the result into local tables before calling the
 * caller's onSucc. Database writes in these callbacks sit in try/catch, so a failed write is
 * logged or printed and the caller's callback still runs.
 */
package com.belnetia.model;

import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;

import java.util.HashMap;

public class DataPull {
    public static final String key = "team.data.pull";


    public static final String pageTask = "tasklist";
    public static final String pageMsg = "msglist";
    public static final String pageMemo = "memolist";
    public static final String pageTaskdetail = "taskdetail";
    public static final String pageGroup = "grouplist";
    public static final String pageAllTask = "alltasklist";

    /**
     * Refreshes a group's task and memo counts. When the reply has no group, the stored row with
     * this zid is used instead; if neither exists, nothing is written and onSucc still runs.
     */
    public static void groupChange(String trigger, String page, final String zid, final IDataRes<oneGroupData> onSucc, final IDataRes<oneGroupData> onFial) {
        HttpConnection.getPost(oneGroupData.class, key,"",
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
                Sys.pair("zid",zid),
                Sys.pair("trigger",trigger),
                Sys.pair("page",page)},true, new IDataRes<oneGroupData>() {
                    @Override
                    public void run(oneGroupData data, HttpRequestResult http) throws Exception {
                        ChatGroup g = data.group;
                        if(g == null) {
                            g = DB.chatGroup().f_zid().eq(zid).getFirst();
                        }
                        // The counts are Integer objects, so a count missing from the reply sets
                        // the field to null.
                        if( g != null) {
                            g.task_cnt = data.task_cnt;
                            g.memo_cnt = data.memo_cnt;
                            g.task_unread = data.task_unread;
                            g.memo_unread =  data.memo_unread;
                            try {
                                DB.chatGroup().update(g);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(onSucc != null) onSucc.run(data,http);
                    }
                }, onFial);
    }

    /**
     * Fetches the message page for zid, sending as upid the greatest non-empty msgID stored for
     * that group in descending msgID order, or an empty string when none is stored.
     */
    public static void getMsgSend_msgList(String trigger, final String zid, final IDataRes<MsgList> onSucc, final IDataRes<MsgList> onFial) {
        String upid = "";
        MsgList.MsgResult msgResult = DB.msg().f_groupId().eq(zid).and().f_msgID().notEq("").f_msgID().orderDesc().limit(1).getFirst();
        if(msgResult != null) upid = msgResult.msgId;

        HttpConnection.getPost(MsgList.class, key,"",
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
                Sys.pair("zid",zid),
                Sys.pair("trigger",trigger),
                Sys.pair("page",pageMsg),
                Sys.pair("upid",upid)}, true, new IDataRes<MsgList>() {
                    @Override
                    public void run(MsgList data, HttpRequestResult http) throws Exception {
                        // The reply is handed to procRes with zid, 2 and null before onSucc runs.
                        data.procRes(zid,2,null);
                        if(onSucc != null) onSucc.run(data,http);
                    }
                }, onFial);
    }

    /**
     * Fetches one task or memo, named by id, for group zid. Each object in the reply replaces the
     * stored rows with that id: tasks matched on tid, memos on cid. A non-null unread in the reply
     * first overrides the object's own unread.
     */
    public static void todoMemo_List(String trigger, String page, final String zid, final String id, final IDataRes<todoMemoData> onSucc, final IDataRes<todoMemoData> onFial) {
        HttpConnection.getPost(todoMemoData.class, key,"",
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
                Sys.pair("zid",zid),
                Sys.pair("trigger",trigger),
                Sys.pair("page",page),
                Sys.pair("id",id)}, true, new IDataRes<todoMemoData>() {
                    @Override
                    public void run(todoMemoData data, HttpRequestResult http) throws Exception {
                        // The task and memo branches are guarded separately, so one reply can
                        // update both tables.
                        if(data.task != null) {
                            if(data.unread != null) data.task.unread = data.unread;
                            try {
                                DB.task().f_tid().eq(id).delete(false).insert(data.task);
                            } catch (Exception e) {
                                Var.log(e);
                            }
                        }
                        if(data.memo != null) {
                            if(data.unread != null) data.memo.unread = data.unread;
                            try {
                                DB.memo().f_cid().eq(id).delete(false).insert(data.memo);
                            } catch (Exception e) {
                                Var.log(e);
                            }
                        }
                        if(onSucc != null) onSucc.run(data, http);
                    }
                }, onFial);
    }


    /**
     * Fetches the group list page. For every entry, it copies unread, lmsg and the converted
     * lmsgst and rst onto the entry's data, then replaces the stored row with the same zid. Unlike
     * procGroupList, entries are not swapped for stored copies by nc, so each entry's data must be
     * present.
     */
    public static void getMsgSend_groupList(String trigger, final String zid, final IDataRes<GroupData> onSucc, final IDataRes<GroupData> onFial) {
        HttpConnection.getPost(GroupData.class, key,"",
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
                Sys.pair("zid",zid),
                Sys.pair("trigger",trigger),
                Sys.pair("page",pageGroup)}, true, new IDataRes<GroupData>() {
                    @Override
                    public void run(GroupData data, HttpRequestResult http) throws Exception {
                        if(data.group != null) {
                            for (ChatGroup.GroupListData cd : data.group.values()) {
                                cd.data.unread = cd.unread;
                                cd.data.lmsg = cd.lmsg;
                                cd.data.lmsgst = Sys.toLong(cd.lmsgst);
                                cd.data.rst = Sys.toLong(cd.rst);
                                try
                                {
                                    // Deleting by zid before inserting means an existing row is
                                    // overwritten and a new group is added.
                                    DB.chatGroup().deleteById(cd.data.zid, false).insert(cd.data);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if(onSucc != null) onSucc.run(data,http);
                        }
                    }
                }, onFial);
    }

    public static class todoMemoData extends ErrOrOkData {
        public TaskListResult.Task task;
        public Integer unread;
        public MemoList.Memo memo;
        public Integer task_unread;
    }

    /**
     * Reply of groupChange; when group is absent, the stored copy is updated with these counts
     * instead.
     */
    public static class oneGroupData extends ErrOrOkData {
        public ChatGroup group;
        public Integer task_cnt;
        public Integer memo_cnt;
        public Integer task_unread;
        public Integer memo_unread;
    }

    /**
     * Reply of getMsgSend_groupList, with the same map of GroupListData as
     * ChatGroup.GroupList.group but no task_unread or list.
     */
    public static class GroupData extends ErrOrOkData{
        public HashMap<String, ChatGroup.GroupListData> group;

    }

}
