/*
 * Holds a server reply with a group's messages, related tasks and counters, and stores it in the
 * local database. postMsgListToDB and getTaskMsgList post a request whose body lists known message
 * ids with their send times. msgListProc turns the reply into msgList, and for entries flagged nc
 * == 1 it reuses the local copy from the list that was sent. procRes then updates or inserts the
 * ChatGroup row, replaces the matching msg rows and records related tasks. MsgResult is both the
 * JSON message entity and the groupmsg table row, and also keeps static download progress shared
 * with MsgAttach.
 */
package com.belnetia.model;

import android.database.Cursor;
import android.util.Pair;

import com.data.db.DbAutoincrement;
import com.data.db.DbDefaultValue;
import com.data.db.DbFieldStr;
import com.data.db.DbIgnore;
import com.data.db.DbIndex;
import com.data.db.DbJSON;
import com.data.db.DbNotnull;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.bean.TextAnalyzeData;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MsgUrlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgList extends ErrOrOkData {
	/**
	 * Keyed by message id; msgListProc uses the key to find the local copy when an entry's nc is
	 * 1.
	 */
	public HashMap<String, MsgData> list;
	public HashMap<String, TaskListResult.Task> relate_task;
	public ChatGroup group;

	public Integer task_cnt;
	public Integer memo_cnt;
	public Integer task_unread;
	public Integer memo_unread;

	/**
	 * 以下为数据层,解析json,获取消息列表实体,Http获取消息列表实体,http获取当前群组任务
	 */
	@FieldIgnore
	public ArrayList<MsgResult> msgList;
	/**
	 * An nc of 1 marks an entry whose data is taken from the local messages sent with the request
	 * rather than from the reply.
	 */
	public static class MsgData {
		public int nc;
		public MsgResult data;
	}
	public static class MsgResult{

		public static final int typeTEXT = 0;
		public static final int typePICTURE = 1;
		public static final int typeTEXT_SOUND = 2;
		public static final int typeURL = 3;
		public static final int typeVideo = 4;
		public static final int typeMap = 5;
		public static final int typeAttach = 6;
		public static final int typeSYS = 10;
		/**
		 * Maps message id to message for downloads in progress; the accessors below and
		 * MsgAttach's progress callback synchronize on this map.
		 */
		public static HashMap<String, MsgResult> downLoadMap=new HashMap<String, MsgResult>();

//		gid 	字符串		系统组织id
//		zid 	字符串		群组id
//		own 	字符串		拥有者，就是创建者的用户id
		@DbAutoincrement
		@DbPrimary
		@DbFieldStr("_id")
		@FieldIgnore
		public Integer p_mid;//数据库自增长主键
		/**
		 * Queries below skip rows where this is empty, using notEq("").
		 */
		@DbIndex
		@DbNotnull
		@DbDefaultValue("")
		@DbFieldStr("msg_id")
		@SerializedName("_id")
		public String msgId="";//消息id
//		im      int tinyint<8>		创建结论标志(1:创建结论，0或者null：不创建结论)
//		it      int tinyint<8>		创建任务标志(1:创建任务，0或者null：不创建任务)
		@DbFieldStr("task")
		@SerializedName("it")
		public int isTask;
		@DbFieldStr("conclusion")
		@SerializedName("im")
		public int isMemo;
//		taskid 	字符串		关联的任务id
		@DbFieldStr("tid")
		@SerializedName("taskid")
		public String taskid = "";

		/**
		 * Used by MsgAttach to build the file name and by getContentPic as the fallback pic_id.
		 */
		public String aid = "";
//		txt 	字符串		根据ty不同而不同，文字内容
		@DbFieldStr("content")
		@SerializedName("txt")
		public String content = "";
//		ty 		整数<32>	消息内容类型
		@DbFieldStr("content_type")
		@SerializedName("ty")
		public int type;
//			0	文字
//			1	图片
//			2	语音
//			3	地址
//			4	视频
//			5	地图
//			6	文件
//			10	系统消息
		@DbFieldStr("type")
		@FieldIgnore
		public int taskType;
//		st 		长整数		消息发送时间

		@DbIndex
		@DbFieldStr("smt")
		@SerializedName("st")
		public long smt;
//		ana 	字符串		声音分析
		@DbFieldStr("sound_analyze")
		@DbJSON
		@SerializedName("ana")
		public TextAnalyzeData textAna;

		@DbFieldStr("group_id")
		@DbIndex
		@SerializedName("zid")
		public String groupId="";
		@DbFieldStr("gid")
		@SerializedName("gid")
		public String comId="";
		@DbFieldStr("sender")
		@SerializedName("own")
		public String sender="";

//		cct 	字符串		创建消息的时间，字符串型时间
		@DbFieldStr("send_time")
		@SerializedName("cct")
		public String sendTime="";

		@DbIgnore
		@FieldIgnore
		public SoundDataServer soundData;
		@DbFieldStr("local_time")
		public long local_time = 0;

		@DbFieldStr("local_id")
		@FieldIgnore
		public String soundLocalId = "";

		@FieldIgnore
		public int new_f;

		/**
		 * State of a message sent from this device while it has no msgId: 0 sending, 1 failed,
		 * 2 sent.
		 */
		@DbFieldStr("send_state")
		@FieldIgnore
		public int sendState = 0;

		public static MsgResult getDownMsg(MsgResult msg){
			synchronized (downLoadMap) {
				return downLoadMap.get(msg.msgId);
			}
		}

		public static void putDownMsg(MsgResult msg) {
			synchronized (downLoadMap) {
				downLoadMap.put(msg.msgId, msg);
			}
		}

		public static void removeDownMsg(MsgResult msg){
			synchronized (downLoadMap) {
				downLoadMap.remove(msg.msgId);
			}
		}

		/**
		 * Gives an integer percent, or 0 for a null message or a size under 1; for example 512 of
		 * 2048 bytes gives 25. It reads under the map lock that MsgAttach's progress callback
		 * writes under.
		 */
		public static int getMsgPercent(MsgResult msg){
			int i=0;
			if (msg!=null&&msg.fileSize>=1) {
				synchronized (downLoadMap) {
					i=(int)((msg.transferSize*100)/msg.fileSize);
				}
			}
			return i;
		}

		@FieldIgnore
		public long transferSize=0;
		@FieldIgnore
		public long fileSize = 0;
		public int approve = 0;

		/**
		 * A FooterActionListenerImp.upLoadMsg entry under p_mid with a size above 0 takes
		 * precedence. Otherwise this message's own fields are used, giving 0 when fileSize is
		 * under 1.
		 */
		public int getPercent(){
			synchronized (this) {
				int i;
				MsgResult m=FooterActionListenerImp.upLoadMsg.get(p_mid);
				if (m!=null&&m.fileSize>0) {
					i=(int)((m.transferSize*100)/m.fileSize);
				}else if (fileSize<1) {
					i=0;
				}else {
					i=(int)((transferSize*100)/fileSize);
				}
				return i;
			}
		}

		/**
		 * Turns the message into a system notice in place, saves it and then refreshes the screen;
		 * a failed save is logged and the screen is still updated.
		 */
		public void cancel() {
			this.type = MsgResult.typeSYS;
			this.content = "撤销一条消息";
			try {
				DB.msg().update(this);
			} catch (Exception e) {
				Var.log(e);
			}
			CommunicationActivity.updateMsg(this);
		}
		public boolean isSound() {
			return this.type == typeTEXT_SOUND;
		}
		public boolean isTxt(){
			return this.type==typeTEXT;
		}
		public boolean isPic(){
			return this.type==typePICTURE;
		}
		public boolean isSys(){
			return this.type==typeSYS;
		}
		public boolean isMap(){
			return this.type==typeMap;
		}
		/**
		 * True when a linked task id is set or the create-task flag is 1.
		 */
		public boolean hasTask() {
			return !Sys.isEmpty(this.taskid)||this.isTask==1;
		}


		public boolean isAttach(){
			return this.type==typeAttach;
		}

		public String getSoundLength() {
			return soundData == null ? "" : soundData.getLength();
		}

		public String getSoundText() {
			return soundData == null ? "" : soundData.getText();
		}

		public String getSoundId() {
			return soundData == null ? "" : soundData.getSoundId();
		}

		public String getAnaName() {
			return textAna == null ? "" : textAna.getName();
		}

		public String getAnaTime() {
			return textAna == null ? "" : textAna.getTimeString();
		}

		/**
		 * Linear search by msgId; returns null when the list is null or has no match.
		 */
		public static MsgResult getById(List<MsgResult> li, String id) {
			if (li != null) {
				for (MsgResult result : li) {
					if (id.equals(result.msgId)) {
						return result;
					}
				}
			}
			return null;
		}

		public String getMsgId() {
			return msgId;
		}
		public String getGroupId() {
			return groupId;
		}

		public String getComId() {
			return comId;
		}

		public String getSender() {
			return sender;
		}
		public String getContent() {
			return content;
		}

		/**
		 * content is parsed only for the matching type; any other type gives null.
		 */
		public MsgUrlData getContentUrl() {
			return type == typeURL ? Sys.convertToObject(content, MsgUrlData.class) : null;
		}
		public MapTxt getContentMap(){
			return isMap()?Sys.convertToObject(content, MapTxt.class):null;
		}

		/**
		 * Returns null for types other than picture. For a picture, content that does not parse
		 * still yields a MsgPic, and an empty pic_id falls back to aid.
		 */
		public MsgPic getContentPic() {
			MsgPic m = null;
			if (type == typePICTURE) {
				m = Sys.convertToObject(content, MsgPic.class);
				if (m == null) {
					m = new MsgPic();
				}
				if(Sys.isEmpty(m.pic_id))m.pic_id = aid;
			}
			return m;
		}

		public MsgAttach getAttach() {
			return type == typeAttach ? Sys.convertToObject(content, MsgAttach.class) : null;
		}
		public SoundDataServer getContentSound() {
			return type == typeTEXT_SOUND ? Sys.convertToObject(content, SoundDataServer.class) : null;
		}
		/**
		 * Builds a one-line preview, checked in this order: sound text, location, attachment name,
		 * fixed labels for picture and link, then raw content.
		 */
		public String getContentText() {
			String text;
			if (soundData!= null) {
				text=soundData.getText();
			}else {
				MapTxt map = this.getContentMap();
				if (map != null) {
					text="位置: "+map.text;
				}else {
					MsgAttach m = this.getAttach();
					if (m != null) {
						text="附件: "+m.name;
					}else {
						if (this.isPic()) {
							text="图片";
						}else if(this.isUrl()){
							text="链接";
						}else {
							text=content;
						}
					}
				}
			}
			return text;
		}

		public boolean isUrl() {
			return type == typeURL;
		}

		public long getSmt() {
			return smt;
		}

		public int getType() {
			return type;
		}


		/**
		 * Access to the groupmsg table; each f_ method picks the column that the next condition or
		 * ordering applies to, so calls chain as in DB.msg().f_groupId().eq(zid).
		 */
		public static class MsgResultTable extends DbTable<MsgResult, MsgResultTable> {
			public MsgResultTable(DbSqlite sqlite) {
				super("groupmsg", info, sqlite);
			}

			static TableInfo<MsgResult> info = new TableInfo<>(MsgResult.class);

			public MsgResultTable f_msgID() {
				setFieldCur("msg_id");
				return this;
			}

			public MsgResultTable f_p_mid() {
				setFieldCur("_id");
				return this;
			}

			public MsgResultTable f_smt() {
				setFieldCur("smt");
				return this;
			}

			public MsgResultTable f_groupId() {
				setFieldCur("group_id");
				return this;
			}

			public MsgResultTable f_tid() {
				setFieldCur("tid");
				return this;
			}

			public MsgResultTable f_isTask() {
				setFieldCur("task");
				return this;
			}

			public MsgResultTable f_isMemo() {
				setFieldCur("conclusion");
				return this;
			}

			public MsgResultTable f_smt_mid() {
				setFieldCur("smt,msg_id");
				return this;
			}

			public MsgResultTable f_approve() {
				setFieldCur("approve");
				return this;
			}


			@Override
			protected MsgResult getObj(Cursor cursor) throws Exception {
				// soundData is not stored (DbIgnore), so for sound messages it is rebuilt from
				// content each time a row is read, as msgListProc does for replies.
				MsgResult res = super.getObj(cursor);
				if (res.type == MsgResult.typeTEXT_SOUND) {
					res.soundData = Sys.convertToObject(res.content, SoundDataServer.class);
				}
				return res;
			}
		}
	}



	/**
	 * Replaces msgList with a new list built from the reply map; its order follows HashMap
	 * iteration, not send time.
	 */
	void msgListProc(List<MsgResult> delList) {
		ArrayList<MsgResult> al=new ArrayList<MsgList.MsgResult>();
		this.msgList=al;
		if (this.list != null) {
			for (Map.Entry<String, MsgData> ent : this.list.entrySet()) {
				MsgData gd = ent.getValue();
				// When local messages were sent, an nc == 1 entry takes the local copy whose msgId
				// equals the map key.
				if (delList != null && gd.nc == 1) {
					gd.data = MsgResult.getById(delList, ent.getKey());
				}
				if (gd.data.type == MsgResult.typeTEXT_SOUND) {
					gd.data.soundData = Sys.convertToObject(gd.data.content, SoundDataServer.class);
				}
				al.add(gd.data);
			}
		}
	}

	/**
	 * up selects how rows are replaced: 0 deletes all of the group's messages that have an id
	 * before inserting the reply, while other values delete only rows whose ids appear in the
	 * reply.
	 */
	public void procRes(String gid,int up,List<MsgResult> delList) throws Exception {
		this.msgListProc(delList);
		if (this.group != null) {
			try {
				ChatGroup cg = DB.chatGroup().f_zid().eq(this.group.zid).getFirst();
				if (cg != null) {
					cg.task_cnt = this.task_cnt;
					cg.memo_cnt = this.memo_cnt;
					cg.task_unread = this.task_unread;
					cg.memo_unread = this.memo_unread;
					// Only when up == 2 is the group's lmsgst moved to the largest smt in the
					// reply; for example smt 100, 300 and 200 give 300.
					if (msgList!=null&&msgList.size()>0&&up == 2) {
						long maxSmt = msgList.get(0).smt;
						for (MsgResult m : msgList) {
							if (m.smt > maxSmt) maxSmt = m.smt;
						}
						cg.lmsgst=maxSmt;
					}
					DB.chatGroup().update(cg);
				} else {
					DB.chatGroup().insert(this.group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (up==0) {
			DB.msg().f_groupId().eq(gid).and().f_msgID().notEq("").delete(false).insertAsync(msgList);
		}else {
			// The list starts with '0' so the IN clause stays valid when msgList is empty; for
			// example ids a and b give '0','a','b'.
			String mids = "'0'";
			for (MsgResult m : this.msgList) {
				// 单引号转义，防止拼接到SQL中出错
				mids += ",'" + String.valueOf(m.msgId).replace("'", "''") + "'";
			}
			DB.msg().f_msgID().in(mids).delete(false).insertAsync(msgList);
		}
		if (this.relate_task != null) {
			TaskListResult.Task.TaskTable tt = DB.task();
			for (Map.Entry<String, TaskListResult.Task> aa : this.relate_task.entrySet()) {
				try {
					try {
						// A related task is inserted only when no stored task has its id, but each
						// one is put in CommunicationActivity.mapTask either way.
						if (tt.f_tid().eq(aa.getValue().taskId).count() == 0)
							tt.insert(aa.getValue());
					} catch (Exception e) {
						Sys.logErr(e);
					}
					CommunicationActivity.mapTask.put(aa.getValue().taskId, aa.getValue());
				} catch (Exception  e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Uses the same request shape as postMsgListToDB, keyed by task id. With up 0 the given
	 * msgList is sent as {"mt":{id:smt,...}} and later passed to msgListProc so nc entries can
	 * reuse it. The reply is only parsed, not written to the database.
	 */
	public static void getTaskMsgList(final List<MsgResult> msgList, String taskId, final int up, String mid,
									  final IDataRes<MsgList> onSuccess, final IDataRes<MsgList> onFail){
		String res = "";
		if (up == 0 && msgList != null) {
			try {
				JSONObject ids = new JSONObject();
				for (MsgResult cg : msgList) {
					ids.put(cg.msgId, cg.smt);
				}
				JSONObject mt = new JSONObject();
				mt.put("mt", ids);
				res += mt.toString();
			} catch (Exception e) { Var.log(e); }
		}
		HttpConnection.getPost(MsgList.class, "eamsg.msg.listbytaskid", res, new Pair[] {
				Sys.pair("sid", Var.getSP().getSessionId()),
				Sys.pair("taskid", taskId),
				Sys.pair("up", up + ""),//0 增列表量,1 取头量,2取尾量)
				Sys.pair("upid", mid + "")
		}, true, new IDataRes<MsgList>() {
			@Override
			public void run(MsgList data, HttpRequestResult http) throws Exception {
				try {
					data.msgListProc(msgList);
				} finally {
					// Running in finally means onSuccess is called even when parsing throws.
					if (onSuccess != null) {
						onSuccess.run(data, http);
					}
				}
			}
		}, onFail);
	}
	/**
	 * up 0 sends the group's first 50 stored ids in descending msg_id order as the known set. up 1
	 * and 2 send the lowest or highest stored msg_id as upid. Any other value sends neither.
	 */
	public static void postMsgListToDB(final String zid,final int up,final IDataRes<MsgList> onSuccess, final IDataRes<MsgList> onFail) {
		String upst = "";
		final List<MsgList.MsgResult> delList;
		if (up == 0) {
			delList = DB.msg().f_groupId().eq(zid).and().f_msgID().notEq("").f_msgID().orderDesc().limit(50).get();
		} else if (up == 1) {
			MsgList.MsgResult res = DB.msg().f_groupId().eq(zid).and().f_msgID().notEq("").f_msgID().order().limit(1).getFirst();
			if (res!=null) {
				upst=res.msgId;
			}
			delList=null;
		} else if (up == 2) {
			MsgList.MsgResult res = DB.msg().f_groupId().eq(zid).and().f_msgID().notEq("").f_msgID().orderDesc().limit(1).getFirst();
			if (res!=null) {
				upst=res.msgId;
			}
			delList=null;
		}else {
			delList=null;
		}
		String res = "";
		if (delList != null) {
			try {
				JSONObject ids = new JSONObject();
				for (MsgList.MsgResult cg : delList) {
					ids.put(cg.msgId, cg.smt);
				}
				JSONObject mt = new JSONObject();
				mt.put("mt", ids);
				res += mt.toString();
			} catch (Exception e) { Var.log(e); }
		}
		HttpConnection.getPost(MsgList.class, "eamsg.msg.list", res, new Pair[] {
				Sys.pair("sid", Var.getSP().getSessionId()),
				Sys.pair("zid", zid),
				Sys.pair("up", up + ""),//0 增列表量,1 取头量,2取尾量)
				Sys.pair("upid", upst + "")
		}, true, new IDataRes<MsgList>() {
			@Override
			public void run(MsgList data, HttpRequestResult http) throws Exception {
				try {
					// delList is passed on so that nc entries can reuse the local rows.
					data.procRes(zid, up, delList);
				} finally {
					if (onSuccess != null) {
						onSuccess.run(data, http);
					}
				}
			}
		}, onFail);
	}
}
