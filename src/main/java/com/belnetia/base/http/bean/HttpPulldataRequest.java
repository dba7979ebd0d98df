/*
 * Pulls cloud messages ("mqtt.pulldata"), sending the session id and the fixed topic "pulldata_bs"
 * as params with no JSON body. The request needs login and reports what value 2017.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉取云端消息
 * 
 */
public class HttpPulldataRequest extends HttpPostJsonRequestBase
{
    public HttpPulldataRequest(Context context)
    {
        super(context);
    }

    @Override
    public String getKey()
    {
        return "mqtt.pulldata";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", mSp.getSessionId());
        // The topic is constant, so every call pulls the same topic.
        map.put("topic", "pulldata_bs");
        return map;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 2017;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        return super.getJson();
    }

}
