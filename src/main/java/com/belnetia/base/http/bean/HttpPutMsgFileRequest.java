/*
 * Uploads a message attachment. Upload builds the request with the path, progress callback and
 * orientation, and attaches a handler that turns the reply into a SendMsgFileResult for res or
 * calls fail. It then starts the request through HttpRequestFace with a fresh token. The request
 * sends the session id as sid, names the file "at", and adds an exif orientation to the JSON body
 * only when the orientation is nonzero.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.df.global.Func1;
import com.df.global.Http;
import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.Iface.IUploadListener;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.bean.SendMsgFileResult;
import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpPutMsgFileRequest extends HttpPutFileRequestBase {

	/**
	 * Null means progress is not reported; Upload sets it before the request starts.
	 */
	Http.Prog mProg = null;
	/**
	 * Zero means no orientation, and getJson then falls back to the base class, which returns
	 * null.
	 */
	int mOrientation = 0;
	public String mContentType = "application/octet-stream";
	private String mPath;

	public HttpPutMsgFileRequest(Context context, String path) {
		super(context);
		mPath = path;
	}

	@Override
	public IUploadListener getUploadListener() {
		// Builds a new listener on each call; only transferred does any work, passing bytes sent
		// and the total to mProg.
		return new IUploadListener() {
			@Override
			public void transferred(long num, long totel) {
				if (mProg != null) {
					mProg.run(num, totel);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void waitServerResponse() {
			}

			@Override
			public void onCalcel() {
			}
		};
	}

	public static void Upload(final Context cont, String path, int Orientation,
			final Func1<SendMsgFileResult> res,
			final Func1<SendMsgFileResult> fail, Http.Prog prog) {
		final HttpPutMsgFileRequest request = new HttpPutMsgFileRequest(cont,
				path);
		// Both fields are set before startRequestHttp, so they are in place before the request is
		// started.
		request.mProg = prog;
		request.mOrientation = Orientation;

		request.setHandler(new HttpHandler(cont) {

			@Override
			public void onHttpSuccess(HttpRequestResult result, int what) {
				Var.log("HttpPutMsgFileRequest Success", result.getResultMsg());

				// A response that does not parse goes to fail with null. A missing res ends here
				// with no callback at all.
				SendMsgFileResult data = Sys.convertToObject(
						result.getResultMsg(), SendMsgFileResult.class);
				if (data == null) {
					if (fail != null) {
						fail.run(null);
					}
					return;
				}
				if (res == null) {
					return;
				}
				try {
					// An exception thrown by res is logged and not passed on, and fail is not
					// called in that case.
					res.run(data);
				} catch (Exception e) {
					Var.log(e);
				}
			}

			@Override
			public void onHttpFail(HttpRequestResult result) {
				Var.log("HttpPutMsgFile Http Fail", result.getResultMsg());

				// The HttpHandler default handling runs first, then fail gets null, so on failure
				// the caller never receives a result object.
				super.onHttpFail(result);

				if (fail != null) {
					fail.run(null);
				}
			}

			@Override
			public void onRequestFail(HttpRequestResult result) {
				Var.log("HttpPutMsgFile Reques Fail", result.getResultMsg());

				super.onRequestFail(result);

				if (fail != null) {
					fail.run(null);
				}
			}

		});
		HttpRequestFace http = HttpRequestFace.getInstence(cont);
		// Each upload takes its own token from the shared HttpRequestFace instance.
		int token = http.getNextToken();

		http.startRequestHttp(token, request);
	}

	@Override
	public String getKey() {
		return "attfile.default.upload";
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("sid", SPUtility.getSessionId());

		return map;
	}

	@Override
	public boolean isNeedLogin() {
		return true;
	}

	@Override
	public String getFilePath() {
		return mPath;
	}

	@Override
	public String getFileName() {
		return "at";
	}

	@Override
	public String getContentType() {
		return mContentType;
	}

	@Override
	public int getHandlerWhatValue() {
		return 3005;
	}

	@Override
	public String getJson() {
		String json;
		if (mOrientation == 0) {
			json = super.getJson();
		} else {
			try {
				JSONObject jo = new JSONObject();
				JSONObject exif = new JSONObject();
				exif.put("Orientation", mOrientation);
				jo.put("exif", exif);
				// For example, an orientation of 6 gives {"exif":{"Orientation":6}}.
				json = jo.toString();
			} catch (Exception e) {
				Sys.logErr(e);
				// If building the JSON throws, the error is logged and an empty string is returned
				// instead of null.
				return "";
			}
		}
		return json;
	}
}
