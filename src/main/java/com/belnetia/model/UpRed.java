/*
 * Queues read receipts in a local table and uploads them in batches. addUploadRed stores one
 * record stamped with the current UNIX time and then calls uploadAll. uploadAll sends every queued
 * row to "team.group.read" and, when the server accepts them, deletes exactly the rows it sent. A
 * failed upload deletes nothing, so those rows are sent again with the next batch.
 */
package com.belnetia.model;

import android.util.Pair;

import com.data.db.DbAutoincrement;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.SPUtility;

import java.util.ArrayList;

/**
 * 上传消息已读记录
 */
public class UpRed {
    /**
     * Allowed values for dt; the meaning of id depends on which one is used.
     */
    public static class dtType {
        /** 群消息 */
        public static final String group = "group";
        /** 任务消息 */
        public static final String task = "task";
        /** 备忘录 */
        public static final String memo = "memo";
    }

    @DbPrimary
    @DbAutoincrement
    @FieldIgnore
    public Integer p_uid;
    /** 已读时间 */
    public long rst;
    /** 已读类型 */
    public String dt = "";
    /** 已读id */
    public String id = "";

    /**
     * 添加新的已读记录
     * 
     * @param dt
     *            已读类型UpRed.dtType
     * @param id
     *            已读消息的id号, 在dt不同的情况下, id的解释也不同.
     */
    public static void addUploadRed(String dt, String id) {
        UpRed ur = new UpRed();
        ur.dt = dt;
        ur.id = id;
        ur.rst = Sys.getUNIXtime();
        // Insert and upload share one try block, and any exception is dropped without logging.
        try {
            DB.UpRed().insert(ur);
            uploadAll();
        } catch (Exception e) {
        }
    }

    public static class Read {
        public ArrayList<UpRed> read;
    }

    public static void uploadAll() {
        Read re = new Read();
        // The rows read here are the exact set sent and later deleted; rows added after this read
        // stay queued.
        final ArrayList<UpRed> al = DB.UpRed().get();
        re.read = al;
        if (al.size() == 0)
            return;

        String s = Sys.convertToJSON(re);
        Var.getSP();
        Pair[] pairs = new Pair[] { Sys.pair("sid", SPUtility.getSessionId()) };
        HttpConnection.getPost(ErrOrOkData.class, "team.group.read", s,
          pairs,
          true, new IDataRes<ErrOrOkData>() {
              @Override
              public void run(ErrOrOkData data, HttpRequestResult http)
                throws Exception {
                  // The list starts with 0 so the IN clause is never empty: rows 3 and 4 give
                  // "0,3,4".
                  String ids = "0";
                  for (UpRed ur : al) {
                      ids += "," + ur.p_uid;
                  }
                  ((UpRedTable) DB.UpRed().f_p_uid().in(ids)).delete();
              }
          }, null);
    }

    public static class UpRedTable extends
      DbTable<UpRed, UpRedTable> {
        static TableInfo<UpRed> info = new TableInfo<UpRed>(
          UpRed.class);

        public UpRedTable(DbSqlite sqlite) {
            super(null, UpRedTable.info, sqlite);
        }

        public UpRedTable f_p_uid() {
            this.setFieldCur("p_uid");
            return this;
        }

        public UpRedTable f_dt() {
            this.setFieldCur("dt");
            return this;
        }

        public UpRedTable f_id() {
            this.setFieldCur("id");
            return this;
        }

        public UpRedTable f_rst() {
            this.setFieldCur("rst");
            return this;
        }
    }
}
