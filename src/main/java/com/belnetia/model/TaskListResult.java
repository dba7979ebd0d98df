/*
 * Holds the result of a task-list request and keeps the local task table in step with the server.
 * Static helpers count and update task rows through the app's content provider, and updateTask
 * posts a task edit. postTaskListToDB reads local tasks to build the request, then in its response
 * callback rebuilds taskList from the keyed map and writes it back to the database. Task maps both
 * the JSON fields and the database columns through annotations, and TaskTable is the chained query
 * builder over the "grouptask" table that these methods use.
 */
package com.belnetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.data.db.DbAutoincrement;
import com.data.db.DbDefaultValue;
import com.data.db.DbFieldStr;
import com.data.db.DbIndex;
import com.data.db.DbJSON;
import com.data.db.DbNotnull;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.DbUnique;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.ArrayType;
import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.SPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群任务
 */
public class TaskListResult extends ErrOrOkData {
    /**
     * Keyed by task id; each TaskData wraps one task plus its flags.
     */
    @SerializedName("list")
    public HashMap<String, TaskData> list;
    /**
     * Built in the response callback of postTaskListToDB from the values of list.
     */
    @FieldIgnore
    public ArrayList<Task> taskList;

    /**
     * down不为1的任务数量
     */
    public static long getDownNum() {
        // The explicit null check is needed because in SQL "down<>1" is not true for NULL, so rows
        // with no down value would otherwise be left out of the count.
        return Sys.getCursorLong(Sys.appContext.getContentResolver().query(AppContentProvider.TASK_URI, new String[] { "count(*)" }, "down<>1 or down is null", null, null));
    }

    public static long getDownNum(String groupId) {
        return Sys.getCursorLong(Sys.appContext.getContentResolver().query(AppContentProvider.TASK_URI, new String[] { "count(*)" }, "(down<>1 or down is null) and group_id=?", new String[] { groupId }, null));
    }

    /**
     * 进行中的任务数量
     */
    public static long getTaskNum(String groupId) {
        // Counts only rows whose st is 0 in the given group.
        return Sys.getCursorLong(Sys.appContext.getContentResolver().query(AppContentProvider.TASK_URI, new String[] { "count(*)" }, "st=0 and group_id=?", new String[] { groupId }, null));
    }

    public static void updateDown(String groupId, int down) {
        ContentValues values = new ContentValues();
        values.put("down", down);
        // Sets down on every task row of the group at once.
        Sys.appContext.getContentResolver().update(AppContentProvider.TASK_URI, values, "group_id=?", new String[] { groupId });
    }

    public static void updateTask(String zid, String tid, String txt,
      List<String> who, long et, int cancel,
      IDataRes<ErrOrOkData> onSuccess, IDataRes<ErrOrOkData> onFail) {
        // The body has the form {"task":{"txt","et","cancel","who"}}; if building it throws, the
        // error is logged and res stays an empty string.
        String res = "";
        try {
            JSONObject ids = new JSONObject();
            ids.put("txt", txt);
            ids.put("et", et);
            ids.put("cancel", cancel);
            // who is serialized with Sys.convertToJSON and parsed back into a JSONArray so it
            // nests as an array rather than a quoted string.
            ids.put("who", new JSONArray(Sys.convertToJSON( who)));
            res += new JSONObject().put("task", ids).toString();
        } catch (Exception e) {
            Var.log(e);
        }
        Var.getSP();
        Pair[] pairs = new Pair[] {
          Sys.pair("sid", SPUtility.getSessionId()),
          Sys.pair("tid", tid),
          Sys.pair("zid", "" + zid) };
        HttpConnection.getPost(ErrOrOkData.class, "team.todo.update", res,
          pairs,
          true, onSuccess,
          onFail);
    }

    public static void postTaskListToDB(final String zid, final int up,
      final int done, final int my, String uid, final IDataRes<TaskListResult> onSuccess, IDataRes<TaskListResult> onFail) {
        final List<Task> toDel;
        Task.TaskTable tt = DB.task();
        // The group filter is applied only for a non-empty zid; tt carries this condition into the
        // query chosen below.
        if (zid != null && zid.length() > 0) {
            tt.f_groupId().eq(zid);
        }
        long upst = 0;
        // With up 0, the 50 tasks with the latest endTime are both sent to the server and kept to
        // resolve entries the server marks as unchanged.
        if (up == 0) {
            toDel = tt.f_endTime().orderDesc().limit(50).get();
        } else {
            toDel = null;
            // Otherwise the oldest endTime found locally becomes upst; it stays 0 when there are
            // no rows.
            Task t = tt.f_endTime().order().limit(1).getFirst();
            if (t != null) {
                upst = t.endTime;
            }
        }
        String res = "";
        if (toDel != null) {
            try {
                JSONObject ids = new JSONObject();
                // Builds a map from task id to end time, giving a body such as
                // {"mt":{"t1":100,"t2":90}}.
                for (Task cg : toDel) {
                    ids.put(cg.taskId, cg.endTime);
                }
                res += new JSONObject().put("mt", ids).toString();
            } catch (Exception e) {
                Var.log(e);
            }
        }
        Var.getSP();
        Pair[] pairs = new Pair[] {
          Sys.pair("sid", SPUtility.getSessionId()),
          Sys.pair("zid", zid),
          Sys.pair("up", "" + up),
          Sys.pair("uid", "" + uid),
          Sys.pair("upst", "" + upst),
          Sys.pair("done", "" + done),
          Sys.pair("my", "" + my) };
        HttpConnection.getPost(TaskListResult.class, "team.todo.list", res,
          pairs,
          true, new IDataRes<TaskListResult>() {
              @Override
              public void run(TaskListResult data, HttpRequestResult http)
                throws Exception {
                  try {
                      // taskList is rebuilt from scratch for each response, in the map's iteration
                      // order.
                      data.taskList = new ArrayList<Task>();
                      if (data.list != null)
                          for (Map.Entry<String, TaskData> ent : data.list.entrySet()) {
                              TaskData gd = ent.getValue();
                              // The task is looked up by the map key among the tasks sent with the
                              // request.
                              if (gd.nc == 1) {
                                  // nc为1时沿用本地已有的任务
                                  gd.data = Task.getById(toDel, ent.getKey());
                              }
                              // 统计信息未读, 在原始信息中暂没有
                              gd.data.unread = gd.unread;
                              data.taskList.add(gd.data);
                          }
                      // With up 0, every local row for the group, or all rows when zid is empty,
                      // is replaced by the received list.
                      if (up == 0) {
                          if (zid != null && zid.length() >= 1) {
                              DB.task().f_groupId().eq(zid).delete(false).insertAsync(data.taskList);
                            } else {
                                DB.task().delete(false).insertAsync(data.taskList);
                            }
                        } else {
                            if (data.taskList != null) {
                                // The IN list starts with '0' so it is never empty, and single
                                // quotes in ids are doubled: ids a'b and c give "'0','a''b','c'".
                                String ids = "'0'";
                                for (Task t : data.taskList) {
                                    ids += ",'" + String.valueOf(t.taskId).replace("'", "''") + "'";
                                }
                                // Rows whose task_id is in the received list are deleted and the
                                // list is inserted again, so received tasks replace their local
                                // copies while other rows stay.
                                DB.task().f_tid().in(ids).delete(false).insertAsync(data.taskList);
                            }
                        }
                  } finally {
                      // Being in finally, the success callback runs even when the local processing
                      // above throws.
                      if (onSuccess != null)
                          onSuccess.run(data, http);
                  }
              }
          }, onFail);
    }

    /**
     * One value of the response map: nc 1 means the local copy of the task is reused, data is the
     * task itself and unread is its unread count.
     */
    public static class TaskData {
        public int nc;
        public Task data;
        public int unread;
    }

    /**
     * 任务
     */
    public static class Task {
        /**
         * Local auto-increment key stored in the _id column, separate from the server's taskId.
         */
        @DbPrimary
        @DbAutoincrement
        @DbFieldStr("_id")
        @FieldIgnore
        public Integer p_tid;

        /** 任务id, 即list中的key */
        @DbUnique
        @DbFieldStr("task_id")
        @SerializedName("_id")
        public String taskId = "";
        @SerializedName("gid")
        public String gid = "";
        /** 团队id */
        @DbFieldStr("group_id")
        @SerializedName("zid")
        public String groupId = "";
        /** 消息id */
        @DbFieldStr("msg_id")
        @SerializedName("mid")
        public String msgId = "";
        /** 创建方 */
        @DbFieldStr("own")
        @SerializedName("own")
        public String own = "";
        /** 内容 */
        @DbFieldStr("content")
        @SerializedName("txt")
        public String content = "";
        /** 备份内容 */
        @DbFieldStr("bt")
        @SerializedName("bt")
        public String bTxt = "";
        /** 状态 */
        @DbFieldStr("st")
        @SerializedName("st")
        public String status = "";
        /** 服务器创建时间 */
        @DbFieldStr("local_time")
        @SerializedName("sct")
        public String scTime = "";
        /** 服务器最后修改时间 */
        @DbFieldStr("smt")
        @SerializedName("smt")
        public String smTime = "";
        /** 操作者 */
        @DbFieldStr("exer")
        @SerializedName("who")
        @ArrayType(String.class)
        @DbJSON
        public java.util.List<String> who;
        /** 下载状态 */
        @DbFieldStr("down")
        @SerializedName("down")
        public int down;
        /** 结束时间 */
        @DbFieldStr("et")
        @SerializedName("et")
        @DbIndex
        public long endTime;
        /** 是否取消 */
        @DbDefaultValue("0")
        @DbNotnull
        public int cancel;

        public String aid = "";
        public String mtxt = "";

        public int mty;
        /** 未读 */
        @FieldIgnore
        public int unread;

        /**
         * Returns true only when at least one row has this taskId; a null cursor or an empty
         * result gives false, and the cursor is closed in finally on every path.
         */
        private boolean isTaskExist(Context c) {
            Cursor cursor = null;
            try {
                cursor = c.getContentResolver().query(
                  AppContentProvider.TASK_URI, new String[] { "_id" },
                  "task_id=?", new String[] { taskId }, null);
                if (cursor == null) {
                    return false;
                }
                if (!cursor.moveToFirst()) {
                    return false;
                }
                return true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        public static class TaskTable extends
          DbTable<Task, TaskTable> {
            /**
             * Column information is built once from Task's annotations and shared by all TaskTable
             * instances.
             */
            static TableInfo<Task> info = new TableInfo<Task>(Task.class);

            public TaskTable(DbSqlite sqlite) {
                super("grouptask", info, sqlite);
            }

            /**
             * Each f_ method sets the column that the next condition or ordering in the chain
             * applies to and returns this, as in f_groupId().eq(zid).
             */
            public TaskTable f_p_tid() {
                this.setFieldCur("_id");
                return this;
            }

            public TaskTable f_tid() {
                this.setFieldCur("task_id");
                return this;
            }

            public TaskTable f_groupId() {
                this.setFieldCur("group_id");
                return this;
            }

            public TaskTable f_endTime() {
                this.setFieldCur("et");
                return this;
            }

            public TaskTable f_unread() {
                this.setFieldCur("unread");
                return this;
            }

            public TaskTable f_own() {
                this.setFieldCur("own");
                return this;
            }

            public TaskTable f_actor() {
                this.setFieldCur("exer");
                return this;
            }
            public TaskTable f_cancel() {
                this.setFieldCur("cancel");
                return this;
            }
        }

        /**
         * 按id在列表中查找任务
         */
        public static Task getById(List<Task> li, String id) {
            // A null list returns null; the scan is linear and the first task with a matching id
            // wins.
            if (li != null) {
                for (Task t : li) {
                    if (id.equals(t.taskId))
                        return t;
                }
            }
            return null;
        }

        public String getText() {
            // Uses content and falls back to the backup text bTxt when content is null or empty.
            return content != null && content.length() > 0 ? content : bTxt;
        }

        /**
         * Applies the same fallback as getText() to a cursor row, reading the content column and
         * then the bt column.
         */
        public static String getText(Cursor dr) {
            String mContent = Sys.cursorString(dr, "content");
            if (mContent == null || mContent.length() < 1) {
                mContent = Sys.cursorString(dr, "bt");
            }
            return mContent;
        }
    }
}
