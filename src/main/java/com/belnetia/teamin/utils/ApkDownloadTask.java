/*
 * Downloads a file from the first URL on a background thread into the current user's directory as
 * task.apk, holding a partial wake lock from onPreExecute until onPostExecute or onCancelled. Byte
 * progress is published as a percentage and passed to an ApkDownloadListener that drives a
 * download notification. On success the saved file is opened with a package-archive view intent,
 * the notification is cleared and a version_check flag is stored in shared preferences.
 */
package com.belnetia.teamin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.belnetia.base.http.Iface.IDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<URL, Integer, String> {

	private static final String TAG = "ApkDownloadTask";
	private static final boolean DEBUG = true;
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private IDownloadListener mDownloader;

	public ApkDownloadTask(Context context) {
		mContext = context;
		mDownloader = new ApkDownloadListener(mContext);
	}

	@Override
	protected String doInBackground(URL... sUrl) {
		if(DEBUG){Log.d(TAG, "doInBackground");}

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = sUrl[0];
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			if(DEBUG){Log.d(TAG, "connection.getResponseCode() " + connection.getResponseCode());}
			// expect HTTP 200 OK, so we don't mistakenly save error report
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			String path = "task.apk";
			File file = new File(FileManager.getCurrentUserDirectory(), path);

			input = connection.getInputStream();
			output = new FileOutputStream(file);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Cancellation is checked after each read of up to 1024 bytes; the chunk just read is
			// not written, and the listener removes the notification.
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					input.close();
					mDownloader.onCancel();
					return null;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
				{
					// For example, 51200 of 204800 bytes gives 25; total is a long, so total * 100
					// does not overflow for large files.
					publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, count);
			}
			// Only the relative name is returned; onPostExecute rebuilds the File against the same
			// user directory.
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early returns and exceptions, and ignores close
			// failures.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only multiples of 5 are forwarded, which thins notification updates; because progress is
		// published per chunk, the same percentage can arrive several times.
		if(progress[0]%5==0){
			mDownloader.onProgress(progress[0], 100);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(DEBUG){Log.d(TAG, "onPostExecute "+ result);}
		// Releases the lock taken in onPreExecute before the UI work.
		mWakeLock.release();
		if (result != null) {
			mDownloader.onFinish();
			File file;

			file = new File(FileManager.getCurrentUserDirectory(), result);
			if (file.exists()) {
				if(DEBUG){Log.d(TAG, "file : " + Uri.fromFile(file).toString());}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The new-task flag lets startActivity launch from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

				file.deleteOnExit();

				NewMessageNotification.cancelDownloadnotify(mContext);
			}
			
			// Stored whenever the download returned a name, even if the file check above failed.
			SPUtility sp=SPUtility.getInstence(mContext);
			SharedPreferences.Editor e=sp.getSharedPref().edit();
			e.putBoolean("version_check", true);
			e.commit();
		}
	}

	@Override
	protected void onCancelled() {
		mWakeLock.release();
	}

	@Override
	protected void onPreExecute() {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
	}
}
