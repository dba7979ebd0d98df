/*
 * Sends requests to configured server URLs over HttpURLConnection and fills a caller-supplied
 * HttpRequestResult with the status code, the body and a retry flag; the request kinds are JSON
 * posts, plain GETs, file downloads and file uploads. Every request carries one "act" query
 * parameter made by getPostAction: a key, timestamp and parameter string, plus an MD5 of any JSON,
 * encoded with NetworkUtils.strcode under a per-URL-type key and appended after "?" to a base URL
 * from HttpConnectionConfig. After a response, isNeedRelogin looks for HTTP 403 or error code
 * "1001001"; for requests that need login, updateSession posts the login request, and its outcome
 * becomes the retry flag. The static getPost helpers wrap this in an anonymous request and
 * handler, queue it through HttpRequestFace and convert the body to the caller's class. mConfig is
 * assigned only in the private constructor, so the static helpers that read it depend on
 * getInstence having run first.
 */
package com.belnetia.base.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.df.global.CHttp;
import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.Http;
import com.df.global.MsgException;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpGetFileRequest;
import com.belnetia.base.http.Iface.HttpGetFilesRequest;
import com.belnetia.base.http.Iface.HttpGetJsonRequest;
import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpPutFileRequest;
import com.belnetia.base.http.Iface.HttpPutFilesRequest;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.Iface.IDownloadListener;
import com.belnetia.base.http.Iface.IUploadListener;
import com.belnetia.base.http.bean.HttpPostJsonRequestBase;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.model.Var;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpConnection implements IHttpConnection {
	private static final String TAG = "HttpConnection";
	private static final boolean DEBUG = true;
	private static final String ENCODE = "UTF-8";
	private static final String CONTENT_JSON = "application/json;charset=utf-8";
	private static final String CONTENT_FILE = "application/octet-stream";
	/**
	 * Canned bodies stored as the result message of file downloads, so callers can parse download
	 * outcomes like any other JSON reply.
	 */
	private static final String OK_RESULT = "{\"ok\":\"1\"}";
	private static final String FAIL_RESULT = "{\"ok\":\"0\"}";

	/**
	 * Milliseconds; these 10-second limits apply to every POST connection built by
	 * getPostHttpConnection.
	 */
	private static final int UPLOAD_READ_TIMEOUT = 1000 * 10;
	private static final int UPLOAD_CONNECT_TIMEOUT = 1000 * 10;

	/**
	 * Milliseconds; these 15-second limits apply to every GET connection built by
	 * getGetHttpConnection.
	 */
	private static final int DOWNLOAD_READ_TIMEOUT = 1000 * 15;
	private static final int DOWNLOAD_CONNECT_TIMEOUT = 1000 * 15;

	/**
	 * Static but set by the constructor; getPostAction, getUrlStr, changeInputStream and downFile
	 * all read it.
	 */
	private static HttpConnectionConfig mConfig;
	private static HttpConnection mInstence = null;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * instances and reassign mConfig twice.
	 */
	public static synchronized HttpConnection getInstence() {
		if (mInstence == null) {
			mInstence = new HttpConnection();
		}
		return mInstence;
	}

	private HttpConnection() {
		mConfig = HttpConnectionConfig.getInstence(CommonApplication
				.getApplication());
	}

	/**
	 * The signed parameters travel in the act query string, while the JSON travels in the form
	 * body as "json=<url-encoded json>"; if encoding throws, the raw JSON is appended instead.
	 */
	@Override
	public void sendPostMessage(HttpPostJsonRequest request,
			HttpRequestResult result) {
		Log.d(TAG, "sendPostMessage+++");
		String json = request.getJson();
		String jsonkey = "json=";
		if (json != null) {
			try {
				jsonkey += URLEncoder.encode(json, ENCODE);
			} catch (Exception e) {
				Sys.logErrNoMsg(e);
				jsonkey += json;
			}
		}
		// The byte count of this body becomes the Content-Length header of the POST.
		final byte[] bData = jsonkey.getBytes();
		OutputStream out = null;
		try {
			// The signing key is looked up by the request's URL type, and the base URL comes from
			// the same type, so both must be configured for that type.
			String action = getPostAction(request.getParams(),
					request.getKey(), json, mConfig.getKey(request.getUrlType()));
			URL url = getUrl(action, request.getUrlType());
			Log.e(TAG, "url : " + url.toString());
			disableConnectionReuseIfNecessary();
			HttpURLConnection conn = getPostHttpConnection(bData.length, url);
			out = conn.getOutputStream();
			out.write(bData, 0, bData.length);
			out.flush();
			// The body is read only on 200; on any other code the result message keeps whatever it
			// held before, and the relogin check below parses that.
			int code = conn.getResponseCode();
			result.setResultCode(code);
			Var.log(TAG, "json=" + json + "\r\npost result code : " + code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				String ret = changeInputStream(in);
				Var.log("response", ret);
				result.setResultMsg(ret);
			}

			// This overload also parses the body into request.cla when set and stores it in
			// result.resObj, which getPost's handler reuses.
			if (isNeedRelogin(request, result.getResultCode(), result,
					request.isNeedLogin())) {
				Log.d(TAG, ">>>>>>>>>> relogin");
				result.setIsNeedRetry(updateSession(request));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.d(TAG, "socket time out --------------------");
			result.setIsNeedRetry(true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "sendPostMessage---");
	}

	/**
	 * Unlike the post, this passes a null signing key, so getPostAction falls back to
	 * mConfig.getKey(), and the URL is the default base URL rather than one chosen by URL type.
	 */
	@Override
	public void sendGetMessage(HttpGetJsonRequest request,
			HttpRequestResult result) {
		Log.d(TAG, "sendGetMessage+++");
		try {
			String action = getGetAction(request.getParams(),
					request.getKey(), null);
			URL url = getUrl(action);
			disableConnectionReuseIfNecessary();
			HttpURLConnection conn = getGetHttpConnection(url);
			int code = conn.getResponseCode();
			Var.log("sendGetMessage", "get result code : " + code);
			result.setResultCode(code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				String ret = changeInputStream(in);
				result.setResultMsg(ret);
			}

			if (isNeedRelogin(result.getResultCode(), result, request.isNeedLogin())) {
				Log.d(TAG, ">>>>>>>>>> relogin");
				result.setIsNeedRetry(updateSession(request));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.d(TAG, "socket time out --------------------");
			result.setIsNeedRetry(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "sendGetMessage---");
	}

	/**
	 * Shows error messages by default.
	 */
	public static void downFile(final HttpGetFileRequest request, final Http.Prog prog, final Func1<String> onSuccess,
			final Func1<String> onFail) {
		downFile(request, prog, onSuccess, onFail, true);
	}

	/**
	 * An existing file counts as already downloaded: onSuccess then runs at once on the calling
	 * thread. Otherwise the download runs via Var.runDown, and both callbacks are posted to the UI
	 * thread.
	 */
	public static void downFile(final HttpGetFileRequest request, final Http.Prog prog, final Func1<String> onSuccess,
			final Func1<String> onFail, final boolean showMsg) {
		final String path = request.getPath();
		if (new File(path).exists()) {
			if (onSuccess != null)
				onSuccess.run(path);
		} else {
			Var.runDown(new RunEx() {
				@Override
				public void runProc() throws Exception {
					try {
						// The file may have appeared between the first check and this background
						// run; in that case the download is skipped and success is still reported.
						if (!new File(path).exists()) {
							String action = getGetAction(request.getParams(), request.getKey(), mConfig.getKey(request.getUrlType()));
							Http.downloadFile(getUrlStr(action, request.getUrlType()), path, prog, true);
						}
						Sys.runOnUi(new RunEx() {
							@Override
							public void runProc() throws Exception {
								if (onSuccess != null)
									onSuccess.run(path);
							}
						});
						// Returning here keeps the failure callback below from running after a
						// success.
						return;
					} catch (MsgException e) {
						// A MsgException's own message is shown, while any other exception gets a
						// generic network message; either way onFail runs afterwards.
						if (showMsg)
							Sys.msg("下载失败:" + e.getMessage());
					} catch (Exception e) {
						if (showMsg)
							Sys.msg("网络异常,下载失败!");
					}
					Sys.runOnUi(new RunEx() {
						@Override
						public void runProc() throws Exception {
							if (onFail != null)
								onFail.run(path);
						}
					});
				}
			});
		}
	}

	/**
	 * An empty or null path throws before anything else. If FileManager cannot create the target
	 * file, the method returns without touching the result.
	 */
	@Override
	public void sendGetFile(HttpGetFileRequest request, HttpRequestResult result) {
		IDownloadListener listener = request.getListener();
		String path = request.getPath();
		if (path == null || path.length() == 0) {
			throw new IllegalArgumentException("file path cannot be empty.");
		}
		File saveFile = FileManager.createNewFileInSDCard(path);
		if (saveFile != null) {
			try {
				String action = getGetAction(request.getParams(), request.getKey(), mConfig.getKey(request.getUrlType()));
				URL url = getUrl(action, request.getUrlType());
				Log.d(TAG, "url : " + url);
				HttpURLConnection conn = getGetHttpConnection(url);
				int code = conn.getResponseCode();
				result.setResultCode(code);

				// The body has not been read yet, so this check rests on the status code and on
				// any message the result already held.
				if (isNeedRelogin(result.getResultCode(), result, request.isNeedLogin())) {
					result.setIsNeedRetry(updateSession(request));
				} else {
					if (HttpURLConnection.HTTP_OK != code) {
						Var.log(TAG, "network result not ok.");
						result.setResultMsg("{\"ok\":\"0\"}");
					} else {
						String contentType = conn.getContentType();
						Var.log(TAG, "content type : " + contentType);
						// The comparison is an exact string match, so a JSON reply goes here only
						// when the server sends exactly this header value. Such a reply is stored
						// as the message instead of being written to the file.
						if (CONTENT_JSON.equals(contentType)) {
							InputStream in = conn.getInputStream();
							result.setResultMsg(changeInputStream(in));
						} else {
							// getContentLength returns -1 when the length is unknown, and the
							// completeness check below is then skipped. Example: total 2048 and
							// 1500 bytes saved gives retry, deleted file and a fail message; total
							// -1 accepts whatever arrived.
							int mTotal = conn.getContentLength();
							Var.log(TAG, "file total size : " + mTotal);
							InputStream in = conn.getInputStream();
							int done = saveDataToLocalFile(in, saveFile, mTotal, listener);
							if (mTotal >= 0 && done != mTotal) {
								result.setIsNeedRetry(true);
								saveFile.delete();
								result.setResultMsg("{\"ok\":\"0\"}");
							} else {
								if (listener != null) {
									listener.onFinish();
								}
								result.setResultMsg(OK_RESULT);
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (SocketTimeoutException e) {
				Var.log(TAG, "socket time out --------------------");
				result.setIsNeedRetry(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendGetFiles(HttpGetFilesRequest request, HttpRequestResult result) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Uploads the file through CHttp.postFile, which writes the HTTP status into retCode[0]. Any
	 * exception is only logged, leaving the result unchanged.
	 */
	@Override
	public void sendPutFile(HttpPutFileRequest request, HttpRequestResult result) {
		try {
			String path = request.getFilePath();
			String action = getPostAction(request.getParams(), request.getKey(), request.getJson(), mConfig.getKey(request.getUrlType()));
			URL url = getUrl(action, request.getUrlType());
			final String mPhotoPath = path;
			String type = "json";
			String jsonData = request.getJson();
			Var.log("post file json", jsonData);
			final int[] retCode = new int[1];
			final IUploadListener listener = request.getUploadListener();
			// The progress callback registered under pid forwards each update to the UI thread as
			// transferred(sendSize - 1, total).
			final long pid = CHttp.addProg(new Func2<Long, Long>() {
				@Override
				public void run(final Long total, final Long sendSize) {
					Sys.runOnUi(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.transferred(sendSize - 1, total);
						}
					});
				}
			});
			if (listener != null)
				listener.onStart();
			String resMsg;
			try {
				resMsg = CHttp.postFile(pid, url.toString(), request.getFileName(), mPhotoPath, type,
						jsonData, retCode);
			} finally {
				// Removing the progress entry in finally detaches the callback even when the
				// upload throws.
				CHttp.removeProg(pid);
			}
			Var.log("post file resMsg", resMsg);
			if (listener != null)
				listener.onFinish();
			result.setResultCode(retCode[0]);
			result.setResultMsg(resMsg);

			if (isNeedRelogin(result.getResultCode(), result,
					request.isNeedLogin())) {
				Log.d(TAG, ">>>>>>>>>> relogin");
				result.setIsNeedRetry(updateSession(request));
			}
		} catch (Exception e) {
			Var.log(e);
		}
	}

	@Override
	public void sendPutFiles(HttpPutFilesRequest request, HttpRequestResult result) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Joins entries as "&key=value" and drops the leading "&", URL-encoding values but not keys;
	 * entries with a null key or value are skipped. Example: {a: "x y"} gives "a=x+y". Returns
	 * null for a null or empty map, and "" when every entry was skipped.
	 */
	public static String getActionContent(Map<String, String> params) {
		String actionContent = null;
		if (params != null && !params.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			Iterator<Map.Entry<String, String>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getKey() != null && entry.getValue() != null) {
					try {
						buffer.append("&").append(entry.getKey()).append("=")
								.append(URLEncoder.encode(entry.getValue(), ENCODE));
					} catch (Exception e) {
						Var.log(e);
					}
				}
			}
			Log.d(TAG, "params : " + buffer.toString());
			int length = buffer.length();
			if (length > 0) {
				actionContent = buffer.toString().substring(1);
			} else {
				actionContent = "";
			}
		} else {
			Log.d(TAG, "request params is null or empty.");
		}
		return actionContent;
	}

	/**
	 * True only when the request needs login and either the status is 403 or the parsed errcode is
	 * "1001001". A body that fails to parse is logged and leaves the code empty.
	 */
	private boolean isNeedRelogin(int resultCode, HttpRequestResult result, boolean isNeedLogin) {
		String msg = result.getResultMsg();
		ErrOrOkData msgObj = null;
		// An "ap" field holding an empty string is rewritten to an empty array before parsing.
		if (msg != null)
			msg = msg.replaceAll("\"ap\":\"\"", "\"ap\":[]");
		try {
			msgObj = JsonHelper.convertToObject(msg, ErrOrOkData.class);
		} catch (Exception e) {
			Var.log(e);
		}
		String code = "";
		if (msgObj!=null)
			code = msgObj.getErrcode();
		Log.d(TAG, ">>>>> code : " + code);
		return (result.getResultCode()==403||"1001001".equals(code)) && isNeedLogin;
	}

	/**
	 * Same test as above, but when request.cla is set the body is parsed into that class, which
	 * must extend ErrOrOkData for the cast. The object is kept in result.resObj.
	 */
	private boolean isNeedRelogin(HttpPostJsonRequest request, int resultCode,
			HttpRequestResult result, boolean isNeedLogin) {
		String msg = result.getResultMsg();
		ErrOrOkData msgObj = null;
		try {
			if (msg != null)
				msg = msg.replaceAll("\"ap\":\"\"", "\"ap\":[]");
			if (request.cla != null) {
				msgObj = (ErrOrOkData) JsonHelper
						.convertToObject(msg, request.cla);
				result.resObj = msgObj;
			}
			else
				msgObj = JsonHelper.convertToObject(msg, ErrOrOkData.class);
		} catch (Exception e) {
			Var.log(e);
		}
		String code = "";
		if (msgObj!=null)
			code = msgObj.getErrcode();
		Log.d(TAG, ">>>>> code : " + code);
		return (result.getResultCode()==403||"1001001".equals(code)) && isNeedLogin;
	}
	/**
	 * Only the MD5 of the JSON goes into the signed string, as "md=<digest>"; the JSON itself is
	 * sent in the POST body.
	 */
	private static String getActionContent(String jsonStr) {
		Log.d(TAG, "Json : " + jsonStr);
		return "md=" + NetworkUtils.getMD5(jsonStr);
	}

	/**
	 * A null or empty actKey throws. Builds "key=<actKey>&st=<seconds>", then "&" plus the encoded
	 * params and "&md=<digest>" when present. The result is encoded with strcode under the given
	 * key, or the default key when null, and prefixed with "act=".
	 */
	private static String getPostAction(Map<String, String> params,
			String actKey, String jsonStr, String key)
			throws UnsupportedEncodingException {
		if (actKey == null || actKey.length() == 0) {
			throw new RuntimeException("request key cannot be empty.");
		}
		StringBuffer actionContentBuffer = new StringBuffer();
		actionContentBuffer.append("key=").append(actKey)
				.append("&st=")
				.append(System.currentTimeMillis() / 1000);
		if (params != null && !params.isEmpty()) {
			actionContentBuffer.append("&").append(getActionContent(params));
		}
		if (jsonStr != null && jsonStr.length() != 0) {
			actionContentBuffer.append("&").append(getActionContent(jsonStr));
		}
		Var.log(TAG, actionContentBuffer.toString());
		String act = NetworkUtils.strcode(actionContentBuffer.toString(),
				key == null ? mConfig.getKey() : key);
		act = "act=" + act;
		// Any newlines in the encoded text are removed so the act value stays on one line in the
		// URL.
		act = act.replaceAll("\n", "");
		return act;
	}

	/**
	 * GET requests are signed the same way as posts, just without a JSON digest.
	 */
	private static String getGetAction(Map<String, String> params, String actKey,
			String key) throws UnsupportedEncodingException {
		return getPostAction(params, actKey, null, key);

	}

	/**
	 * Builds "<base URL for type>?act=...".
	 */
	private URL getUrl(String action, int type) throws MalformedURLException {
		URL url = new URL(mConfig.getUrl(type) + "?" + action);
		return url;
	}

	public static String getUrlStr(String action, int type) throws MalformedURLException {
		return mConfig.getUrl(type) + "?" + action;
	}

	/**
	 * Same as above but with the default base URL.
	 */
	private static String getUrlStr(String action) throws MalformedURLException {
		return mConfig.getUrl() + "?" + action;
	}

	private URL getUrl(String action) throws MalformedURLException {
		URL url = new URL(mConfig.getUrl() + "?" + action);
		return url;
	}

	/**
	 * The system property is process-wide, so it affects every later HttpURLConnection on those
	 * old releases.
	 */
	private static void disableConnectionReuseIfNecessary() {
		// android 2.2 以前关闭连接重用
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * connect() is called here, so the caller only has to open the output stream and write the
	 * body. Redirects are not followed and caches are off.
	 */
	private static HttpURLConnection getPostHttpConnection(int contentLength,
			URL url) throws IOException {
		Proxy proxy = getProxy();
		HttpURLConnection conn = null;
		if (proxy != null) {
			conn = (HttpURLConnection) url.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setConnectTimeout(UPLOAD_CONNECT_TIMEOUT);
		conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
		conn.setInstanceFollowRedirects(false);

		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", ENCODE);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// No Content-Length header is sent for an empty body.
		if (contentLength > 0) {
			conn.setRequestProperty("Content-Length",
					String.valueOf(contentLength));
		}
		conn.connect();
		return conn;
	}

	/**
	 * A proxy is used only when both system properties are set; a port that is not numeric makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private static Proxy getProxy() {
		String h = System.getProperty("http.proxyHost");
		String p = System.getProperty("http.proxyPort");
		if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(p)) {
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(h,
					Integer.valueOf(p).intValue()));
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks, decodes it with the configured charset
	 * and closes the stream. Returns null for a null stream or on an IOException.
	 */
	private static String changeInputStream(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		String result = null;
		if (inputStream != null) {
			try {
				int len = 0;
				while ((len = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, len);
					outputStream.flush();
				}
				result = new String(outputStream.toByteArray(),
						mConfig.getEncode());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "msg : " + result);
		return result;
	}

	/**
	 * The login request must be an HttpPostJsonRequest or the cast throws. It is sent
	 * synchronously with a fresh result, and the requester's updateSid decides the returned value.
	 */
	private boolean updateSession(IHttpRequest requester) {
		HttpPostJsonRequest request = (HttpPostJsonRequest) requester
				.getLoginRequest();
		HttpRequestResult result = new HttpRequestResult();
		sendPostMessage(request, result);
		return requester.updateSid(result);
	}

	/**
	 * No body is written, and connect() runs before the caller asks for the response code.
	 */
	private static HttpURLConnection getGetHttpConnection(URL url)
			throws IOException {
		Proxy proxy = getProxy();

		HttpURLConnection conn = null;
		if (proxy != null) {
			conn = (HttpURLConnection) url.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setConnectTimeout(DOWNLOAD_CONNECT_TIMEOUT);
		conn.setReadTimeout(DOWNLOAD_READ_TIMEOUT);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", ENCODE);
		conn.connect();
		return conn;
	}

	/**
	 * Returns the number of bytes written. Progress is reported only when the total is known and
	 * above zero.
	 */
	private static int saveDataToLocalFile(InputStream in, File file,
			int mTotal, IDownloadListener downListener)
			throws InterruptedIOException, IOException {
		int length = 0;
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			InputStream bin = new BufferedInputStream(in);
			int l = 0;
			byte[] buffer = new byte[1024];
			Thread thread = Thread.currentThread();
			Log.d(TAG, "file name : " + file.getName());
			while (true) {
				if ((l = in.read(buffer)) != -1) {
					// An interrupt found after any read deletes the partial file, calls onCancel
					// when the total is known, and throws InterruptedIOException. Being an
					// IOException, it is caught below and rethrown after a second delete.
					if (thread.isInterrupted()) {
						file.delete();
						if (out != null) {
							out.close();
						}
						bin.close();
						if (downListener != null && mTotal > 0) {
							downListener.onCancel();
						}
						throw new InterruptedIOException();
					}
					length += l;
					out.write(buffer, 0, l);
					if (downListener != null && mTotal > 0) {
						downListener.onProgress(length, mTotal);
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	private static String getBoundry() {
		StringBuffer mBoundry = new StringBuffer();
		for (int i = 1; i < 12; i++) {
			long time = System.currentTimeMillis() + i;
			if (time % 3 == 0) {
				mBoundry.append((char) time % 9);
			} else if (time % 3 == 1) {
				mBoundry.append((char) (65 + time % 26));
			} else {
				mBoundry.append((char) (97 + time % 26));
			}
		}
		return mBoundry.toString();
	}

	/**
	 * Same as getPost, but the request goes to URL type 10.
	 */
	public static <T extends ErrOrOkData> void getPostPermit(final Class<T> clas,
			final String url,
			final String json,
			final Pair<String, String>[] params,
			final boolean isNeedLogin,
			final IDataRes<T> onSuccess, final IDataRes<T> onFail) {
		getPost(clas, url, json, params, isNeedLogin, 10, onSuccess, onFail);
	}

	/**
	 * Uses URL type 0.
	 */
	public static <T extends ErrOrOkData> void getPost(final Class<T> clas,
			final String url,
			final String json,
			final Pair<String, String>[] params,
			final boolean isNeedLogin,
			final IDataRes<T> onSuccess, final IDataRes<T> onFail) {
		getPost(clas, url, json, params, isNeedLogin, 0, onSuccess, onFail);
	}

	/**
	 * Builds a one-off request whose key is url. Setting cla makes the relogin check parse the
	 * body into clas and keep it in resObj. The request is queued on HttpRequestFace under the
	 * next token, and whichever handler method it calls delivers the outcome.
	 */
	static <T extends ErrOrOkData> void getPost(final Class<T> clas, final String url,
			final String json,
			final Pair<String, String>[] params,
			final boolean isNeedLogin, final int urlType, final IDataRes<T> onSuccess,
			final IDataRes<T> onFail) {
		HttpPostJsonRequestBase request = new HttpPostJsonRequestBase(Sys.appContext) {

			@Override
			public String getKey() {
				return url;
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// params must not be null; a null value is sent as an empty string, and the map is
				// rebuilt on every call.
				for (Pair<String, String> p : params) {
					map.put(p.first, p.second == null ? "" : p.second);
				}
				// params are rebuilt for each attempt, so a retry after re-login sends the new sid; after
				// a log-out has cleared the user, the log-out request keeps the session it was made for
				if (map.containsKey("sid") && !Sys.isEmpty(Var.getUser().sid))
					map.put("sid", Var.getUser().sid);
				return map;
			}

			@Override
			public int getUrlType() {
				return urlType;
			}

			@Override
			public boolean isNeedLogin() {
				return isNeedLogin;
			}

			@Override
			public String getJson() {
				return json;
			}
		};
		request.cla = clas;
		request.setHandler(new HttpHandler(Sys.appContext) {
			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(HttpRequestResult result, int what) {
				if (onSuccess != null) {
					T user = null;
					try {
						if (result.resObj != null) {
							user = (T) result.resObj;
						} else
							user = (T) JsonHelper.convertToObject(result.getResultMsg(), clas);
						if (user != null) {
							// An exception thrown by onSuccess is logged and does not trigger
							// onFail.
							try {
								onSuccess.run(user, result);
								return;
							} catch (Exception e) {
								Sys.logErr(e);
								return;
							}
						}
					} catch (Exception e) {
						Sys.logErr(e);
					}
					try {
						onFail.run(null, result);
					} catch (Exception e) {
						Sys.logErr(e);
					}
				}
			}
			@Override
			public void onHttpFail(HttpRequestResult result) {
				super.onHttpFail(result);
				if (onFail != null)
					try {
						onFail.run(null, result);
					} catch (Exception e) {
						Sys.logErr(e);
					}
			}
			@Override
			public void onRequestFail(HttpRequestResult result) {
				super.onRequestFail(result);
				if (onFail != null)
					try {
						onFail.run((T) result.resObj, result);
					} catch (Exception e) {
						Sys.logErr(e);
					}
			}
		});

		HttpRequestFace http = HttpRequestFace.getInstence(Sys.appContext);
		http.startRequestHttp(http.getNextToken(), request);
	}
}
