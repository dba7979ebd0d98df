/*
 * Session-authenticated POST request carrying only parameters: session id, zid and task id. It
 * overrides neither the JSON body nor the handler value, so both come from the base class.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpCloseTaskRequest extends HttpPostJsonRequestBase
{

    private String zid;
    private String taskId;

    public HttpCloseTaskRequest(Context c, String zid, String taskId)
    {
        super(c);
        this.zid = zid;
        this.taskId = taskId;
    }

    @Override
    public String getKey()
    {
        return "team.todo.finish";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Fetched at build time, so a session renewed after construction is still used.
        params.put("sid", SPUtility.getSessionId());
        params.put("zid", zid);
        params.put("tid", taskId);

        return params;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }
}
