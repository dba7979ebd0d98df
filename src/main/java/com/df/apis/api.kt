/*
 * Wraps each server endpoint in a static call that builds a request map and hands it to
 * ApiHttp.sendJson. Every method puts its own arguments into a fresh HashMap, adds the caller's
 * identity from Var.getUser() under "uid" and "token", and passes the map with a path and a
 * response class. Each method returns the RespMsg from sendJson and also forwards the nullable
 * callback res. For list results it adds an element class after faildMsg. A current user must be
 * available from Var.getUser() before any method here is called, since every request reads it.
 */
package com.df.apis

import com.belnetia.model.Var

public object api {
    @JvmStatic
    public fun approveStart(tid:String,
                            zid:String,
                            receive_uid:String,
                            mid:String,
                            fid:String,
                            content:String,
                            type:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<String>)->Unit)?
                            ):RespMsg<String> {
        // A new map is built for every call, so parameters never leak between requests. HashMap
        // keeps no key order, so anything in sendJson that depends on field order cannot rely on
        // insertion order here.
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["zid"] =  zid
        paras["receive_uid"] =  receive_uid
        paras["mid"] =  mid
        paras["fid"] =  fid
        paras["content"] =  content
        paras["type"] =  type
        // Var.getUser() is read separately for uid and for token. If the current user changes
        // between the two reads, one request could mix fields from two users.
        paras["uid"] =  Var.getUser().uid
        // The server key is "token", but the value sent is the user's sid field.
        paras["token"] =  Var.getUser().sid
        // The fifth argument to sendJson is true here. Among the methods in this object, only
        // approveStart, approveHandle, approveList, approveLook and userLogin pass true; all
        // others pass false.
        return ApiHttp.sendJson(String::class.java,paras,"/approve/start",res,true,faildMsg)
    }
    @JvmStatic
    public fun approveUlist(aid:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<String>>)->Unit)?
                            ):RespMsg<ArrayList<String>> {
        val paras = HashMap<String,Any>()
        paras["aid"] =  aid
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // ArrayList::class.java alone loses the element type to erasure. String::class.java is
        // passed as a trailing argument so sendJson knows the items are strings, giving
        // RespMsg<ArrayList<String>>.
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/ulist",res,false,faildMsg,String::class.java)
    }
    @JvmStatic
    public fun approveHandle(aid:Long,
                            tid:String,
                            deliver_uid:String,
                            state:Long,
                            note:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<String>)->Unit)?
                            ):RespMsg<String> {
        val paras = HashMap<String,Any>()
        paras["aid"] =  aid
        paras["tid"] =  tid
        // The body contains both deliver_uid from the argument and uid from the current user, so
        // the person acting and the person delivered to travel as separate fields.
        paras["deliver_uid"] =  deliver_uid
        paras["state"] =  state
        paras["note"] =  note
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(String::class.java,paras,"/approve/handle",res,true,faildMsg)
    }
    @JvmStatic
    public fun approveMesslist(tid:String,
                            lid:Long,
                            handle_time:Long,
                            page_type:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        // lid, handle_time and page_type are passed through unchanged. Any paging meaning they
        // carry is decided by the server, not checked here.
        paras["lid"] =  lid
        paras["handle_time"] =  handle_time
        paras["page_type"] =  page_type
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // The element class ti_approve_flow_view.class tells sendJson how to build each list item,
        // matching the declared return type ArrayList<ti_approve_flow_view>.
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/messlist",res,false,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveMesslast(tid:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<PushMsg>)->Unit)?
                            ):RespMsg<PushMsg> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // This call returns a single PushMsg rather than a list, so no element class is passed.
        return ApiHttp.sendJson(PushMsg::class.java,paras,"/approve/messlast",res,false,faildMsg)
    }
    @JvmStatic
    public fun approveList(tid:String,
                            approve_uid:String,
                            receive_uid:String,
                            deliver_uid:String,
                            state:ArrayList<Long>,
                            is_launch:Long,
                            lid:Long,
                            page_type:Long,
                            content:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["approve_uid"] =  approve_uid
        paras["receive_uid"] =  receive_uid
        paras["deliver_uid"] =  deliver_uid
        // The whole ArrayList<Long> is stored as one map value. For example, state = [1, 2] goes
        // into "state" as a list, and its form on the wire depends on how sendJson serialises
        // collections.
        paras["state"] =  state
        paras["is_launch"] =  is_launch
        paras["lid"] =  lid
        paras["page_type"] =  page_type
        paras["content"] =  content
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // approveList is the only list method here that passes true as the fifth argument. The
        // other ti_approve_flow_view list calls pass false.
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/list",res,true,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveApplylist(tid:String,
                            lid:Long,
                            page_type:Long,
                            content:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        // approveApplylist, approveNoapplyed and approveFinished send the same five keys (tid,
        // lid, page_type, content, uid, token) and differ only in their path.
        paras["tid"] =  tid
        paras["lid"] =  lid
        paras["page_type"] =  page_type
        paras["content"] =  content
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/applylist",res,false,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveNoapplyed(tid:String,
                            lid:Long,
                            page_type:Long,
                            content:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["lid"] =  lid
        paras["page_type"] =  page_type
        paras["content"] =  content
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/noapplyed",res,false,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveFinished(tid:String,
                            lid:Long,
                            page_type:Long,
                            content:String,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["lid"] =  lid
        paras["page_type"] =  page_type
        paras["content"] =  content
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/finished",res,false,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveRelevant(mid_aid:String,
                            id_type:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_flow_view>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_flow_view>> {
        val paras = HashMap<String,Any>()
        // mid_aid is sent as a single string. id_type travels beside it so the server can tell how
        // to read it.
        paras["mid_aid"] =  mid_aid
        paras["id_type"] =  id_type
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/approve/relevant",res,false,faildMsg,ti_approve_flow_view::class.java)
    }
    @JvmStatic
    public fun approveLook(tid:String,
                            lid:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<String>)->Unit)?
                            ):RespMsg<String> {
        val paras = HashMap<String,Any>()
        paras["tid"] =  tid
        paras["lid"] =  lid
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(String::class.java,paras,"/approve/look",res,true,faildMsg)
    }
    @JvmStatic
    public fun gateGet(faildMsg:Boolean = false,
                            res:((RespMsg<RespHost>)->Unit)?
                            ):RespMsg<RespHost> {
        val paras = HashMap<String,Any>()
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // gateGet and gateGet2 build identical maps and differ only in path. Both parse the
        // response as RespHost.
        return ApiHttp.sendJson(RespHost::class.java,paras,"/gate/get",res,false,faildMsg)
    }
    @JvmStatic
    public fun gateGet2(faildMsg:Boolean = false,
                            res:((RespMsg<RespHost>)->Unit)?
                            ):RespMsg<RespHost> {
        val paras = HashMap<String,Any>()
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        return ApiHttp.sendJson(RespHost::class.java,paras,"/gate/get2",res,false,faildMsg)
    }
    @JvmStatic
    public fun serviceList(faildMsg:Boolean = false,
                            res:((RespMsg<ArrayList<ti_approve_info>>)->Unit)?
                            ):RespMsg<ArrayList<ti_approve_info>> {
        val paras = HashMap<String,Any>()
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // The element class here is ti_approve_info, not ti_approve_flow_view, so /service/list
        // items are built as a different type from the approve lists.
        return ApiHttp.sendJson(ArrayList::class.java,paras,"/service/list",res,false,faildMsg,ti_approve_info::class.java)
    }
    @JvmStatic
    public fun userLogin(device_id:String,
                            device_type:Long,
                            faildMsg:Boolean = false,
                            res:((RespMsg<String>)->Unit)?
                            ):RespMsg<String> {
        val paras = HashMap<String,Any>()
        paras["device_id"] =  device_id
        paras["device_type"] =  device_type
        // Login still sends uid and token from Var.getUser(), so a user object with those fields
        // must already exist before this call, alongside device_id and device_type.
        paras["uid"] =  Var.getUser().uid
        paras["token"] =  Var.getUser().sid
        // The response is parsed as a plain String, with true as the fifth argument, like the
        // approve start, handle and look calls.
        return ApiHttp.sendJson(String::class.java,paras,"/user/login",res,true,faildMsg)
    }
}
