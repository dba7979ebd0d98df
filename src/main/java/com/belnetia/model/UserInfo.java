/*
 * Holds the current user's profile and login state; getAllName picks a display name, and loginOut
 * posts a logout request for the stored session id to "login.default.logout" with an empty body.
 */
package com.belnetia.model;

import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.SPUtility;

/**
 * 用户信息基本类，封装用户基本信息
 */
public class UserInfo {
    public String meon;
    /** 登陆后的sid */
    public String sid = "";
    /** 搜索时显示用 */
    public String peopleId = "";
    public String peopleName = "";
    public String peopleOwer = "";

    public String uid = "";
    /** 电话 */
    public String telphone = "";
    public String name = "";
    public String desc = "";
    /** 联系人名称 */
    public String contactName = "";
    /** 类型 */
    public int type = -1;
    /** 昵称 */
    public String nickName = "";
    public String photoPath = "";
    public String password = "";
    // 是否需要登录
    public boolean isNeedLogin = true;

    /** 任务红点 */
    public int main_task_red = 0;

    /** 获取用户的名称, 从name到nickName到contactName选取 */
    public String getAllName() {
        // Returns the first non-empty of name, nickName and contactName: an empty name with
        // nickName set returns nickName, and an empty string comes back when all three are empty.
        return name != null && name.length() > 0 ? name : nickName != null && nickName.length() > 0 ? nickName : contactName != null && contactName.length() > 0 ? contactName : "";
    }

    /** 退出登录 */
    public static void loginOut(IDataRes<ErrOrOkData> ok, IDataRes<ErrOrOkData> fail) {
        Var.getSP();
        Pair[] pairs = new Pair[] { Sys.pair("sid", SPUtility.getSessionId()) };
        HttpConnection.getPost(ErrOrOkData.class, "login.default.logout", "",
          pairs, false, ok, fail);
    }
}
