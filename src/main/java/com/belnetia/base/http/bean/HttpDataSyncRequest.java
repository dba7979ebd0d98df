/*
 * Session-authenticated sync request. The constructor turns a timestamp into a date string without
 * dashes. getJson sends that date together with four maps for messages, tasks, memos and groups.
 * Each map comes from its own helper, and as written each helper returns a new empty map, so the
 * body holds the date and four empty objects.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.util.Log;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpDataSyncRequest extends HttpPostJsonRequestBase
{

    private String mDate;

    public HttpDataSyncRequest(Context c, long t)
    {
        super(c);
        // replaceAll strips every dash from the formatted date, so the "date" field carries no
        // separators.
        mDate = AppUtils.formatTimeYYYYMMDD(mContext, t).replaceAll("-", "");
        // Logs the resulting date on every construction, which is useful for checking the stripped
        // format.
        Log.d("HttpDataSyncRequest", "date >>> " + mDate);
    }

    @Override
    public String getKey()
    {
        return "team.data.sync";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SPUtility.getSessionId());
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3019;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        // The maps are built fresh on every call, so repeated getJson calls never share map
        // instances.
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> msgMts = getMsgMTs();
        Map<String, Object> taskMts = getTaskMTs();
        Map<String, Object> memoMts = getMemoMTs();
        Map<String, Object> groupMts = getGroupMTs();
        params.put("date", mDate);
        params.put("msg", msgMts);
        params.put("task", taskMts);
        params.put("memo", memoMts);
        params.put("group", groupMts);
        return JsonHelper.convertObjToJson(params);
    }

    private Map<String, Object> getGroupMTs()
    {
        // A new map on each call; nothing is added before it is returned.
        Map<String, Object> groups = new HashMap<String, Object>();
        //TODO 获取各个群组的MT

        return groups;
    }

    private Map<String, Object> getMemoMTs()
    {
        Map<String, Object> memo = new HashMap<String, Object>();

        return memo;
    }

    private Map<String, Object> getTaskMTs()
    {
        Map<String, Object> task = new HashMap<String, Object>();

        return task;
    }

    private Map<String, Object> getMsgMTs()
    {
        Map<String, Object> msg = new HashMap<String, Object>();

        return msg;
    }
}
