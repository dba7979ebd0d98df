/*
 * Session-authenticated POST request that serializes an AddPersonData bean as its JSON body, with
 * the session id and group id as its only parameters.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AddPersonData;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpAddPersonRequest extends HttpPostJsonRequestBase
{
    private String mGroupId;
    private AddPersonData mData;

    public HttpAddPersonRequest(Context c, String groupId, AddPersonData data)
    {
        super(c);

        mGroupId = groupId;
        mData = data;
    }

    @Override
    public String getKey()
    {
        return "team.group.addperson";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // The session id is read from SPUtility when the parameters are built, not captured in the
        // constructor.
        params.put("sid", SPUtility.getSessionId());
        params.put("zid", mGroupId);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3002;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        // Serialized on each call, so changes made to the bean after construction show up in the
        // body.
        return JsonHelper.convertObjToJson(mData);
    }
}
