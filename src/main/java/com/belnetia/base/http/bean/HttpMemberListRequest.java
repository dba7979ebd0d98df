/*
 * Fetches one group's member list ("EgUser.group.member"), sending telephone, password and group
 * id qu as form params. The JSON body tells the server the "st" value of each member uid held
 * locally. getJson builds that body from the member table via getMts and nests it as {"mts":
 * {...}}. The request uses URL type 10, reports what value 3013 and needs login.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.database.Cursor;

import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpMemberListRequest extends HttpPostJsonRequestBase {
    private String mId;

    @Override
    public int getUrlType() {
        return 10;
    }

    public HttpMemberListRequest(Context context, String groupId) {
        super(context);
        this.mId = groupId;
    }

    @Override
    public String getKey() {
        return "EgUser.group.member";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        map.put("qu", this.mId);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 3013;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public String getJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        // getMts returns a map from uid to st, not the list it also fills.
        Map<String, Object> mts = getMts();
        map.put("mts", mts);
        String res = JsonHelper.convertObjToJson(map);
        return res;
    }

    private Map<String, Object> getMts() {
        List<Object> data = new ArrayList<Object>();

        Map<String, Object> map = new HashMap<String, Object>();
        data.add(map);

        Cursor cursor = null;
        try {
            // The projection order sets the indices: 0 is st and 1 is uid.
            cursor = mContext.getContentResolver().query(
                    AppContentProvider.MEMBER_URI, new String[] {
                            "st",
                            "uid" }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // st is read with getLong, so it serializes as a number. For example, uid "u7"
                    // with st 1500 gives {"mts":{"u7":1500}}.
                    long st = cursor.getLong(0);
                    String uid = cursor.getString(1);
                    // A duplicate uid keeps the last row's st. An empty member table gives "mts":
                    // {}.
                    map.put(uid,st);

                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

}
