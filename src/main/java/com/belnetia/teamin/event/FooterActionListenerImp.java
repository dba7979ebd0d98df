/*
 * Creates and sends chat messages typed or recorded in the footer: text, map (type 5), picture
 * (type 1), voice (type 2), attachment (type 6), plus forwarded copies of existing messages. Each
 * new message is built as a MsgResult with an empty msgId, inserted into the local DB, and given
 * the insert id as p_mid. It is then pushed to CommunicationActivity and sent, either straight to
 * HttpSendMsgRequest or after a file upload that returns an attach id. On success the local row is
 * deleted and the group's list is fetched again; on failure sendState becomes 1 and the row is
 * updated. Voice input runs through RecorderHelper, with this object as its callback, and events
 * are forwarded to the callback given in onStartSound.
 */
package com.belnetia.teamin.event;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.Http;
import com.df.global.Pic;
import com.df.global.Sys;
import com.iflytek.cloud.SpeechError;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpPutMsgFileRequest;
import com.belnetia.base.http.bean.HttpSendMsgRequest;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.base.iflytek.RecorderHelper;
import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.model.DB;
import com.belnetia.model.MsgAttach;
import com.belnetia.model.MsgList;
import com.belnetia.model.MsgList.MsgResult;
import com.belnetia.model.MsgPic;
import com.belnetia.model.SendMsg;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.bean.SoundData;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MsgDataFile;
import com.belnetia.teamin.json.bean.SendMsgFileResult;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.json.bean.TextMsgData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.WeiqunProgressDialog;
import com.belnetia.teamin.view.CommunicationFooterView;
import com.belnetia.teamin.view.CommunicationSoundView;
import com.belnetia.teamin.vm.Dialog_edit_voice;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Footer, 聊天窗, 输入事件接口实现
 */
public class FooterActionListenerImp implements
		CommunicationFooterView.FooterActionListener,
		CommunicationSoundView.SoundMsgListener,
		RecorderTranslation.RecorderTranslationCallback {
	
	private final static String TAG = "FooterActionListenerImp";

	private Context mContext;
	private String mGroupId;
	private String mTid;
	/**
	 * Set through setListener and called with null when a new message is created, so the list
	 * refreshes; a null listener is skipped.
	 */
	private onHttpSuccessListener mListener;
	private RecorderHelper mHelper;
	/**
	 * Callback passed to onStartSound. Recorder events reach this object first, then most are
	 * forwarded here when it is non-null.
	 */
	private RecorderTranslation.RecorderTranslationCallback mCallBack;
	/**
	 * Set by onError and cleared by onStartSound and onSoundStart; onEndSound reads it to avoid
	 * opening the progress dialog after an error.
	 */
	SpeechError mErr = null;

	private final static String[] MSG_PROJECTION = new String[] {
			"content",
			"send_time", "tid"
	};

	/**
	 * mTid stays null, so messages from this instance carry no task id.
	 */
	public FooterActionListenerImp(Context context, String groupId) {
		this.mContext = context;
		this.mGroupId = groupId;
	}

	public FooterActionListenerImp(Context context, String groupId, String tid) {
		this(context, groupId);
		this.mTid = tid;
	}

	@Override
	public void onSendMsg(String msgContent, int type) {
		Log.d("debug", "++++++++++++ onSendMsg");
		// Null or empty text only shows a toast; nothing is stored or sent.
		if (msgContent == null || msgContent.length() == 0) {
			AppUtils.showToast(mContext, R.string.content_cannot_empty, false);
			return;
		}
		
		saveTextMsg(msgContent, type);
		Log.d("debug", "-------------- onSendMsg");
	}

	@Override
	public void onSendMsg(String msgContent) {
		// Plain text uses type 0.
		onSendMsg(msgContent, 0);
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getTaskId() {
		return mTid;
	}
	
	/**
	 * 以原消息的内容重新发送一条新的消息
	 * @param groupId
	 * @param taskId
	 * @param msg  原消息
	 * @param sendRes
	 */
	public static void transMsg(final Context cont, final String groupId, final String taskId, MsgList.MsgResult msg, final Func2<Boolean, SendMsgResult> sendRes)
	{
		// The copy keeps content, type, soundLocalId and aid from the original, but gets a new
		// time, the current user as sender, and the given group and task.
		final MsgList.MsgResult m = new MsgList.MsgResult();
		long time = Sys.getUNIXtime();
		m.msgId = "";
		m.groupId = groupId;
		m.content = msg.content;
		m.type = msg.type;
		m.soundLocalId = msg.soundLocalId;
		m.sendTime = ""+time;
		m.smt = time;
		m.sender = Var.getUser().uid;
		m.taskid = taskId;
		m.aid = msg.aid;
		try {
			DB.msg().insert(m, false);
			// p_mid is the local row id; it keys upLoadMsg and is used later to delete or update
			// this row.
			m.p_mid = Sys.toInt(DB.msg().getLastInsertId());
			CommunicationActivity.sendNew(m);
			
			MsgDataFile.MsgData dat = new MsgDataFile.MsgData(msg.type, m.content, m.aid, m.taskid);
			// Unlike sendMsgToServer, both handlers call sendRes without a null check, so callers
			// must pass one.
			SendMsg.sendNew(groupId, dat
			,
			new IDataRes<SendMsgResult>(){
				@Override
				public void run(SendMsgResult data, HttpRequestResult http) throws Exception {
					FooterActionListenerImp.sendSuccess(m, null);
					sendRes.run(true, data);
				}},
			new IDataRes<SendMsgResult>(){
				@Override
				public void run(SendMsgResult data1, HttpRequestResult http) throws Exception {
					FooterActionListenerImp.sendFail(m);
					sendRes.run(false, data1);
				}});
		} catch (Exception e) {
			// An exception from the insert or from starting the send is only logged, and sendRes
			// is not called.
			Sys.logErr(e);
		}
		
	}
	
	/**
	 * Shared by text and map sends. The row gets a fresh UUID as soundLocalId, and an insert
	 * failure is logged while the server send still goes ahead.
	 */
	public static void sendNewMsg(Context cont, String msgContent,
			int type, String groupId, String taskId, onHttpSuccessListener listener, final Func2<Boolean, SendMsgResult> sendRes) {
		long time = Sys.getUNIXtime();
		final MsgList.MsgResult m = new MsgList.MsgResult();
		m.msgId = "";
		m.groupId = groupId;
		m.content = msgContent;
		m.type = type;
		m.soundLocalId = AppUtils.createUUID();
		m.sendTime = ""+time;
		m.smt = time;
		m.sender = Var.getUser().uid;
		m.taskid = taskId;
		try {
			DB.msg().insert(m, false);
			m.p_mid = Sys.toInt(DB.msg().getLastInsertId());
			CommunicationActivity.sendNew(m);
		} catch (Exception e) {
			Sys.logErr(e);
		}

		// 通知立刻更新列表数据
		if (listener != null) {
			listener.onHttpSuccess(null);
		}
		
		sendMsgToServer(cont, m, sendRes);
	}

	public void saveMapMsg(String msgContent) {
		// Type 5 is used for map content.
		sendNewMsg(mContext, msgContent, 5, mGroupId, mTid, mListener, null);
	}

	private void saveTextMsg(String msgContent, int type) {
		sendNewMsg(mContext, msgContent, type, mGroupId, mTid, mListener, null);
	}

	/**
	 * Sends content, smt and type as TextMsgData; sendRes may be null. The task id is set whenever
	 * non-null, even if it is empty.
	 */
	static void sendMsgToServer(Context cont, final MsgResult m, final Func2<Boolean, SendMsgResult> sendRes) {
		TextMsgData data = new TextMsgData(m.getContent(), m.smt, m.type);
		if (m.taskid != null) {
			data.setTaskId(m.taskid);
		}
		HttpSendMsgRequest.send(cont, m.groupId, data, 
		new Func1<SendMsgResult>() {
			@Override
			public void run(SendMsgResult success) {
				sendSuccess(m, null);
				if (sendRes != null)
					sendRes.run(true, success);
			}
		}, 
		new Func1<SendMsgResult>() {
			@Override
			public void run(SendMsgResult fail) {
				sendFail(m);
				if (sendRes != null)
					sendRes.run(false, fail);
			}
		});
	}

	/**
	 * Two steps: upload the file at the attachment path with orientation 0, then post a
	 * MsgDataFile that carries the returned attach id. Progress is reported through sendProg.
	 */
	static void uploadMsgAttach(final Context cont, final MsgResult m) {

		final MsgAttach msgAt = m.getAttach();
		// A missing or empty attachment path is handled by sendSuccess, so the local row is
		// deleted rather than marked failed.
		if (msgAt == null || msgAt.getPath(m).length() == 0 || !new File(msgAt.getPath(m)).exists()) {
			Sys.msg("附件不存在!");
			sendSuccess(m, null);
			return;
		}


		HttpPutMsgFileRequest.Upload(cont, msgAt.getPath(m), 0, new Func1<SendMsgFileResult>() {
			@Override
			public void run(SendMsgFileResult res) {

				// An upload that returns no attach id counts as a failure.
				if (Sys.isEmpty(res.getAttachId())) {
					Sys.msg("上传失败!");
					sendFail(m);
				} else {
					MsgDataFile msg = new MsgDataFile(m.content, res.getAttachId(),
							Sys.getUNIXtime(), m.type);
					if (m.taskid != null && m.taskid.length() > 0) {
						msg.setTaskid(m.taskid);
					}
					HttpSendMsgRequest.send(cont, m.groupId, msg, new Func1<SendMsgResult>() {
						@Override
						public void run(SendMsgResult success) {
							sendSuccess(m, null);
						}
					}, new Func1<SendMsgResult>() {
						@Override
						public void run(SendMsgResult fail) {
							sendFail(m);
						}
					});
				}
			}
		}, new Func1<SendMsgFileResult>() {
			@Override
			public void run(SendMsgFileResult fail) {
				sendFail(m);
			}
		}, new Http.Prog() {
			@Override
			public boolean run(long transferSize, long fileSize) {
				return sendProg(m, transferSize, fileSize);
			}
		});
	}
	
	/**
	 * Works like uploadMsgAttach, but passes the orientation read from the picture file and posts
	 * a MsgPic JSON as type 1.
	 */
	private static void uploadMsgPic(final Context cont, final MsgPic data, final MsgResult m) {
		// A picture file that no longer exists is handled by sendSuccess, which removes the local
		// row.
		if (data.getPath().length() == 0 || !new File(data.getPath()).exists()) {
			Sys.msg("此图片已被删除!");
			sendSuccess(m, null);
			return;
		}

		HttpPutMsgFileRequest.Upload(cont, data.getPath(), Pic.readPictureOrientation(data.getPath()), new Func1<SendMsgFileResult>() {
			@Override
			public void run(SendMsgFileResult res) {
				if (Sys.isEmpty(res.getAttachId())) {
					Sys.msg("上传失败!");
					sendFail(m);
				} else {
					MsgPic mp = new MsgPic();
					mp.pic_id = res.getAttachId();
					// Size is the byte length of the local file, stored as a string.
					mp.size = ""+new File(data.getPath()).length();
					MsgDataFile msg = new MsgDataFile(JsonHelper.convertObjToJson(mp),
							res.getAttachId(), Sys.getUNIXtime(), 1);
					if (m.taskid != null && m.taskid.length() > 0) {
						msg.setTaskid(m.taskid);
					}

					HttpSendMsgRequest.send(cont, m.groupId, msg, new Func1<SendMsgResult>() {
						@Override
						public void run(SendMsgResult success) {

							// getPath is read before and after pic_id changes, so the file is
							// moved from the path for the local id to the path for the server id.
							String oldPath = data.getPath();
							data.pic_id = res.getAttachId();
							File oldFile = new File(oldPath);
							oldFile.renameTo(new File(data.getPath()));

							sendSuccess(m, null);
						}
					}, new Func1<SendMsgResult>() {

						@Override
						public void run(SendMsgResult fail) {
							sendFail(m);
						}
					});
				}
			}
		}, new Func1<SendMsgFileResult>() {
			@Override
			public void run(SendMsgFileResult fail) {
				sendFail(m);
			}
		}, new Http.Prog() {
			@Override
			public boolean run(long transferSize, long fileSize) {
				return sendProg(m, transferSize, fileSize);
			}
		});
	}
	
	/**
	 * Same two-step flow for voice; the posted content is the SoundData JSON, type 2.
	 */
	private static void uploadMsgSound(final Context cont, final SoundData data, final MsgResult m) {
		
		// 已被删除
		if (!new File(data.getPath()).exists()) {
			sendSuccess(m, null);
			return;
		}

		HttpPutMsgFileRequest.Upload(cont, data.getPath(), 0, new Func1<SendMsgFileResult>(){
			@Override
			public void run(SendMsgFileResult res) {
				// The sound id is set before the empty check, so the JSON posted below includes
				// the server id.
				data.setSoundId(res.getAttachId());
				if (Sys.isEmpty(res.getAttachId())) {
					sendFail(m);
				} else {
					MsgDataFile msg = new MsgDataFile(
							JsonHelper.convertObjToJson(data), res.getAttachId(),
							Sys.getUNIXtime(), 2);
					if (m.taskid != null && m.taskid.length() > 0) {
						msg.setTaskid(m.taskid);
					}

					HttpSendMsgRequest.send(cont, m.groupId, msg, 
					new Func1<SendMsgResult>(){
						@Override
						public void run(SendMsgResult success) {
							// Passing data makes sendSuccess move the recording to its aid path.
							sendSuccess(m, data);
						}
					}, 
					new Func1<SendMsgResult>(){
						@Override
						public void run(SendMsgResult fail) {
							sendFail(m);
						}
					});
				}
			}
		},
		new Func1<SendMsgFileResult>(){
			@Override
			public void run(SendMsgFileResult fail) {
				sendFail(m);
			}
		},
		new Http.Prog(){
			@Override
			public boolean run(long transferSize, long fileSize) {
				return sendProg(m, transferSize, fileSize);
			}
		});
	}
	
	/**
	 * In-flight messages keyed by p_mid. Entries are added by uploadInit (reUploadMsg and every
	 * progress tick) and removed by sendSuccess and sendFail.
	 */
	public static HashMap<Integer, MsgResult> upLoadMsg = new HashMap<Integer, MsgResult>();
	public static void uploadInit(MsgResult m)
	{ upLoadMsg.put(m.p_mid, m);
	}

	/**
	 * Stores progress on m while holding its lock, re-registers m in upLoadMsg, and always returns
	 * true.
	 */
	static boolean sendProg(MsgResult m, long transferSize, long fileSize) {
		synchronized (m) {
			m.transferSize = transferSize;
			m.fileSize = fileSize;
			uploadInit(m);
			return true;
		}
	}

	/**
	 * Marks the message as sent (state 2), moves a voice file when data is given, and deletes the
	 * local row. It then fetches the group's messages again and calls clearOnSend once that fetch
	 * calls back.
	 */
	static void sendSuccess(final MsgResult m, SoundData data) {
		upLoadMsg.remove(m.p_mid);
		m.sendState = 2;
		try {
			if (data != null) {
				// renameTo reports failure by returning false, which is ignored here; only
				// exceptions are logged.
				new File(data.getPath()).renameTo(new File(data.getAidPath()));
			}
			DB.msg().deleteById(m.p_mid, false);
		} catch (Exception e) {
			Sys.logErr(e);
		}

		loadNewMsg(m.groupId, new Func(){
			@Override
			public void run() {
				CommunicationActivity.clearOnSend();
			}
		});
	}

	/**
	 * State 1 is written to the row so the message stays stored and can later be passed to
	 * reUploadMsg.
	 */
	static void sendFail(MsgResult m) {
		upLoadMsg.remove(m.p_mid);
		m.sendState = 1;
		try {
			DB.msg().update(m);
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}

	/**
	 * postMsgListToDB is called with 2 and null, and the parameter named fail is run from its
	 * handler; null skips it.
	 */
	static void loadNewMsg(String groupId, final Func fail) {
		MsgList.postMsgListToDB(groupId, 2, null, new IDataRes<MsgList>(){
			@Override
			public void run(MsgList data, HttpRequestResult http)
					throws Exception {
				if (fail != null)
					fail.run();
			}
		});
	}
	
	public static void reUploadMsg(Context cont, MsgList.MsgResult m){
		// State 0 is written first, and any update error is ignored.
		m.sendState = 0;
		try {
			DB.msg().update(m);
		} catch(Exception e) {
		}
		// Registered in upLoadMsg before any upload progress arrives.
		uploadInit(m);
		MsgAttach ma = m.getAttach();
		// Dispatch order: an attachment wins over type, then type 2 (voice parsed from content
		// JSON), then type 1 (picture), and anything else is resent as text.
		if (ma != null) {
			uploadMsgAttach(cont, m);
		} else if (m.type == 2) {
			SoundData data = Sys.convertToObject(m.content, SoundData.class);
			uploadMsgSound(cont, data, m);
		} else if (m.type == 1) {
			uploadMsgPic(cont, m.getContentPic(), m);
		} else {
			sendMsgToServer(cont, m, null);
		}
		// Called straight after starting the send, not after it completes.
		CommunicationActivity.clearOnSend();
	}
	
	/**
	 * The attachment is referenced by its path and is not copied. Name and size come from the
	 * File, and length() is 0 for a missing file.
	 */
	public void saveAttachMsg(String path) {
		if (Sys.isEmpty(path)) {
			Sys.msg("无效文件!");
			return;
		}
		
		MsgResult m = new MsgResult();
    	MsgAttach data = new MsgAttach();
		File f = new File(path);
		data.path = path;
		data.name = f.getName();
		data.size = ""+f.length();
		
		m.msgId = "";
		m.groupId = mGroupId;
		m.content = JsonHelper.convertObjToJson(data);
		m.type = 6;
		// Times are Unix seconds: milliseconds divided by 1000.
		m.sendTime = ""+System.currentTimeMillis() / 1000L;
		m.smt = System.currentTimeMillis() / 1000L;
		m.sender = Var.getUser().uid;
		m.taskid = mTid;
		// 通知立刻更新列表数据
		if (mListener != null) {
			mListener.onHttpSuccess(null);
		}
	
		try {
			DB.msg().insert(m, false);
			m.p_mid = Sys.toInt(DB.msg().getLastInsertId());
			CommunicationActivity.sendNew(m);
			// The upload starts only if the insert succeeded; otherwise the exception is logged
			// and nothing is sent.
			uploadMsgAttach(mContext, m);
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}

	/**
	 * Gives the picture a random pic_id and places the file at that id's path, moving it when
	 * moveOld is true and copying it otherwise. The same id becomes soundLocalId.
	 */
	public void savePicMsg(String picFile, boolean moveOld) {
		MsgResult m = new MsgResult();
    	final MsgPic data = new MsgPic();
		data.pic_id = UUID.randomUUID().toString();
		if(moveOld) {
			new File(picFile).renameTo(new File(data.getPath()));
		} else {
			Sys.copyFile(picFile, data.getPath());
		}
		
		m.msgId = "";
		m.groupId = mGroupId;
		m.content = JsonHelper.convertObjToJson(data);
		m.type = 1;
		m.soundLocalId = data.pic_id;
		m.sendTime = ""+System.currentTimeMillis() / 1000L;
		m.smt = System.currentTimeMillis() / 1000L;
		m.sender = Var.getUser().uid;
		m.taskid = mTid;
		// 通知立刻更新列表数据
		if (mListener != null) {
			mListener.onHttpSuccess(null);
		}
	
		try {
			DB.msg().insert(m, false);
			m.p_mid = Sys.toInt(DB.msg().getLastInsertId());
			CommunicationActivity.sendNew(m);
			
			uploadMsgPic(mContext, data, m);
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}

	/**
	 * Same steps as savePicMsg, but the SoundData object is also kept on m.soundData.
	 */
	private void saveSoundMsg(SoundData data) {
		MsgResult m = new MsgResult();

		m.msgId = "";
		m.groupId = mGroupId;
		m.content = JsonHelper.convertObjToJson(data);
		m.type = 2;
		m.soundLocalId = data.getLocalId();
		m.sendTime = ""+System.currentTimeMillis() / 1000L;
		m.smt = System.currentTimeMillis() / 1000L;
		m.sender = Var.getUser().uid;
		m.soundData = data;
		m.taskid = mTid;
		// 通知立刻更新列表数据
		if (mListener != null) {
			mListener.onHttpSuccess(null);
		}

		try {
			DB.msg().insert(m, false);
			m.p_mid = Sys.toInt(DB.msg().getLastInsertId());
			CommunicationActivity.sendNew(m);

			// upload file
			uploadMsgSound(mContext, data, m);
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}
	
	public void setListener(onHttpSuccessListener listener) {
		this.mListener = listener;
	}

	/**
	 * 开始录音
	 */
	@Override
	public void onStartSound(RecorderTranslation.RecorderTranslationCallback callback) {
		// The helper is created once, with this object as its recorder callback. The callback
		// parameter is stored only after start is called.
		mErr = null;
        if( mHelper == null ){
        	mHelper = RecorderHelper.getInstence(mContext, this);
        }

        mHelper.setHasPunc(true);
		if (mHelper != null) {
			mHelper.start();
		}

		mCallBack = callback;
	}
	
	@Override
	public void onEndSound() {
		if (mHelper != null) {
			mHelper.stop();
		}
		
		// The dialog waits for onTranslationComplete or onError, and both of those close it.
		if (mErr == null) {
			WeiqunProgressDialog.getProgressDialog(mContext).startProgressDialog();
		}
	}

	@Override
	public void onTranslationComplete(final String token, String msg) {
		try {
			WeiqunProgressDialog.getProgressDialog(mContext).stopProgressDialog();
			// token is treated as a URI to measure the recording in milliseconds. If MediaPlayer
			// cannot open it, duration stays 1 and the clamp is skipped.
			MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(token));
			long duration = 1;
			if (player != null) {
				duration = player.getDuration();
				Log.d(TAG, ">>>>> duration : " + duration);
				player.release();
				// Recordings shorter than 300 ms are treated as 300 ms.
				if (duration < 300) {
					duration = 300;
				}
			}
			
			final Dialog_edit_voice dv = new Dialog_edit_voice(mContext);
			final long durationFinal = duration; 
			// Shown seconds round up from 300 ms: 300 gives (300+700)/1000 = 1, 1299 gives 1, 1300
			// gives 2, and the fallback 1 gives 0.
			dv.show(msg, (duration + 700) / 1000, new Func(){
				@Override
				public void run() {
					// Runs when the dialog confirms. It stores the length in milliseconds, an
					// empty sound id until upload, the possibly edited text, and the recording
					// path.
					String localId = AppUtils.createUUID();
					SoundData data = new SoundData(localId);
					data.setLength(durationFinal);
					data.setSoundId("");
					data.setText(dv.getText());
					data.setPath(token);
					
					saveSoundMsg(data);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(SpeechError error) {
		// Stored so a following onEndSound does not open the progress dialog.
		mErr = error;

		WeiqunProgressDialog.getProgressDialog(mContext).stopProgressDialog();
		if (mCallBack != null) {
			mCallBack.onError(error);
		}
	}

	@Override
	public void onTranslating() {
		if (mCallBack != null) {
			mCallBack.onTranslating();
		}
	}

	@Override
	public void onSoundStart() {
		// A new recording clears any earlier error.
		mErr = null;
		if (mCallBack != null) {
			mCallBack.onSoundStart();
		}
	}

	@Override
	public void onSoundChange(int level) {
		if (mCallBack != null) {
			mCallBack.onSoundChange(level);
		}
	}
}
