/*
 * POST request authenticated by the stored user's phone and password rather than a session, so
 * isNeedLogin is false. Its JSON body holds the given name and a one-item app list.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpCreatePeopleRequest extends HttpPostJsonRequestBase
{
    private String mName;

    public HttpCreatePeopleRequest(Context c, String name)
    {
        super(c);
        this.mName = name;
    }

    @Override
    public String getKey()
    {
        return "EgUser.group.create";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", Var.getUser().telphone);
        params.put("pwd", Var.getUser().password);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3010;
    }

    @Override
    public boolean isNeedLogin()
    {
        return false;
    }

    @Override
    public String getJson()
    {
        // Example: name "Sales" gives a map with app set to a list holding "Teamin" and name set
        // to "Sales"; HashMap fixes no key order.
        Map<String, Object> params = new HashMap<String, Object>();
        List<String> apps = new ArrayList<String>();
        apps.add("Teamin");
        params.put("app", apps);
        params.put("name", mName);

        return JsonHelper.convertObjToJson(params);
    }

    @Override
    public int getUrlType()
    {
        // URL type 10, as in the other credential-based requests here.
        return 10;
    }


}
