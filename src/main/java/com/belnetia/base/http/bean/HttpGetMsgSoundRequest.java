/*
 * Downloads a message attachment with key "attfile.default.get" and saves it to the path the
 * caller supplies, which getPath returns. The attachment is identified by group id (zid) and
 * attachment id (aid), with an optional type variant. The request needs login and reports what
 * value 3006.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpGetMsgSoundRequest extends HttpGetFileRequestBase
{
    private String mGroupId;
    private String mAttachId;
    private String mPath;
    /**
     * Stays empty unless setMidPic or setSmallPic runs. Call one of them before the params are
     * built, or "type" is sent empty.
     */
    String type = "";

    public HttpGetMsgSoundRequest(Context context, String zid, String aid, String filename)
    {
        super(context);

        mGroupId = zid;
        mAttachId = aid;
        mPath = filename;
    }

    public void setMidPic()
    {
        type = "m";
    }

    public void setSmallPic()
    {
        type = "f";
    }

    @Override
    public String getKey()
    {
        return "attfile.default.get";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", mSp.getSessionId());
        map.put("zid", mGroupId);
        map.put("aid", mAttachId);
        map.put("type", type);
        return map;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3006;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getPath()
    {
        return mPath;
    }
}
