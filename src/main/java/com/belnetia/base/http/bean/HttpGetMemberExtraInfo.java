/*
 * Builds a JSON POST with key "team.group.userinfo" that needs login and sends every member uid
 * stored on the device. getParams sends only the session id from SPUtility. getJson reads the
 * member table through the content provider and serializes the result as {"uids": [...]}. The
 * reply is tagged with what value 3023.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.database.Cursor;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成员附加信息
 */
public class HttpGetMemberExtraInfo extends HttpPostJsonRequestBase
{
    public HttpGetMemberExtraInfo(Context context)
    {
        super(context);
    }

    @Override
    public String getKey()
    {
        return "team.group.userinfo";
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
        return 3023;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        // When the provider returns no rows, the body is {"uids": []}.
        Map<String, Object> uids = getMts();
        return JsonHelper.convertObjToJson(uids);
    }

    private Map<String, Object> getMts()
    {
        // The list goes into the map before it is filled, so every uid added later appears in the
        // returned map.
        List<String> data = new ArrayList<String>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uids", data);

        Cursor cursor = null;
        try
        {
            // Only the uid column is projected, so index 0 in the loop is that column. There is no
            // selection or sort order.
            cursor = mContext.getContentResolver().query(AppContentProvider.MEMBER_URI, new String[] { "uid" }, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    String uid = cursor.getString(0);
                    data.add(uid);

                    cursor.moveToNext();
                }
            }
        } finally
        {
            // Closing in finally releases the cursor even when reading throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return map;
    }


}
