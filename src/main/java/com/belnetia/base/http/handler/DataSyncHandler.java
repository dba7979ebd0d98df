/*
 * Parses a data-sync reply into a DataSyncResult and hands it to an AsyncTask. This makes its save
 * run on a background thread instead of the handler's thread.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.DataSyncResult;

public class DataSyncHandler extends HttpHandler {

	public DataSyncHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String msg = result.getResultMsg();
		Log.d(TAG, "msg >>>> " + msg);
		DataSyncResult dsr = JsonHelper.convertToObject(msg, DataSyncResult.class);
		new DataSyncTask().execute(dsr);
	}

	/**
	 * The task reads only the first parameter, and its returned true goes unused because
	 * onPostExecute is not overridden.
	 */
	private class DataSyncTask extends AsyncTask<DataSyncResult, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(DataSyncResult... params) {
			DataSyncResult dsr = params[0];
			dsr.save(mContext);

			return true;
		}
	}

}
