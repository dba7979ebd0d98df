/*
 * Defines what a queued request must supply to HttpRequestService: its request type for dispatch,
 * the login need and login state that decide whether it is dropped, and the callback Handler and
 * what value used for the reply. It also carries parameters, a cookie, a key and a login request.
 * The int fields are integer codes grouped in a 2000 series and a 3000 series.
 */
package com.belnetia.base.http;

import android.os.Handler;

import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;

import java.util.Map;

/**
 * 请求对象接口，定义了请求对象的实现标准
 */
public interface IHttpRequest
{
    /**
     * Interface fields are implicitly public, static and final, so these are compile-time
     * constants. Every value in both series is distinct, and 2000 to 2019 are consecutive.
     */
    public final int LOGIN_MSG_CODE = 2000;
    public final int REGISTER_MSG_CODE = 2001;
    public final int VERIFY_NUM_MSG_CODE = 2002;
    public final int VERIFY_CODE_MSG_CODE = 2003;
    public final int MSG_CODE_CODE_RESULT = 2004;
    public final int MSG_CODE_CHECK_RESULT = 2005;
    public final int MSG_SAVE = 2006;
    public final int SHORT_LINK_CODE = 2007;
    public final int ORDER_CREATE_CODE = 2008;
    public final int ORDER_CREATE_PIC_CAKE_CODE = 2009;
    public final int ORDER_CREATE_PIC_ORG_CODE = 2010;
    public final int SELLER_INFO_UPLOAD_CODE = 2011;
    public final int CREATE_COUPON_CODE = 2012;
    public final int CUSTOMER_LIST_CODE = 2013;
    public final int CUSTOMER_INFO_CODE = 2014;
    public final int COUPON_LIST_CODE = 2015;
    public final int SELL_COUNT_CODE = 2016;
    public final int MQTT_PULLDATA_CODE = 2017;//PULL DATA
    public final int DELETE_COUPON_CODE = 2018;    //DELETE COUPON
    public final int ORDER_LIST_CODE = 2019;
    
    /**
     * In the 3000 series, 3009 and 3013 are declared further down, and 3004 and 3008 are not
     * assigned.
     */
    public final int CREATE_GROUP_CODE = 3000;
    public final int DEL_PSERSON_CODE = 3001;
    public final int ADD_PSERSON_CODE = 3002;
    public final int SEND_MSG_CODE = 3003;
    public final int MSG_SOUND_FILE_CODE = 3005;
    public final int MSG_GET_SOUND_FILE_CODE = 3006;
    public final int CREATE_REMINDER_CODE = 3007;
    public final int CREATE_PEOPLE_CODE = 3010;
    public final int PEOPLE_CODE = 3011;
    public final int ADD_MEMBER_CODE = 3012;
    public final int DEL_MEMBER_CODE = 3014;
    public final int CONFIRM_MEMBER_CODE = 3015;
    public final int EXIST_PEOPLE_CODE = 3016;//该联系人不存在的协议
    public final int CREATE_TASK_CODE = 3017;
    public final int TASK_LIST_CODE = 3018;
    public final int DATA_SYNC_CODE = 3019;
    public final int USER_INFO_UPLOAD_CODE = 3020;
    public final int NICKNAME_UPDATE_CODE= 3021;
    
    /**获取云附件请求*/
  	public final int PIC_DOWNLOAD_CODE = 3022;
  	public final int MEMBER_EXTRA_INFO_CODE = 3023;
  	public final int MEMBER_SINGLE_INFO_CODE = 3024;
  	public final int GROUP_MSG_BY_DATE_CODE = 3025;
    public final int CLOUD_DATA_CODE = 3026;
  	
    /**查询群列表信息 */
    public final int GROUP_LIST_CODE = 3009;        
    /**查询群成员信息 */
    public final int MEMBER_LIST_CODE = 3013;        
    
    /**
     * 获取Handler
     */
    Handler getCallbackHandler();
    
    /**
     * 获取网络连接数据包的Key
     */
    String getKey();
    
    /**
     * 设置网络连接数据包的URL路径类型
     */
    void setUrlType();
    
    /**
     * 获取URL类型
     */
    int getUrlType();
    
    /**
     * 判断是否需要在登录后发送
     * 如果该接口返回true，而该请求尚未登录，那么该请求会被丢弃
     */
    boolean isNeedLogin();

    /**
     * 对该请求是否已登录
     */
    boolean isHadLogin();
    
    /**
     * 获取登录用请求
     */
    HttpPostJsonRequest getLoginRequest();
    
    /**
     * 更新sid
     */
    boolean updateSid(HttpRequestResult result);
    
    /**
     * 获取Handler的What值
     */
    int getHandlerWhatValue();
    
    /**
     * 获取网络连接的类型
     * @return HTTP_REQUEST_TYPE_POST_JSON: 发送Json格式的请求
     *         HTTP_REQUEST_TYPE_GET_JSON: 获取Json格式请求
     *         HTTP_REQUEST_TYPE_GET_FILE: 获取文件请求
     */
    int getRequestType();
    
    /**
     * 获取请求参数
     */
    Map<String, String> getParams();

    /**
     * 设置cookie
     */
    void setCookie(Object cookie);

    /**
     * 获取cookie
     */
    Object getCookie();
    
    /**
     * HttpRequestService reads the reply target only through getCallbackHandler.
     */
    void setHandler(Handler handler);
}
