/*
 * Hands out table objects on two SQLite databases. A per-user one, opened under the user's uid,
 * holds ChatGroup and UpRed; one taken from AppContentProvider holds members, tasks, messages and
 * memos. Each accessor builds a new table object, so one call's chain never shares a table object
 * with another's.
 */
package com.belnetia.model;

import com.data.db.DbSqlite;
import com.df.apis.sql;
import com.belnetia.teamin.provider.AppContentProvider;

public class DB {
    public static final int dbVersion = 36;
    //分支
    public static ChatGroup.GroupTable chatGroup() {return new ChatGroup.GroupTable(getDb());}
    //成员
    public static MemberListResult.Member.MembTable member() {return new MemberListResult.Member.MembTable(getDbOld());}
    //任务
    public static TaskListResult.Task.TaskTable task() {return new TaskListResult.Task.TaskTable(getDbOld());}
    //消息
    public static MsgList.MsgResult.MsgResultTable msg() {return new MsgList.MsgResult.MsgResultTable(getDbOld());}
    //备忘
    public static MemoList.Memo.MemoTable memo() {return new MemoList.Memo.MemoTable(getDbOld());}

    public static UpRed.UpRedTable UpRed() {return new UpRed.UpRedTable(getDb());}

    static DbSqlite db = null;
    static DbSqlite dbOld = null;

    /**
     * Creates the wrapper once with dbVersion and the two classes, but calls open on every access
     * with uid + "user.db", so the file follows the current Var.getUser().uid.
     */
    public synchronized static DbSqlite getDb() {
        if(db == null) db = new DbSqlite(null,dbVersion, new Class[]{
                ChatGroup.class, UpRed.class
            });
        db.open(Var.getUser().uid + "user.db");
        return db;
    }

    public synchronized static DbSqlite getDbOld() {
        if (dbOld == null) dbOld = new DbSqlite(AppContentProvider.getDb());
        return dbOld;
    }
    /**
     * Drops the cached wrapper so the next getDbOld wraps AppContentProvider.getDb() again, and
     * resets sql.INSTANCE.
     */
    public synchronized static void switchDbOld() {
        dbOld = null;
        sql.INSTANCE.resetDb();
    }
}
