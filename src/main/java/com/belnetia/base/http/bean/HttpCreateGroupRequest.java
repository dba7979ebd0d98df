/*
 * Session-authenticated POST request that serializes a GroupData bean as its JSON body and passes
 * only the session id as a parameter.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.GroupData;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpCreateGroupRequest extends HttpPostJsonRequestBase
{

    private GroupData mData;

    public HttpCreateGroupRequest(Context c, GroupData data)
    {
        super(c);

        mData = data;
    }

    @Override
    public String getKey()
    {
        return "team.group.create";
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
        return 3000;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        // Converted on each call; a null bean is passed to JsonHelper unchanged.
        return JsonHelper.convertObjToJson(mData);
    }
}
