/*
 * Saves extra member details from a successful reply. The raw JSON string goes to an AsyncTask
 * that parses it into MemberInfoListResult and calls save, so both parsing and storage run on a
 * background thread.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MemberInfoListResult;

public class MemberExtraInfoHandler extends HttpHandler {

	public MemberExtraInfoHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String json = result.getResultMsg();
		new SavingTask(mContext).execute(json);
	}

	/**
	 * Being static, the task keeps only the Context it is given and holds no reference to the
	 * enclosing handler.
	 */
	private static class SavingTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;

		@Override
		protected Boolean doInBackground(String... params) {
			String json = params[0];
			MemberInfoListResult data = (MemberInfoListResult) JsonHelper.convertToObject(json,
					MemberInfoListResult.class);

			data.save(mContext);
			return true;
		}

		public SavingTask(Context context) {
			mContext = context;
		}

	}

}
