/*
 * Downloads a user's picture ("EgUser.profile.getpic") to the path the caller supplies. The
 * picture is identified by uid, a numeric type and a picture md5, and telephone and password come
 * from Var. The request needs login, reports what value 3022 and uses URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpPicDownlaodRequest extends HttpGetFileRequestBase {
    private String mUid;
    private int mType;
    private String mPicMd5;
    private String mPath;

    public HttpPicDownlaodRequest(Context context, String uid, int type,
            String pic, String path) {
        super(context);
        this.mUid = uid;
        this.mPicMd5 = pic;
        this.mType = type;
        this.mPath = path;
    }

    @Override
    public String getKey() {
        return "EgUser.profile.getpic";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        map.put("uid", this.mUid);
        // The int type is sent as text, so 2 becomes "2".
        map.put("type", "" + this.mType);
        // A null md5 is sent as an empty string, so the pic parameter is always present.
        map.put("pic", this.mPicMd5 == null ? "" : this.mPicMd5);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 3022;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public String getPath() {
        return this.mPath;
    }

    @Override
    public int getUrlType() {
        return 10;
    }
}
