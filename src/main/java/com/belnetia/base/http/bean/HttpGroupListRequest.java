/*
 * Requests the group list ("team.group.list") and tells the server the "sct" value stored locally
 * for each chat group. getJson reads every chat row through the content provider into a group id →
 * sct map and wraps it as {"mt": {...}}. getParams carries only the session id. The request needs
 * login and replies are tagged with what value 3009.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.database.Cursor;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.HashMap;
import java.util.Map;

public class HttpGroupListRequest extends HttpPostJsonRequestBase
{
    public HttpGroupListRequest(Context context)
    {
        super(context);
    }

    @Override
    public String getKey()
    {
        return "team.group.list";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", mSp.getSessionId());
        return map;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3009;

    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        Map<String, String> map = getMtMap();

        Map<String, Object> mtmap = new HashMap<String, Object>();
        // One chat row with group g1 and sct 1400 produces {"mt":{"g1":"1400"}}.
        mtmap.put("mt", map);

        return JsonHelper.convertObjToJson(mtmap);
    }

    private Map<String, String> getMtMap()
    {
        Map<String, String> map = new HashMap<String, String>();

        Cursor cursor = null;

        try
        {
            // The projection order fixes the indices read below: 0 is group_id and 1 is sct.
            cursor = mContext.getContentResolver().query(AppContentProvider.CHAT_URI, new String[] { "group_id",
                    "sct" }, null, null, null);

            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    String groupId = cursor.getString(0);
                    String maxTime = cursor.getString(1);
                    // If a group id appears twice, HashMap.put keeps the last row's value. An
                    // empty table yields "mt": {}.
                    map.put(groupId, maxTime);

                    cursor.moveToNext();
                }
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return map;
    }

}
