/*
 * Changes a member's nickname ("team.group.nickname"). The session id goes in the params, and uid
 * plus nickname go in a JSON body such as {"uid":"u1","nickname":"Tom"}. The request needs login
 * and reports what value 3021.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpNickUpdateRequest extends HttpPostJsonRequestBase
{
    private String mUid;
    private String mNickname;

    public HttpNickUpdateRequest(Context context, String uid, String nickname)
    {
        super(context);

        mUid = uid;
        mNickname = nickname;
    }

    @Override
    public String getKey()
    {
        return "team.group.nickname";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> map = new HashMap<String, String>();
        // sid is the only form param. The target uid and the new name travel only in the getJson
        // body.
        map.put("sid", mSp.getSessionId());
        return map;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3021;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", mUid);
        map.put("nickname", mNickname);

        return JsonHelper.convertObjToJson(map);
    }

}
