/*
 * Holds a cloud link message and turns it into a URL and an icon. Without an AppStrcodeKey, getUrl
 * returns the stored URL; with one, it builds a request from the uid of Var.getUser(), the decoded
 * URL and a timestamp, encodes it with the key and appends the result to ApiUrl. setImage and
 * setImage2 pick an icon from dt.
 */
package com.belnetia.teamin.json.bean;

import android.widget.ImageView;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.NetworkUtils;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MsgUrlData{
	public String dt;
	public String text;
	
	String web_url;
	String AppStrcodeKey = "";
	String ApiUrl = "";
	
	public MsgUrlData(String url, String t, String type, String KEY, String API){
		web_url  = url;
		text  = t;
		dt = type;
		AppStrcodeKey = KEY;
		ApiUrl = API;
	}
	
	public String getUrl(){
		
		// Sys.isEmpty on the key decides between the plain URL and the encoded API URL.
		if(Sys.isEmpty(AppStrcodeKey)) {
			return web_url;
		}else{
			try {
				Map<String, String> params = new HashMap<String, String>();
					params.put("uid", Var.getUser().uid);
					// The stored URL is URL-decoded as UTF-8 before encoding, so "a%20b" is sent
					// as "a b".
					params.put("url", URLDecoder.decode(web_url,"UTF-8"));
					params.put("st", Sys.getUNIXtime() + "");
					
					// getActionContent turns the parameter map into request content and strcode
					// encodes it with AppStrcodeKey; the result is appended to ApiUrl.
					String apiURL = NetworkUtils.strcode(HttpConnection.getActionContent(params), AppStrcodeKey);
					
					String cloudUrl = ApiUrl + apiURL;
					Var.log("云消息url:", cloudUrl);
					return  cloudUrl;
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	public String getDt() {
		return dt;
	}

	public String getText() {
		return text;
	}
	
	public void setImage(ImageView image_cloud){
		String tag_cloud = dt;
		// dt must be non-null; product, project, opport, contract, customer and contact each have
		// an icon, and any other value shows icon_cloud.
		if (tag_cloud.equals("product")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_cp);

		} else if (tag_cloud.equals("project")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_xm);

		} else if (tag_cloud.equals("opport")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_jh);

		} else if (tag_cloud.equals("contract")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_dd);

		} else if (tag_cloud.equals("customer")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_kh);

		} else if (tag_cloud.equals("contact")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_lxr);

		} else {
			image_cloud.setImageResource(R.drawable.icon_cloud);
		}
	}

	public void setImage2(ImageView image_cloud) {
		String tag_cloud = dt;
		// Same mapping as setImage but with the _s icon variants; unmatched values still fall back
		// to the plain icon_cloud.
		if (tag_cloud.equals("product")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_cp_s);

		} else if (tag_cloud.equals("project")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_xm_s);

		} else if (tag_cloud.equals("opport")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_jh_s);

		} else if (tag_cloud.equals("contract")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_dd_s);

		} else if (tag_cloud.equals("customer")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_kh_s);

		} else if (tag_cloud.equals("contact")) {
			image_cloud.setImageResource(R.drawable.cloud_icon_lxr_s);

		} else {
			image_cloud.setImageResource(R.drawable.icon_cloud);
		}

	}
	
	/**
	 * Holds a URL, text and dt set once by its constructor.
	 */
	private class UrlItem{
		public String text;
		public String dt;
		public String web_url;
		public UrlItem(String url, String text, String dt){
			web_url  = url;
			this.text  = text;
			this.dt = dt;
		}
	}

}
