/*
 * Syncs a group's memos between the server and the local conclusion table, and sends memo add,
 * remove and cancel requests whose success handlers mirror the change locally. postTaskListToDB
 * reads cached memos, tells the server which ones it holds, and rebuilds the full list from the
 * reply by reusing cached memos the server marks as unchanged. It then writes that list back
 * through the table helper. Memo is both the Gson shape of a memo and the row type of MemoTable,
 * and decodes its text as a url, map, picture, attachment or sound payload depending on type.
 */
package com.belnetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.data.db.DbAutoincrement;
import com.data.db.DbFieldStr;
import com.data.db.DbIgnore;
import com.data.db.DbIndex;
import com.data.db.DbJSON;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.DbUnique;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.bean.TextAnalyzeData;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MsgUrlData;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemoList extends ErrOrOkData {
	/**
	 * One entry of the server list, keyed by memo id: an nc of 1 means data is to be taken from
	 * the cache, and unread is copied onto the memo.
	 */
	public static class MemoData {
		public int nc;
		public MemoList.Memo data;
		public int unread;
	}

	@SerializedName("list")
	public HashMap<String, MemoData> list;

	/**
	 * Filled only inside postTaskListToDB's success handler, in the server map's iteration order.
	 */
	@FieldIgnore
	public ArrayList<Memo> reminderList;

	public ArrayList<Memo> getReminderList() {
		return reminderList;
	}

	/**
	 * With up 0, this refreshes the newest page of a group: it reports up to 50 cached memos and,
	 * on success, replaces all the group's rows with the reply. With any other up, it sends the
	 * lowest cached cls_id as upid, sends no body, and only inserts what comes back.
	 */
	public static void postTaskListToDB(final String zid, final int up, final IDataRes<MemoList> success, final IDataRes<MemoList> fail) {

		List<MemoList.Memo> cachedList = null;
		String upid = "";
		if (up == 0) {
			// These are the newest 50 by cls_id descending, the set the server can mark as
			// unchanged.
			MemoList.Memo.MemoTable t = DB.memo().f_groupId().eq(zid).f_cid().orderDesc()
					.limit(50);
			cachedList = t.get();
		} else {
			// This is the lowest cls_id of the group; upid stays empty when the group has no rows.
			MemoList.Memo t = DB.memo().f_groupId().eq(zid).f_cid().order().limit(1).getFirst();
			if (t != null)
				upid = t.cid;
		}

		// send the cached ids with their modification times
		String res = "";
		// The body looks like {"mt":{"a1":1700,"b2":1800}} for cached memos a1 and b2; a JSON
		// error is logged and the body stays empty.
		if (cachedList != null) {
			try {
				JSONObject japp = new JSONObject();
				for (Memo m : cachedList) {
					japp.put(m.cid, m.smt);
				}
				JSONObject j = new JSONObject();
				j.put("mt", japp);
				res += j.toString();
			} catch (Exception e) {
				Var.log(e);
			}
		}

		// A final copy so the anonymous handler can read the cached list.
		final List<MemoList.Memo> cachedList2 = cachedList;
		HttpConnection.getPost(MemoList.class, "team.memo.list", res,
				new Pair[] { Sys.pair("sid", Var.getSP().getSessionId()), Sys.pair("zid", zid),
						Sys.pair("up", "" + up), Sys.pair("upid", "" + upid) }, true, new IDataRes<MemoList>() {
					@Override
					public void run(MemoList memoList, HttpRequestResult httpRequestResult) throws Exception {
						try {
							ArrayList<MemoList.Memo> tmpList = new ArrayList<Memo>();
							memoList.reminderList = tmpList;
							if (memoList.list != null) {
								for (Map.Entry<String, MemoData> ent : memoList.list.entrySet()) {
									MemoList.MemoData count = ent.getValue();
									// nc == 1: unchanged, take the cached entry
									if (count.nc == 1) {
										// This needs the cached list, which exists only when up is
										// 0; getById returns null when the id is not cached.
										count.data = MemoList.Memo.getById(cachedList2, ent.getKey());
									}
									count.data.unread = count.unread;
									tmpList.add(count.data);
								}
							}
							// Deleting before the insert turns the first page into a full
							// replacement of the group's rows, while paging requests keep existing
							// rows.
							if (up == 0)
								DB.memo().f_groupId().eq(zid).delete(false);
							DB.memo().insertAsync(memoList.reminderList);
						} finally {
							// This sits in finally so the caller's success handler runs even if
							// rebuilding or storing the list throws.
							if (success != null)
								success.run(memoList, httpRequestResult);
						}
					}
				}, fail);
	}
	

	/**
	 * Removes a message from memos by posting flag "0" to the same endpoint addMemo uses, without
	 * touching local data.
	 */
	public static void del(String zid, String mid, final IDataRes<ErrOrOkData> resSuccess, final IDataRes<ErrOrOkData> resFail) {
		HttpConnection.getPost(ErrOrOkData.class,
				"eamsg.msg.memo",
				"",
				new Pair[] { Sys.pair("sid", Var.getUser().sid), Sys.pair("zid", zid),
						Sys.pair("mid", mid), Sys.pair("flag", "0") }, true, resSuccess, resFail);
	}
	
	/**
	 * Posts the memo id with a cancel value; both updateDel methods pass their del argument here.
	 */
	public static void cancel(String mid, final int cancel, final IDataRes<ErrOrOkData> resSuccess, final IDataRes<ErrOrOkData> resFail) {
		HttpConnection.getPost(ErrOrOkData.class,
				"team.memo.cancel",
				"",
				new Pair[] { Sys.pair("sid", Var.getUser().sid), Sys.pair("memoid", mid),
						Sys.pair("cancel", "" + cancel) }, true, resSuccess, resFail);
	}

	/**
	 * Adds (isAdd true, flag "1") or removes a message's memo mark on the server. On success it
	 * updates the in-memory message and its row in the message table, shows a short message, then
	 * calls resSuccess. A failure goes straight to resFail and changes nothing locally.
	 */
	public static void addMemo(final MsgList.MsgResult m, final boolean isAdd, final IDataRes<ErrOrOkData> resSuccess,
			final IDataRes<ErrOrOkData> resFail) {
		HttpConnection.getPost(ErrOrOkData.class,
				"eamsg.msg.memo",
				"",
				new Pair[] { Sys.pair("sid", Var.getUser().sid), Sys.pair("zid", m.groupId),
						Sys.pair("mid", m.msgId),
						Sys.pair("flag", isAdd ? "1" : "0") }, true, new IDataRes<ErrOrOkData>() {

					@Override
					public void run(ErrOrOkData data, HttpRequestResult httpRequestResult) throws Exception {
						m.isMemo = isAdd ? 1 : 0;
						// A failed local write is swallowed so the message and resSuccess still
						// run.
						try {
							MsgList.MsgResult.MsgResultTable t = DB.msg().f_msgID().eq(m.msgId).f_isMemo().set(isAdd ? 1 : 0);
							t.update();
						} catch (Exception e) {
						}
						Sys.msg(isAdd ? "添加成功" : "取消成功");
						if (resSuccess != null)
							resSuccess.run(data, httpRequestResult);
					}
				}, resFail);
	}

	/**
	 * Sets the down column on every conclusion row of the group.
	 */
	public static void updateDown(String g_id, int down) {
		ContentValues c = new ContentValues();
		c.put("down", down);
		Sys.appContext.getContentResolver().update(AppContentProvider.CONCLUSION_URI, c, "group_id=?", new String[] { g_id });
	}

	/**
	 * Deletes one conclusion row by its local _id and clears the conclusion flag on the message
	 * row with msgID, so both tables stay in step.
	 */
	public static void dbDel(String id, String msgID) {
		Sys.appContext.getContentResolver().delete(AppContentProvider.CONCLUSION_URI, "_id=?", new String[] { id });
		ContentValues c = new ContentValues();
		c.put("conclusion", 0);
		Sys.appContext.getContentResolver().update(AppContentProvider.MSG_URI, c, "msg_id=?", new String[] { msgID });
	}

	/**
	 * Shows a loading indicator and asks the server to cancel or restore the memo. On success it
	 * writes del into the cancel column, the memo object and the list view; a failure only stops
	 * the indicator. The in-memory memo and list are updated even when the database write fails.
	 */
	public static void updateDel(final Memo memo, final int del, final Context context, final ListViewEx<Memo> list) {
		Var.loadStart(context);
		cancel(memo.cid, del, new IDataRes<ErrOrOkData>() {
			@Override
			public void run(ErrOrOkData data, HttpRequestResult httpRequestResult) throws Exception {
				Var.loadStop(context);
				try {
					Memo.MemoTable table = DB.memo().f_cid().eq(memo.cid).f_cancel().set(del);
					table.update();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				memo.cancel = del;
				list.update();
			}
		}, new IDataRes<ErrOrOkData>() {
			@Override
			public void run(ErrOrOkData data, HttpRequestResult httpRequestResult) throws Exception {
				Var.loadStop(context);
			}
		});
	}

	/**
	 * As above without a screen to update: the local row follows once the server accepts.
	 */
	public static void updateDel(final String cid, final int del) {
		// No failure handler is given, so a rejected request changes nothing locally.
		cancel(cid, del, new IDataRes<ErrOrOkData>() {
			@Override
			public void run(ErrOrOkData data, HttpRequestResult httpRequestResult) throws Exception {
				DB.memo().f_cid().eq(cid).f_cancel().set(del).update();
			}
		}, null);
	}

	public static class Memo {
		@DbAutoincrement
		@DbPrimary
		@DbFieldStr("_id")
		public Integer p_rid;

		@DbFieldStr("msg_id")
		@DbIndex
		@SerializedName("mid")
		public String msgId;

		@SerializedName("ty")
		protected int type;

		/**
		 * The server id, unique in the table and the key used by getById, the sync map and cancel
		 * updates.
		 */
		@SerializedName("_id")
		@DbUnique
		@DbFieldStr("cls_id")
		public String cid;

		@SerializedName("gid")
		protected String comId;

		public String aid = "";

		@DbFieldStr("bt")
		@SerializedName("txt")
		protected String text = "";

		@SerializedName("zid")
		@DbFieldStr("group_id")
		public String groupId;
		@SerializedName("down")
		public int down = 0;
		@SerializedName("own")
		@DbFieldStr("own")
		public String own;
		/**
		 * The modification time sent back in the mt body so the server can report unchanged memos.
		 */
		@DbFieldStr("smt")
		@SerializedName("smt")
		public long smt;

		@DbJSON
		@SerializedName("ana")
		protected TextAnalyzeData textAna;

		/**
		 * Filled from text by MemoTable.getObj for type 2 rows; when it is present, getText
		 * returns its text.
		 */
		@DbIgnore
		@FieldIgnore
		public SoundDataServer soundData;

		/**
		 * Copied from MemoData.unread during sync.
		 */
		@FieldIgnore
		public int unread = 0;

		public String getText() {
			String res = text;
			if (soundData != null)
				res = soundData.getText();
			return res;
		}

		@FieldIgnore
		public int del;

		@FieldIgnore
		public String local_msg_id = "";

		@FieldIgnore
		public long local_time = 0;




		/**
		 * Type codes are 3 url, 5 map, 1 picture, 6 attachment and 2 sound; each getter parses
		 * text as JSON for its own type and returns null for the others.
		 */
		public MsgUrlData getContentUrl() {
			if (type == 3) {
				MsgUrlData data = Sys.convertToObject(text, MsgUrlData.class);
				return data;
			} else
				return null;
		}

		public MapTxt getContentMap() {
			if (type == 5) {
				MapTxt map = Sys.convertToObject(text, MapTxt.class);
				return map;
			} else
				return null;
		}

		/**
		 * For type 1 this never returns null: a parse failure gives an empty MsgPic, and an empty
		 * pic_id is filled from aid.
		 */
		public MsgPic getContentPic() {
			MsgPic pic = null;
			if (type == 1) {
				pic = Sys.convertToObject(text, MsgPic.class);
				if (pic == null) {
					pic = new MsgPic();
				}
				if (Sys.isEmpty(pic.pic_id))
					pic.pic_id = aid;
			}
			return pic;
		}
		
		public MsgAttach getAttach() {
			if (type == 6) {
				MsgAttach attach = Sys.convertToObject(text, MsgAttach.class);
				return attach;
			} else
				return null;
		}

		public SoundDataServer getContentSound() {
			if (type == 2) {
				SoundDataServer sound = Sys.convertToObject(text, SoundDataServer.class);
				return sound;
			} else
				return null;
		}

		/**
		 * For type 2 the text is parsed as sound JSON and its text returned; other types return
		 * text unchanged.
		 */
		public static String getText(String text, int type) {
			if (type == 2)
				return Sys.convertToObject(text, SoundDataServer.class).getText();
			else
				return text;
		}

		/**
		 * A linear search by cid that returns null for a null list or no match; cid must not be
		 * null.
		 */
		public static Memo getById(List<Memo> list, String cid) {
			if (list != null) {
				for (MemoList.Memo m : list) {
					if (cid.equals(m.cid))
						return m;
				}
			}
			return null;
		}
		
		@SerializedName("it")
		public int isTask = 0;
		
		@SerializedName("taskid")
		public String taskid = "";
		
		public int cancel = 0;

		/**
		 * Builds a message view of the memo, always marking it as both a memo and a task whatever
		 * isTask holds.
		 */
		public MsgList.MsgResult convertToMsg() {
			MsgList.MsgResult msg = new MsgList.MsgResult();
			msg.msgId = msgId;
			msg.comId = comId;
			msg.content = text;
			msg.groupId = groupId;
			msg.sender = own;
			msg.textAna = textAna;

			msg.aid = aid;
			msg.type = type;
			msg.smt = smt;
			msg.soundData = soundData;
			msg.isMemo = 1;
			msg.isTask = 1;
			msg.taskid = taskid;
			return msg;
		}

		/**
		 * Query builder over the conclusion table; each f_ method selects the column for the next
		 * chained call and returns this.
		 */
		public static class MemoTable extends DbTable<Memo, MemoTable> {
			static TableInfo<Memo> info = new TableInfo<Memo>(Memo.class);

			public MemoTable(DbSqlite db) {
				super("conclusion", info, db);
			}

			public MemoTable f_p_rid() {
				setFieldCur("p_rid");
				return this;
			}

			public MemoTable f_groupId() {
				setFieldCur("group_id");
				return this;
			}
			
			public MemoTable f_local_time() {
				setFieldCur("local_time");
				return this;
			}

			public MemoTable f_cid() {
				setFieldCur("cls_id");
				return this;
			}
			
			public MemoTable f_mid() {
				setFieldCur("msg_id");
				return this;
			}

			public MemoTable f_unread() {
				setFieldCur("unread");
				return this;
			}
			
			public MemoTable f_cancel() {
				setFieldCur("cancel");
				return this;
			}

			@Override
			protected Memo getObj(Cursor cursor) throws Exception {
				Memo res = super.getObj(cursor);
				if (res.type == 2) {
					res.soundData = Sys.convertToObject(res.text, SoundDataServer.class);
				}
				return res;
			}
		}

		/**
		 * True only when the cursor is non-null and has at least one message row with this msgId;
		 * the cursor is closed either way.
		 */
		private boolean isMsgExist(Context context) {
			boolean isExist = false;
			Cursor cur = null;
			try {
				String where = "msg_id=?";
				String[] fields = new String[] { "_id" };
				cur = context.getContentResolver().query(AppContentProvider.MSG_URI, fields, where, new String[] { msgId }, null);
				if (cur == null)
					return isExist;
				if (cur.getCount() <= 0)
					return isExist;
			} finally {
				if (cur != null)
					cur.close();
				cur = null;
			}
			return true;
		}

		/**
		 * Applies the same check to the conclusion table, matching on cid.
		 */
		private boolean isRemindExist(Context context) {
			boolean isExist = false;
			Cursor cur = null;
			try {
				String where = "cls_id=?";
				String[] fields = new String[] { "_id" };
				cur = context.getContentResolver().query(AppContentProvider.CONCLUSION_URI, fields, where, new String[] { cid }, null);
				if (cur == null)
					return isExist;
				if (cur.getCount() <= 0)
					return isExist;
			} finally {
				if (cur != null)
					cur.close();
				cur = null;
			}
			return true;
		}
	}


}
