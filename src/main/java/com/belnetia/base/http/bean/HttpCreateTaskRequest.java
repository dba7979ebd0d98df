package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.TaskData;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpCreateTaskRequest extends HttpPostJsonRequestBase
{
    private TaskData mData;
    private String mGroupId;
    private String mMid;
    private String mFlag;

    public HttpCreateTaskRequest(Context c, TaskData data, String groupId,
                                 String mid, boolean isModify)
    {
        super(c);

        mGroupId = groupId;
        mMid = mid;
        // Parameters are all strings, so the boolean becomes text: true gives "1" and false gives
        // "0".
        mFlag = isModify ? "1" : "0";
        mData = data;
    }

    @Override
    public String getKey()
    {
        return "eamsg.msg.todo";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SPUtility.getSessionId());
        params.put("zid", mGroupId);
        params.put("mid", mMid);
        params.put("flag", mFlag);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3017;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        HashMap<String, TaskData> map = new HashMap<String, TaskData>();
        map.put("todo", mData);
        return JsonHelper.convertObjToJson(map);
    }
}
