/*
 * Posts the session id and group id, and builds the body from the task table read through the
 * content provider. Each row maps its task_id to its smt value, and the whole map goes under "mt".
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.database.Cursor;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

/** 团队-todoList列表 */
public class HttpTaskListRequest extends HttpPostJsonRequestBase{

	private String mGroupId;
	public HttpTaskListRequest(Context context,String gid) {
		super(context);
		mGroupId = gid;
	}

	@Override
	public String getKey() {
		return "team.todo.list";
	}

	@Override
	public Map<String, String> getParams() {
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("sid", SPUtility.getSessionId());
		 // A null group id is sent as an empty string here, while getMts then queries tasks with
		 // no group filter.
		 map.put("zid", mGroupId==null?"":mGroupId);
		 return map;
	}
	
	
	@Override
	public int getHandlerWhatValue() {
		return 3018;
	}

	@Override
	public boolean isNeedLogin() {
		return true;
	}
	
	@Override
	public String getJson() {
		HashMap<String, Object> mts = getMts();
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		// For example, one stored task "t1" with smt "5" gives {"mt":{"t1":"5"}}.
		data.put("mt", mts);
		
		return JsonHelper.convertObjToJson(data);
	}

	private HashMap<String,Object> getMts() {
		HashMap<String,Object> map = new HashMap<String, Object>();
		
		String selection = mGroupId==null?null:"group_id=?";
		String[] selectionArgs = mGroupId==null?null:new String[]{mGroupId};
		
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(AppContentProvider.TASK_URI, 
					new String[]{"task_id","smt"}, selection, selectionArgs, null);
			
			// A null cursor or no matching rows gives an empty mt map.
			if(c==null||!c.moveToFirst()){
				return map;
			}
			
			while(!c.isAfterLast()){
				// If two rows share a task_id, the later row overwrites the earlier one.
				map.put(c.getString(0), c.getString(1));
				c.moveToNext();
			}
			
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
		return map;
	}
	
}
