/*
 * Session-authenticated POST request that serializes a DelPersonData bean as its JSON body, with
 * the session id and group id as its only parameters.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.DelPersonData;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpDelPersonRequest extends HttpPostJsonRequestBase
{

    private DelPersonData mData;
    private String mGroupId;

    public HttpDelPersonRequest(Context c, String groupId, DelPersonData data)
    {
        super(c);

        mData = data;
        mGroupId = groupId;
    }

    @Override
    public String getKey()
    {
        return "team.group.delperson";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // The session id is read when the parameters are built, not stored at construction.
        params.put("sid", SPUtility.getSessionId());
        params.put("zid", mGroupId);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3001;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        // Serialized on each call, so edits to the bean after construction reach the body.
        return JsonHelper.convertObjToJson(mData);
    }
}
