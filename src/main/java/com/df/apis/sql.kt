/*
 * Hands out SqlSession objects for the approval tables, all sharing one lazily opened connection
 * to a database file named by the current user's uid. The setup block creates all three tables,
 * and resetDb drops the connection so the next getDb reopens it.
 */
package com.df.apis

import com.belnetia.model.Var
import rxaa.db.SqlData
import rxaa.db.SqlSession
import rxaa.db.SqliteConnect
import rxaa.df.df

object sql{

    @Throws(Exception::class)
    fun getTi_approve_info()=SqlSession(ti_approve_info::class.java, getDb())

    @Throws(Exception::class)
    fun getTi_approve_flow_view()= SqlSession(ti_approve_flow_view::class.java,getDb())

    /**
     * Uses the same entity as getTi_approve_flow_view but a separate table, named by
     * chatApproveTableName.
     */
    fun getChat_approve()= SqlSession(ti_approve_flow_view::class.java, getDb(),chatApproveTableName())

    fun chatApproveTableName()=SqlData.getTableName(ti_approve_flow_view::class.java)+"_chat"


    private var sqlConn:SqliteConnect?=null

    @Synchronized
    @Throws(Exception::class)
    fun getDb():SqliteConnect{
        // Synchronized, so concurrent first calls open a single shared connection.
        if(sqlConn==null){
                sqlConn= SqliteConnect(df.getFileDir().absolutePath+"/db/kt"+ Var.getUser().uid+".db",36,{
                createTable(ti_approve_info::class.java,true)
                createTable(ti_approve_flow_view::class.java,true)
                createTable(ti_approve_flow_view::class.java,true,chatApproveTableName())

            }).open()
        }
        return sqlConn!!
    }

    @Synchronized
    fun resetDb(){
        sqlConn?.close()
        // Clearing the field makes the next getDb open a file named by whatever user is current
        // then.
        sqlConn=null
    }
}
