/*
 * Refreshes the session after a successful reply. The parsed account data updates the saved user's
 * sid, type and team fields, and the MQTT service is pointed at the returned server info and
 * started. A device login call is then made, and its failure message is shown to the user.
 */
package com.belnetia.base.http.handler;

import android.content.Context;

import com.df.Pack;
import com.df.apis.RespMsg;
import com.df.apis.api;
import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.json.bean.AccountData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UpdateSessionHandler extends HttpHandler {

	public UpdateSessionHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) 
	{
		String msg = result.getResultMsg();
		AccountData ad = Sys.convertToObject(msg, AccountData.class);
		if (ad!=null)
		{
		  Var.getUser().sid = ad.getSid();
		  Var.getUser().type = ad.getType();
	      // peopleId is kept when the reply's gid is empty, while owner and team name are
	      // overwritten either way.
	      if (ad.getGid().length()>0) Var.getUser().peopleId = ad.getGid();
		  Var.getUser().peopleOwer = ad.getOwnerId();
		  Var.getUser().peopleName = ad.getGname();
		  Var.saveUser();
		  MqttService.resetMqttServer(ad.getServerInfo());
		  MqttService.actionStart(Sys.appContext);
		  api.userLogin(Pack.getDeviceID(), 1, false, new Function1<RespMsg<String>, Unit>() {
				@Override
				public Unit invoke(RespMsg<String> res) 
				{
			        if (res.failed()) Sys.msg(res.getMsg());
			        return null;
				}
			});
		}
	}

}
