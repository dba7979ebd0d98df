/*
 * Holds a sync response with "task", "memo" and "group" sections, each with a date, a "new" list
 * and a "D" list of ids. save applies the group section and then the task section; each step
 * catches and logs its own exception, so a group failure does not stop the task update.
 */
package com.belnetia.teamin.json.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemoList;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.List;

public class DataSyncResult extends ErrOrOkData {

	@SerializedName("task")
	private Tasks task;
	@SerializedName("memo")
	private Memos memo;
	@SerializedName("group")
	private Groups group;

	public void save(Context ctx) {
		saveGroups(ctx);
		saveTasks(ctx);
	}

	private void saveTasks(Context ctx) {
		if(task != null){
			try {
				// Deletion runs before insertion, so a task listed under both keys is removed and
				// then inserted fresh; if delete throws, the insert is skipped.
				task.delete(ctx);
				DB.task().insert(task.newList);
			} catch (Exception e) {
				Var.log(e);
			}
		}
	}

	private void saveGroups(Context ctx){
		// Only the "new" list is applied here; the group "D" ids are not read.
		if(group == null || group.newList == null) return;
		try {
			ChatGroup.updateList(group.newList);
		} catch (Exception e) {
			Var.log(e);
		}
	}
	
	private class Groups {
		@SerializedName("date")
		public String date;
		@SerializedName("new")
		public List<ChatGroup> newList;
		@SerializedName("D")
		public List<String> dList;
	}
	
	private class Memos {
		@SerializedName("date")
		public String date;
		@SerializedName("new")
		public List<MemoList.Memo> newList;
		@SerializedName("D")
		public List<String> delList;
		
		public void delete(Context ctx){
			if(delList == null || delList.size() == 0) return;
			for(String id : delList){
				// One delete per id, matching rows by cls_id.
				ctx.getContentResolver().delete(AppContentProvider.CONCLUSION_URI, "cls_id=?", new String[]{id});
			}
		}
	}
	
	private class Tasks{
		@SerializedName("date")
		public String date;
		@SerializedName("new")
		public List<TaskListResult.Task> newList;
		@SerializedName("D")
		public List<String> dList;
	
		public void delete(Context ctx) throws Exception{
			if(dList == null || dList.size() == 0) return;
			// The leading "0" gives the list a first element so every id can be appended after a
			// comma; ids ["a","b'c"] give "0,'a','b''c'".
			String ids = "0";
			for(String id : dList){
				// quote each id as an SQL literal, escaping embedded quotes
				ids += ",'" + (id == null ? null : id.replace("'", "''")) + "'";
			}
			DB.task().f_tid().in(ids).delete(false);
		}
	}
}
