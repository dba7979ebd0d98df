/*
 * send builds a request for one group with a NetworkJsonProxy body. It attaches a handler that
 * parses the reply into a SendMsgResult for res or calls fail with null, then starts the request
 * through HttpRequestFace with a new token. The request sends sid and zid as parameters and takes
 * its JSON body from mData.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.bean.NetworkJsonProxy;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpSendMsgRequest extends HttpPostJsonRequestBase {

	public static void send(final Context cont, String GroupId,NetworkJsonProxy data,final Func1<SendMsgResult> res,final Func1<SendMsgResult> fail) {
		final HttpSendMsgRequest request = new HttpSendMsgRequest(cont,GroupId,data	);
		request.setHandler(new HttpHandler(cont) {

			@Override
			public void onHttpSuccess(HttpRequestResult result, int what) {
				SendMsgResult data = Sys.convertToObject(result.getResultMsg(), SendMsgResult.class);
				// A success whose reply does not parse into a SendMsgResult ends here, and neither
				// res nor fail runs.
				if(res==null||data==null){
					return ;
				}
				try{
					res.run(data);
				}catch(Exception e){
					// An exception thrown by res is logged and not passed on.
					Var.log(e);
				}
			}

			@Override
			public void onHttpFail(HttpRequestResult result) {
				// Both HTTP failures and request failures run the HttpHandler default handling
				// first, then call fail with null.
				super.onHttpFail(result);
				
				if(fail!=null){
					fail.run(null);
				}
			}

			@Override
			public void onRequestFail(HttpRequestResult result) {
				super.onRequestFail(result);
				
				if(fail!=null){
					fail.run(null);
				}
			}

		});
		HttpRequestFace http = HttpRequestFace.getInstence(cont);
		int token = http.getNextToken();

		http.startRequestHttp(token, request);
	}
	
	
	/**
	 * Must not be null by the time getJson runs, since getJson calls it.
	 */
	private NetworkJsonProxy mData;
	private String mGroupId;

	public HttpSendMsgRequest(Context context,String GroupId,NetworkJsonProxy data) {
		super(context);
		mGroupId = GroupId;
		mData = data;
	}

	@Override
	public String getKey() {
		return "eamsg.msg.send";
	}

	@Override
	public Map<String, String> getParams() {
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("sid", SPUtility.getSessionId());
		 map.put("zid", mGroupId);
		 return map;
	}
	
	@Override
	public boolean isNeedLogin(){
		return true;
	}


	@Override
	public String getJson() {
		return mData.getJson();
	}
	
	
	@Override
	public int getHandlerWhatValue() {
		return 3003;
	}
	
}
