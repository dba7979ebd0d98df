/*
 * Session-authenticated POST request whose JSON body wraps a list of coupon strings under the key
 * "coupon", with the session id as its only parameter.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.utils.SPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpCouponListRequest extends HttpPostJsonRequestBase
{
    /**
     * Kept by reference, so later edits to the caller's list change the body sent.
     */
    private ArrayList<String> mData;

    public HttpCouponListRequest(Context c, ArrayList<String> coupons)
    {
        super(c);

        // A null list is swapped for an empty one, so the "coupon" entry always holds a list,
        // never null.
        if (coupons == null)
        {
            coupons = new ArrayList<String>();
        }

        mData = coupons;

    }

    @Override
    public String getKey()
    {
        return "bs.inf.coupondown";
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
        return 2015;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {

        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        map.put("coupon", mData);
        return JsonHelper.convertObjToJson(map);
    }
}
