/*
 * Starts the download of a message's sound file. doInBackground builds an HttpGetMsgSoundRequest
 * from four string arguments and passes it to HttpRequestFace. The result comes back as a Message
 * to a handler that runs on a HandlerThread the constructor creates. That handler reads the result
 * and then quits its looper, so each task instance serves a single reply.
 */
package com.belnetia.teamin.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belnetia.base.http.Iface.HttpGetFileRequest;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpGetMsgSoundRequest;

public class MsgSoundDownloadTask extends AsyncTask<String, Integer, Void> {

    private Context mContext;
    private HttpHandler mHandler;
    private boolean mIsplay = false ;


    /**
     * Each instance starts its own HandlerThread. Its looper keeps running until handleMessage
     * quits it.
     */
    public MsgSoundDownloadTask(Context context, boolean isplay) {

        mContext = context;
        mIsplay = isplay ;
        HandlerThread thread = new HandlerThread("HttpHandlerThread");
        thread.start();

        mHandler = new HttpHandler(thread.getLooper());

    }

    @Override
    protected Void doInBackground(String... params) {

        // params must hold at least four strings in the order path, soundId, groupId, msgId; fewer
        // throws ArrayIndexOutOfBoundsException. The request constructor takes them in a different
        // order: groupId, soundId, path.
        String path = params[0];
        String soundId = params[1];
        String groupId = params[2];
        String msgId = params[3];

        HttpGetMsgSoundRequest httpRequest = new HttpGetMsgSoundRequest(mContext,
                groupId, soundId, path);
        httpRequest.setHandler(mHandler);
        // The msgId travels as the request's cookie, and handleMessage reads it back through
        // getCookie.
        httpRequest.setCookie(msgId);
        HttpRequestFace face = HttpRequestFace.getInstence(mContext);
        // Each request is started with a fresh token from getNextToken.
        face.startRequestHttp(face.getNextToken(), httpRequest);

        return null;
    }

    private class HttpHandler extends Handler {

        public HttpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // msg.obj must be an HttpRequestResult whose request is an HttpGetFileRequest;
            // anything else throws ClassCastException.
            HttpRequestResult result = (HttpRequestResult) msg.obj;
            HttpGetFileRequest request = (HttpGetFileRequest) result.getHttpRequest();
            request.getCookie().toString();
            request.getPath();

            super.handleMessage(msg);
            // Quitting ends the HandlerThread after this first message, so any later message sent
            // to mHandler is not delivered.
            getLooper().quit();
        }
    }
}
