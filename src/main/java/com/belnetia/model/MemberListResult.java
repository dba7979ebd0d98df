/*
 * Holds a server reply that lists members to upsert and member ids to remove, and applies it to
 * the local member store through the app content provider. save on the outer object runs each
 * Member's own save, which reads the existing row through the MembTable query builder, then
 * updates or inserts it and may queue a photo download; only after all upserts does it delete the
 * listed ids. Member also sorts display lists by the upper-cased first pinyin of its display name.
 * The outer class sends profile lookup and password reset requests carrying the stored session id
 * and user credentials.
 */
package com.belnetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.data.db.DbAutoincrement;
import com.data.db.DbFieldStr;
import com.data.db.DbIgnore;
import com.data.db.DbPrimary;
import com.data.db.DbSqlite;
import com.data.db.DbTable;
import com.data.db.DbUnique;
import com.data.db.FieldIgnore;
import com.data.db.TableInfo;
import com.df.global.Code;
import com.df.global.Sys;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.bean.HttpPicDownlaodRequest;
import com.belnetia.base.http.handler.IconHandler;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MemberInfoResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.FileManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberListResult extends ErrOrOkData {

	/**
	 * Null when the reply has no "member" object; save then does nothing.
	 */
	@SerializedName("member")
	private MemberInfo memberInfo;

	/**
	 * Under "U" come the members to upsert, under "D" the uids to delete; either list may be
	 * absent and is then skipped.
	 */
	private class MemberInfo {
		@SerializedName("U")
		private List<Member> memberList;

		@SerializedName("D")
		private List<String> delList;

		public List<Member> getMemberList() {
			return memberList;
		}

		public List<String> getDelList() {
			return delList;
		}
	}

	public static class Member {
		/**
		 * Type value for the pseudo member built by newServerMember; isApproveServer tests for it.
		 */
		public static final int typeApprove = -1;
		@DbAutoincrement
		@DbPrimary
		@Expose
		public Integer _id;
		@DbFieldStr("name")
		@SerializedName("memberName")
		private String name = "";

		@SerializedName("memberTel")
		private String tel = "";

		@DbUnique
		@SerializedName("uid")
		private String uid = "";

		@SerializedName("st")
		private String st = "";

		@FieldIgnore
		public String photo_path = "";

		public String nick_name = "";

		@DbFieldStr("role_desc")
		@SerializedName("roleDesc")
		public String roleDesc = "";

		@DbFieldStr("status_desc")
		@SerializedName("statusDesc")
		private String statusDesc = "";

		@DbFieldStr("contact_name")
		@SerializedName("memberContact")
		public String contact = "";

		@DbFieldStr("photo")
		private String pic = "";
		
		@SerializedName("ty")
		public int type;
		
		/**
		 * Filled by sortName and read by the comparator in sort.
		 */
		@DbIgnore
		@FieldIgnore
		public String sortName = "";
		@DbIgnore
		@FieldIgnore
		public String listItemTag = "";
		
		/**
		 * Sorts the list in place by display name initials, keeping a first member whose roleDesc
		 * is "2" pinned at index 0; null or empty lists are left untouched.
		 */
		public static void sortName(List<Member> list){
			if(list != null && list.size() > 0){
				for(Member m : list){
					// The key is the upper-cased first pinyin of getAllName, so a member with no
					// name or contact is keyed on the telephone number.
					m.sortName = Code.getFirstPinYin(m.getAllName()).toUpperCase();
				}
				// a leading member with role "2" stays at the top
				Member master = list.get(0);
				if(master.roleDesc.equals("2"))
					list.remove(0);
				// When the head was removed, only the remaining members are sorted; a head with
				// any other role is sorted along with the rest.
				sort(list);
				if(master.roleDesc.equals("2"))
					list.add(0, master);
			}
		}
		
		/**
		 * Plain String comparison of sortName, so ordering is by UTF-16 code unit, and equal keys
		 * keep their relative order because Collections.sort is stable.
		 */
		static void sort(List<Member> list){
			Collections.sort(list, new Comparator<Member>() {
				@Override
				public int compare(Member lhs, Member rhs) {
					return lhs.sortName.compareTo(rhs.sortName);
				}
				
			});
		}
		
		/**
		 * Upserts this member into the member table keyed by uid. An existing row is updated, and
		 * its photo is downloaded again when the stored photo value differs from pic. A new row is
		 * inserted, and its photo is downloaded with no prior value.
		 */
		public void save(Context context) {
			ContentValues values = new ContentValues();
			values.put("role_desc", roleDesc);
			values.put("status_desc", statusDesc);
			values.put("tel", tel);
			values.put("uid", uid);
			values.put("st", st);
			values.put("name", name);
			values.put("type", type);
			values.put("photo", pic);

			// An empty contact is left out so that an update does not blank a contact name already
			// stored.
			if (contact != null && contact.length() > 0)
				values.put("contact_name", contact);

			// The existing row is read before anything is written, so the comparison below sees
			// the old photo value.
			MembTable t = DB.member().f_uid().eq(uid);
			Member lm = t.getFirst();

			if (lm != null) {
				if (lm.pic == null || !lm.pic.equals(pic)) {
					// This runs before the update below, so it reads the photo value still stored,
					// not the new pic.
					String md5 = getIconMd5(context, uid);
					downloadIcon(context, md5);
				}

				context.getContentResolver().update(AppContentProvider.MEMBER_URI, values, "uid=?", new String[] { uid });
			} else {
				context.getContentResolver().insert(AppContentProvider.MEMBER_URI, values);
				// A fresh row has no earlier photo value to pass.
				downloadIcon(context, null);
			}
		}

		/**
		 * Returns the photo column of the first row with this uid, or null when there is none; the
		 * cursor is closed on every path.
		 */
		public String getIconMd5(Context context, String uid) {
			Cursor cur = null;
			try {
				String where = "uid=?";
				String[] fields = new String[] { "photo" };
				cur = context.getContentResolver().query(AppContentProvider.MEMBER_URI, fields, where, new String[] { uid }, null);
				if (cur != null && cur.moveToFirst()) {
					return cur.getString(0);
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			return null;
		}

		/**
		 * Queues an asynchronous download for this member's uid into the file named by
		 * FileManager.getPhotoFileName, with the result handled by an IconHandler on the main
		 * looper.
		 */
		private void downloadIcon(Context context, String md5) {
			HttpPicDownlaodRequest request = new HttpPicDownlaodRequest(context, uid, 2, md5, FileManager.getPhotoFileName(uid));

			IconHandler iconHandler = new IconHandler(context, context.getMainLooper());
			request.setCookie(uid);
			request.setHandler(iconHandler);

			HttpRequestFace httpRequest = HttpRequestFace.getInstence(context);
			httpRequest.startRequestHttp(httpRequest.getNextToken(), request);
		}

		private boolean isMemberExist(Context context) {
			boolean isExist = false;
			Cursor cur = null;
			try {
				String where = "uid=?";
				String[] fields = new String[] { "_id" };
				cur = context.getContentResolver().query(AppContentProvider.MEMBER_URI, fields, where, new String[] { uid }, null);
				if (cur != null) {
					if (cur.moveToFirst())
						return true;
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			return isExist;
		}

		public String getName() {
			return name;
		}

		public boolean isApproveServer() {
			return type == typeApprove;
		}

		/**
		 * Builds an unsaved member with only a name and type typeApprove, so isApproveServer
		 * returns true for it.
		 */
		public static Member newServerMember(String name) {
			Member m = new Member();
			m.name = name;
			m.type = typeApprove;
			return m;
		}

		/**
		 * Display name fallback: name, else contact, else tel; for example, name "" and contact ""
		 * yields tel.
		 */
		public String getAllName() {
			if (name != null && name.length() > 0)
				return name;
			if (contact != null && contact.length() > 0)
				return contact;
			return tel;
		}

		public String getSt() {
			return st;
		}

		public String getStatusDesc() {
			return statusDesc;
		}

		public String getRoleDesc() {
			return roleDesc;
		}

		public String getTel() {
			return tel;
		}

		public String getUid() {
			return uid;
		}

		/**
		 * Query builder over the "member" table; each f_ method selects the column that the next
		 * chained call, such as eq or set, applies to and returns this for chaining.
		 */
		public static class MembTable extends DbTable<Member, MembTable> {
			static TableInfo<Member> info = new TableInfo<Member>(Member.class);

			public MembTable(DbSqlite db ) {
				super("member", info, db);
			}
			
			public MembTable f_id() {
				setFieldCur("_id");
				return this;
			}
			
			public MembTable f_uid() {
				setFieldCur("uid");
				return this;
			}

			public MembTable f_tel() {
				setFieldCur("tel");
				return this;
			}

			public MembTable f_name() {
				setFieldCur("name");
				return this;
			}

			public MembTable f_nick_name() {
				setFieldCur("nick_name");
				return this;
			}

			public MembTable f_st() {
				setFieldCur("st");
				return this;
			}

			public MembTable f_statusDesc() {
				setFieldCur("status_desc");
				return this;
			}

			public MembTable f_roleDesc() {
				setFieldCur("role_desc");
				return this;
			}

			public MembTable f_pic() {
				setFieldCur("photo");
				return this;
			}
			
			public MembTable f_photo_path() {
				setFieldCur("photo_path");
				return this;
			}

			public MembTable f_contact_name() {
				setFieldCur("contact_name");
				return this;
			}
			
			public MembTable f_desc() {
				setFieldCur("desc");
				return this;
			}
		}
	}

	/**
	 * Upserts run before deletes, so a uid present in both lists ends up removed.
	 */
	public void save(Context context) {
		if (memberInfo != null) {
			update(context);
			delete(context);
		}

	}

	/**
	 * Asks the server for one member's profile, sending the current session id and the logged-in
	 * user's telephone and password; results go to resSuccess or resFail.
	 */
	public static void getInfo(String uid, IDataRes<MemberInfoResult> resSuccess, IDataRes<MemberInfoResult> resFail) {
		Pair[] pairs = new Pair[]{Sys.pair("sid", Var.getSP().getSessionId()),
				Sys.pair("user", Var.getUser().telphone), Sys.pair("pwd", Var.getUser().password),
				Sys.pair("uid", uid) };

		HttpConnection.getPostPermit(MemberInfoResult.class, "EgUser.profile.getinfo", "", pairs, true, resSuccess,
				resFail);

	}
	
	/**
	 * The user field sent is the logged-in user's telephone, while pwd and new_pwd are sent as
	 * given.
	 */
	public static void resetpwd(String user, String pwd, String new_pwd, IDataRes<ErrOrOkData> success, IDataRes<ErrOrOkData> fail) {
		HttpConnection.getPostPermit(ErrOrOkData.class, "EgUser.profile.resetpwd", "",
				new Pair[] { Sys.pair("sid", Var.getSP().getSessionId()), Sys.pair("user", Var.getUser().telphone),Sys.pair("pwd", pwd), 
					Sys.pair("new_pwd", new_pwd) }, true, success, fail);
	}
	
	/**
	 * Counts all rows of the member table with a count(*) projection and reads the value through
	 * Sys.getCursorLong.
	 */
	public static long getMemberNum() {
		Cursor num = Sys.appContext.getContentResolver().query(AppContentProvider.MEMBER_URI, 
				new String[] { "count(*)" }, null, null, null);
		return Sys.getCursorLong(num);
	}

	private void delete(Context context) {
		List<String> delList = memberInfo.getDelList();
		if (delList != null) {
			for (String id : delList) {
				// An id of "0" is skipped and never deleted.
				if (!id.equals("0")) {
					Log.d("debug", ">>> id : " + id);
					context.getContentResolver().delete(AppContentProvider.MEMBER_URI, "uid=?", new String[] { id });
				}
			}
		}
	}

	/**
	 * Members are saved one at a time, each doing its own lookup and write.
	 */
	private void update(Context context) {
		List<Member> memberList = memberInfo.getMemberList();
		if (memberList != null) {
			for (Member member : memberList) {
				member.save(context);
			}
		}
	}
}
