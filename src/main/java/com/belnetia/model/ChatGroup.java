/*
 * Models a chat group that is both a Gson-mapped server object and a row in the per-user SQLite
 * table reached through DB.chatGroup(), and wraps the group calls to the server. The list request
 * sends each locally stored group's zid with its smt. The reply is a map of GroupListData keyed by
 * zid, which procGroupList turns into ChatGroup objects: it takes the stored copy when nc is 1,
 * then copies the unread count and last-message fields onto it. The request helpers post through
 * HttpConnection with the current session and forward results to the caller's callbacks.
 */
package com.belnetia.model;

import android.util.Pair;

import com.data.db.DbIndex;
import com.data.db.DbJSON;
import com.data.db.DbNotnull;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.ArrayType;
import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.GroupData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroup {
    /**
     * Gson reads this from the JSON key _id; it is the primary key, and getById and DataPull's
     * deleteById look groups up by it.
     */
    @SerializedName("_id")
    @DbNotnull
    @DbPrimary
    public String zid;

    /**
     * With no SerializedName, Gson uses the field name own as the JSON key; GroupTable.f_own
     * selects it as a column.
     */
    public String own = "";

    //全称
    @SerializedName("zm")
    public String name = "";

    //群Gid,账号
    @SerializedName("gid")
    public String gid = "";

    //类型
    @SerializedName("ty")
    public int type;

    @SerializedName("st")
    public int status;

    //成员列表
    @ArrayType(String.class)
    @DbJSON
    public ArrayList<String> who;

    //本地时间
    @SerializedName("cct")
    public String localTime = "";

    //创建时间戳
    @SerializedName("sct")
    public long createTime;

    /**
     * Indexed column; getGroupList sends each stored group's smt, keyed by its zid, under mt in
     * the list request.
     */
    @DbIndex
    @SerializedName("smt")
    public long smt;

    /**
     * procGroupList and DataPull.getMsgSend_groupList copy unread, lmsg, lmsgst and rst into these
     * fields from GroupListData, converting the two time strings with Sys.toLong;
     * DataPull.groupChange sets the four count fields below.
     */
    @FieldIgnore
    public Integer unread = 0;

    @FieldIgnore
    public String lmsg = "";

    @FieldIgnore
    public Long lmsgst = 0l;

    @FieldIgnore
    public Long rst = 0l;

    @FieldIgnore
    public Integer task_cnt = 0;

    @FieldIgnore
    public Integer memo_cnt = 0;

    @FieldIgnore
    public Integer task_unread = 0;

    @FieldIgnore
    public Integer memo_unread = 0;

    /**
     * Renames a group with the body {"group":{"zm":zm}}, naming the group by the zid pair and the
     * session by sid; if building the JSON fails, the error is logged and whatever was put so far
     * is sent.
     */
    public static void rename(String zid, String zm, final IDataRes<ErrOrOkData> onSucc, IDataRes<ErrOrOkData> onFail) {
        JSONObject jzm = new JSONObject();
        JSONObject group = new JSONObject();
        try {
            jzm.put("zm", zm);
            group.put("group", jzm);
        } catch (JSONException e) {
            Var.log(e);
        }

        HttpConnection.getPost(ErrOrOkData.class, "team.group.name", group.toString(),
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
                Sys.pair("zid", zid)},true, onSucc, onFail);
    }
    /**
     * Searches groups by zm, posting {"zm":zm}; the reply goes through procGroupList with no local
     * list, so nc is ignored and each entry's own data object is used.
     */
    public static void searchGroup(String zm,final IDataRes<GroupList> onSucc, IDataRes<GroupList> onFail) {
        JSONObject jzm = new JSONObject();
        try {
            jzm.put("zm", zm);
        } catch (JSONException e) {
            Var.log(e);
        }
        HttpConnection.getPost(GroupList.class, "team.group.search", jzm.toString(),
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId())},true, new IDataRes<GroupList>() {
                    @Override
                    public void run(GroupList data, HttpRequestResult http) throws Exception {
                        // The finally makes the caller's onSucc run even when procGroupList
                        // throws; the exception still propagates afterwards.
                        try {
                            data.procGroupList(null);
                        }finally {
                            onSucc.run(data,http);
                        }

                    }
                }, onFail);
    }
    /**
     * Deletes group zid through the permit endpoint, passing the user's telphone and password as
     * the user and pwd pairs and zid as qu, with no session id.
     */
    public static void delete(String zid, IDataRes<ErrOrOkData> onSucc, IDataRes<ErrOrOkData> onFial) {
        HttpConnection.getPostPermit(ErrOrOkData.class, "EgUser.group.delete","",
                new Pair[]{Sys.pair("user",Var.getUser().telphone),
                Sys.pair("pwd",Var.getUser().password),
                Sys.pair("qu",zid)},
                true,onSucc,onFial);
    }

    /**
     * Builds a GroupData whose member list holds only uid and whose group name is the literal
     * "name".
     */
    public static GroupData getMemmberGroupData(String uid){
        GroupData groupData = new GroupData();
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add(uid);
        groupData.setWho(stringArrayList);
        groupData.setGroupName("name");
        return groupData;
    }
    /**
     * Posts groupData, serialized with Sys.convertToJSON, authenticated with Var.getUser().sid
     * rather than the Var.getSP().getSessionId() used by rename, search and list.
     */
    public static void create(GroupData groupData, IDataRes<CreateGroupResult> onSucc, IDataRes<CreateGroupResult> onFial) {
        HttpConnection.getPost(CreateGroupResult.class, "team.group.create",
                Sys.convertToJSON(groupData),
                new Pair[]{Sys.pair("sid", Var.getUser().sid)},
                true, onSucc, onFial);
    }

    /**
     * Replaces the stored groups with lis: the delete has no field condition before it, then lis
     * is inserted with insertAsync.
     */
    public static void updateList(List<ChatGroup> lis) throws Exception {
        DB.chatGroup().delete(false).insertAsync(lis);

    }
    /**
     * True when who contains uid, compared with equals; false when who is null. equals is called
     * on each element, so a null entry in who throws.
     */
    public boolean uidInWho(String uid){
        boolean is = false;
        if(who != null){
            for (String w:who) {
                if(w.equals(uid)){
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    /**
     * Same membership test as uidInWho, returning false early when who is null.
     */
    public boolean isExistUid(String id) {
        boolean isExist = false;
        if(who == null){
            return false;
        }
        for(String tid:who){
            if(tid.equals(id)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }
    /**
     * Query builder for the ChatGroup table: each f_ method makes that column current and returns
     * this, so calls chain as in f_zid().eq(zid).getFirst().
     */
    public static class GroupTable extends DbTable<ChatGroup, GroupTable> {
        /**
         * One TableInfo built from ChatGroup.class is shared by every GroupTable instance.
         */
        static TableInfo<ChatGroup> info = new TableInfo<>(ChatGroup.class);

        public GroupTable(DbSqlite sqlite) {
            super(null, info, sqlite);
        }

        public GroupTable f_zid() {
            setFieldCur("zid");
            return this;
        }

        public GroupTable f_unread() {
            setFieldCur("unread");
            return this;
        }

        public GroupTable f_lmsgst() {
            setFieldCur("lmsgst");
            return this;
        }

        public GroupTable f_smt() {
            setFieldCur("smt");
            return this;
        }

        public GroupTable f_type() {
            setFieldCur("type");
            return this;
        }
        public GroupTable f_who() {
            setFieldCur("who");
            return this;
        }
        public GroupTable f_own() {
            setFieldCur("own");
            return this;
        }
        public GroupTable f_task_cnt() {
            setFieldCur("task_cnt");
            return this;
        }
        public GroupTable f_memo_cnt() {
            setFieldCur("memo_cnt");
            return this;
        }

    }

    /**
     * One server entry per group in the list replies; data holds the group itself, and the other
     * fields are copied onto it, with lmsgst and rst arriving as strings.
     */
    public static class GroupListData {
        //未读
        public int unread;
        //为1时使用本地列表中的分组数据
        public int nc;

        public ChatGroup data;

        //最后信息
        public String lmsg = "";

        public String rst;

        //最后消息发表时间
        public String lmsgst;
    }

    /**
     * Reply of the list and search calls; group maps zid to its entry, and list is filled
     * afterwards by procGroupList.
     */
    public static class GroupList extends ErrOrOkData {
        @SerializedName("group")
        public HashMap<String, GroupListData> group;

        @SerializedName("task_unread")
        public int task_unread;

        @FieldIgnore
        public ArrayList<ChatGroup> list;

        /**
         * Rebuilds list from group. For example, with delList holding a group whose zid is "a" and
         * an entry "a" with nc 1 and unread 3, the stored "a" object replaces the entry's data and
         * gets unread 3; with nc 0, or with delList null, the data sent by the server is kept.
         */
        public void procGroupList(List<ChatGroup> delList) {
            ArrayList<ChatGroup> al = new ArrayList<>();
            // list is assigned before the loop, so it is an empty list rather than null when group
            // is null.
            list = al;
            if(group != null) {
                for (Map.Entry<String, GroupListData> ent : group.entrySet()) {
                    GroupListData gd = ent.getValue();
                    if (delList != null && gd.nc == 1) {
                        gd.data = getById(delList, ent.getKey());
                    }
                    // The copied values overwrite what the chosen object held, so a reused stored
                    // group carries the server's unread and last-message values.
                    gd.data.lmsg = gd.lmsg;
                    gd.data.unread = gd.unread;
                    gd.data.rst = Sys.toLong(gd.rst);
                    gd.data.lmsgst = Sys.toLong(gd.lmsgst);

                    al.add(gd.data);
                }
            }
        }
    }

    /**
     * Linear search for the group whose zid equals id; returns null when li is null or nothing
     * matches. id must be non-null because its equals is called.
     */
    public static ChatGroup getById(List<ChatGroup> li, String id) {
        if (li != null) {
            for (ChatGroup cg : li) {
                if (id.equals(cg.zid)) {
                    return cg;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the group list. With delList, the body is {"mt":{zid:smt,...}} for the stored
     * groups, and entries with nc 1 reuse those objects; without delList, the body is empty.
     */
    public static void getGroupList(final List<ChatGroup> delList, final IDataRes<GroupList> onSucc, IDataRes<GroupList> onFial) {
        String res = "";
        if (delList != null) {
            try {
                JSONObject mt = new JSONObject();
                JSONObject ids = new JSONObject();
                for (ChatGroup cg : delList) {
                    ids.put(cg.zid, cg.smt);
                }
                mt.put("mt", ids);
                // res is set only after the whole object is built, so a failure part way through
                // sends an empty body rather than a partial map.
                res += mt.toString();
            } catch (Exception e) {
                Var.log(e);
            }
        }

        HttpConnection.getPost(GroupList.class, "team.group.list", res,
                new Pair[]{Sys.pair("sid", Var.getSP().getSessionId())},
                false, new IDataRes<GroupList>() {
                    @Override
                    public void run(GroupList data, HttpRequestResult http) throws Exception {

                        // As in searchGroup, onSucc runs even if procGroupList throws.
                        try {
                            data.procGroupList(delList);
                        } finally {
                            onSucc.run(data, http);
                        }
                    }
                }, onFial);
    }

}
