/*
 * Keeps an MQTT subscription alive inside an Android service and turns pushed messages into UI
 * callbacks, notifications and broadcasts. The static helpers send START, STOP or KEEPALIVE
 * intents, and onStartCommand dispatches them to start, stop and keepAlive. connect builds the
 * client on the calling thread and posts the blocking connect and subscribe to a HandlerThread.
 * Alarms drive the life cycle: a repeating alarm sends KEEPALIVE every minute, and errors either
 * set a START alarm four seconds ahead or wait for ForgroundService's network listener. mStarted
 * and mClient are shared across threads and gate start, reconnect and keep-alive.
 */
package com.belnetia.teamin;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.df.global.Func1;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.df.pomelo.PomeloMsg;
import com.alvevex.pomelopush.Pomelo;
import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.activity.NavigationActivity;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AccountData;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.notification.NotificationHelper;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.AppUtils;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttService extends Service implements MqttCallback {
    public static final String DEBUG_TAG = "teaminMqttService";

    /**
     * Run through Sys.runOnUi with each parsed "team.data.pull" message that has a non-empty
     * trigger. When it is null, such a message is only broadcast or shown as a notification.
     */
    public static Func1<MqttMsgData> onRecvMqtt;

    // Constants
    private static final boolean DEBUG = true;

	/**
	 * Each action is prefixed with the tag so onStartCommand can tell the intents apart.
	 * ACTION_RECONNECT has no static helper and is only matched in onStartCommand.
	 */
	private static final String ACTION_START = DEBUG_TAG + ".START";
    private static final String ACTION_STOP = DEBUG_TAG + ".STOP";
    private static final String ACTION_KEEPALIVE = DEBUG_TAG + ".KEEPALIVE";
    private static final String ACTION_RECONNECT = DEBUG_TAG + ".RECONNECT";

    private static final String DEVICE_ID_FORMAT = "andr_%s";
    private static final String MQTT_THREAD_NAME = "MqttService[" + DEBUG_TAG +"]";

	private static String MQTT_BROKER = "mqtt.broker.example";
	private static int MQTT_PORT = 50202;

	private static String MQTT_USER = "MQTT_USER_PLACEHOLDER";
	private static String MQTT_PSW = "MQTT_PASSWORD_PLACEHOLDER";
    private static final String MQTT_URL_FORMAT = "tcp://%s:%d";

    private static final boolean MQTT_CLEAN_SESSION = true;
    /**
     * Keep-alive period in milliseconds: 60 * 1000 = 60 000, one minute. It is used as both the
     * first delay and the repeat interval of the keep-alive alarm, not as the MQTT option.
     */
    private static final int MQTT_KEEP_ALIVE = 60 * 1000;
    public static final int MQTT_QOS_0 = 0;
    public static final int MQTT_QOS_1 = 1;
    public static final int MQTT_QOS_2 = 2;

    private static final int MQTT_KEEP_ALIVE_QOS = MQTT_QOS_0;
    /**
     * For device id "abc" the topic is "/users/abc/keepalive". The one-byte payload is published
     * there at QoS 0.
     */
    private static final String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "/users/%s/keepalive";
    private static final byte[] MQTT_KEEP_ALIVE_MESSAGE = { 0 };

    /**
     * The client subscribes to "Teamin/<deviceId>", and messageArrived treats any topic starting
     * with "Teamin/" as an app message.
     */
    private static final String SUBSCRIBE = "Teamin";
    /**
     * Notification id shared by this service's startForeground and by GrayInnerService, which
     * takes the same id and then drops it.
     */
    private static final int GRAY_SERVICE_ID = 1003;

    /**
     * Delay before the one-shot ACTION_START alarm set by scheduledRestart: 4 000 ms.
     */
    private static final int MQTT_RESTART = 4 * 1000;

    // reset server info when a host is given.
    static public void resetMqttServer(AccountData.ServerInfo ser){
    	// A null info or an empty host leaves all four values untouched. Otherwise port, user and
    	// password are replaced together, even if they are empty.
    	if(ser == null || Sys.isEmpty(ser.host))
    		return;
    	MQTT_BROKER = ser.host;
    	MQTT_PORT = ser.port;
    	MQTT_USER = ser.user;
    	MQTT_PSW = ser.password;
    }

    // marks whether the service start has been requested.
    public static boolean isStart = false;

    static public void actionStart(Context ctx) {
    	// A repeated call does nothing while a start was already requested and Pomelo reports
    	// connected. If either is false, a fresh ACTION_START intent is sent.
    	if (!isStart || !Pomelo.isConnected()) {
    		isStart = true;
	        Intent i = new Intent(ctx, MqttService.class);
	        i.setAction(ACTION_START);
	        ctx.startService(i);
    	}
    }

    static public void actionStop(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
        // Cleared after the stop intent is queued, so the next actionStart sends a new start even
        // before the service has handled the stop.
        isStart = false;
    }

    static public void actionKeepalive(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction(ACTION_KEEPALIVE);
        ctx.startService(i);
    }

    // Member variables
    private AlarmManager mAlarmManager;
    private MqttClient mClient;
    private ConnectivityManager mConnectivityManager;
    private Handler mConnHandler; // Handler for worker thread for connecting
    								// and disconnecting
    private Handler mUIHandler;
    /**
     * Set to null in onCreate, so connect takes the in-memory branch unless this field is
     * assigned.
     */
    private MqttDefaultFilePersistence mDataStore;
    /**
     * Becomes true on the connection thread once connect and subscribe succeed. It becomes false
     * when stop's posted task runs or when the network is found missing. start refuses while it is
     * true, reconnectIfNecessary needs it true, and isConnected requires it.
     */
    private boolean mStarted;
    private String mDeviceId;
    private MqttTopic mKeepAliveTopic;
    private MemoryPersistence mMemStore;
    private MqttConnectOptions mOpts;

    // Constructor
    public MqttService() {
    	mStarted = false;
    }

    @Override
    public void onCreate() {
    	Var.log("mqtt onCreate", "super.onCreate");
        super.onCreate();
        // Initalize member variables that don't need services
        mDeviceId = AppUtils.getDeviceId();

        // Blocking MQTT connect and disconnect calls are posted to this looper so they stay off
        // the main thread. onDestroy quits the looper after disconnecting.
        HandlerThread thread = new HandlerThread(MQTT_THREAD_NAME);
        thread.start();

        mConnHandler = new Handler(thread.getLooper());
        mDataStore = null;
        mMemStore = new MemoryPersistence();

        // Initialize MQTT connection options
        mOpts = new MqttConnectOptions();
        // connect rebuilds mOpts from the current statics on every attempt, so these values only
        // matter until the first connect.
        mOpts.setCleanSession(MQTT_CLEAN_SESSION);
        mOpts.setUserName(MQTT_USER);
        mOpts.setPassword(MQTT_PSW.toCharArray());
        // Paho reads this value in seconds.
        mOpts.setConnectionTimeout(60);

        // Get instances of managers that notify us of important intents
        mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        mConnectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        Var.log("mqtt onCreate", "user:"+ MQTT_USER);
        // Start happens only through an intent. start() runs later, when onStartCommand handles
        // ACTION_START, and only if actionStart's condition lets the intent through.
        actionStart(this);
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it recreates a sticky service. Returning
		// START_STICKY without other work keeps it eligible for restart.
		if(intent == null){
			return Service.START_STICKY;
		}
		super.onStartCommand(intent, flags, startId);
		// Do an appropriate action based on the intent.

		//Create to get UI Thread message.
		mUIHandler = new Handler();

		String action = intent.getAction();

		Var.log(DEBUG_TAG, "Received action of " + action);
		// Null only if onCreate has not run for this instance. The intent's action is then not
		// handled in this call.
		if ( mConnHandler ==null) {
			Var.log(DEBUG_TAG, "Received action onCreate");
		    onCreate();

		} else if (action == null) {
			Var.log(DEBUG_TAG,
					"Starting service with no action\n Probably from a crash");
		} else if (action.equals(ACTION_START)) {
			// Below API 18 the service goes foreground with an empty Notification. From API 18 on,
			// it builds a notification whose content intent re-delivers this start intent, starts
			// GrayInnerService with the same id, and then goes foreground.
			if (Build.VERSION.SDK_INT < 18) {
				startForeground(GRAY_SERVICE_ID, new android.app.Notification());
			} else {

				Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setContentTitle("团队说服务启动").setContentIntent(PendingIntent.getService(this, 0, intent, 0));

				Notification notification = builder.build();
				Intent innerIntent = new Intent(this, GrayInnerService.class);
				startService(innerIntent);
				startForeground(GRAY_SERVICE_ID, notification);
			}
			//pomelo need initialization first.
			PomeloMsg.init();
			Var.log(DEBUG_TAG, "Received ACTION_START");
			start();
		
	    } else if (action.equals(ACTION_STOP)) {
			isStart = false;
			stop();
		
		} else if (action.equals(ACTION_KEEPALIVE)) {
			keepAlive();
		
		} else if (action.equals(ACTION_RECONNECT)) {
			//pomelo need initialization first.
			PomeloMsg.init();
			// Only with an active network. reconnectIfNecessary then applies its own conditions on
			// mStarted and mClient.
			if (isNetworkAvailable()) {
		    	reconnectIfNecessary();
		    }
		}

		return Service.START_STICKY;
	}

    /***
     * Start MQTT Client
     */
   
    private synchronized void start() {
        if (mStarted) {
            Var.log(DEBUG_TAG, "Attempt to start while already started");
            return;
        }
        
        // Without a network, restarting is left to ForgroundService's listener and mStarted stays
        // false.
        if (!isNetworkAvailable()) {
        	Var.log(DEBUG_TAG, "network not available.");
        	ForgroundService.registerNetworkMQTTListener(getApplicationContext());
            return;
        }

        // Cancels any keep-alive alarm left from an earlier session. connect schedules a new one
        // after subscribing.
        if (hasScheduledKeepAlives()) {
            stopKeepAlives();
        }

        connect();
    }

    /***
     * Stop MQTT Client
     */
    private synchronized void stop() {

        // Suppress stop if not started
        if (!mStarted) {
            Var.log(DEBUG_TAG, "Attemtpign to stop connection that isn't running");
            return;
        }

        // Destroy the MQTT connection if there is one
        if (mClient != null) {
            // Disconnect, clearing mClient and mStarted, and cancelling keep-alives all run on the
            // connection thread, after any connect already queued there. stopSelf below runs
            // before that task.
            mConnHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                    	if(mClient.isConnected())
                    	{
                            mClient.disconnect();
                    	}
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mClient = null;
                    mStarted = false;
                    stopKeepAlives();
                }
            });
        }
        Var.log(DEBUG_TAG, "stop");
        // If the service is destroyed, onDestroy sends a new start intent for it.
        stopSelf();
    }

    private synchronized void connect() {
        String url = String.format(Locale.US, MQTT_URL_FORMAT, MQTT_BROKER, MQTT_PORT);
        // Cleared so sendKeepAlive builds its topic from the client created here.
        mKeepAliveTopic = null;
        Var.log(DEBUG_TAG, "Connecting with URL: " + url+","+MQTT_USER);
        Var.log(DEBUG_TAG, "Connecting with deviceid: " + mDeviceId);
        
        try {
        	// A fresh memory store and fresh options for each attempt pick up user and password as
        	// they are now.
        	mMemStore = new MemoryPersistence();
			mOpts = new MqttConnectOptions();
	        mOpts.setCleanSession(MQTT_CLEAN_SESSION);
	        mOpts.setUserName(MQTT_USER);
	        mOpts.setPassword(MQTT_PSW.toCharArray());
	        mOpts.setConnectionTimeout(60);
            if (mDataStore != null) {
                Var.log(DEBUG_TAG, "Connecting with DataStore");
                mClient = new MqttClient(url, mDeviceId, mDataStore);
            } else {
                Var.log(DEBUG_TAG, "Connecting with MemStore");
                mClient = new MqttClient(url, mDeviceId, mMemStore);
                Var.log(DEBUG_TAG, "create client successfully");
            }
        } catch (Exception e) {
            Var.log(e);
            // Recovery is scheduled here, and the connect task below is still posted afterwards.
            recoverFromUnknownError();
        }

        // Runs on the connection thread. It connects, registers this object for callbacks,
        // subscribes to Teamin/<deviceId> at QoS 0, then marks the service started and schedules
        // keep-alives. Any exception goes to recoverFromUnknownError, and mStarted keeps its
        // earlier value.
        mConnHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
					mClient.connect(mOpts);
                    mClient.setCallback(MqttService.this);
                    mClient.subscribe(new String[]{SUBSCRIBE+"/"+mDeviceId}, new int[] { MQTT_QOS_0 });
                    mStarted = true; // Service is now connected

                    Var.log(DEBUG_TAG,"Successfully connected and subscribed starting keep alives");

                    startKeepAlives();
                } catch (Exception e) {
                	Var.log(e);
					recoverFromUnknownError();
                }
            }
        });
    }

    /***
     * Schedule these intents at regular intervals to maintain network activity
     * on the device for a persistent keep-alive
     */
    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MqttService.class);
        i.setAction(ACTION_KEEPALIVE);
        // Same class, action and request code 0 as stopKeepAlives and hasScheduledKeepAlives, so
        // all three address one PendingIntent. RTC_WAKEUP fires even while the device sleeps:
        // first at now + 60 000 ms, then every 60 000 ms.
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + MQTT_KEEP_ALIVE, MQTT_KEEP_ALIVE, pi);
    }

    /***
     * Remove scheduled intents that are used to keep-alives from being set off
     */
    private void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MqttService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.cancel matches alarms by intent equality, so this removes the alarm set in
        // startKeepAlives.
        mAlarmManager.cancel(pi);
    }

    /***
     * Publishes a KeepALive to the topic in the broker By default, a
     * KeepAliveTopic is: /users/<deviceid>/keepalive
     * If no message has been sent in a given time, the MQTT server will
     * automatically disconnect the device notifying others
     */
    private synchronized void keepAlive() {
    	Var.log(DEBUG_TAG, "keepAlive : " + isConnected());
        // Publishes only when isConnected agrees. A disconnected state or a failed publish falls
        // through to recovery.
        if (isConnected()) {
            try {
                sendKeepAlive();
                return;
            } catch (Exception ex) {
                Var.log(ex);
            }
        }

        // If connection was lost, mark the client as disconnected and attempt a
        // reconnect
        recoverFromUnknownError();
    }
    
    /**
     * Without a network it cancels keep-alives, clears mStarted and waits for the network
     * listener. With a network, scheduledRestart sets a START alarm 4 s ahead and calls stop.
     */
    private void recoverFromUnknownError() {
    	Var.log("recoverFromUnknownError", "");
    	if (!isNetworkAvailable()) {
    		stopKeepAlives();
        	mStarted = false;
        	ForgroundService.registerNetworkMQTTListener(getApplicationContext());
        } else {
        	scheduledRestart();
        }
    }

    /***
     * Checks the current connectivity and reconnects if it is required.
     */
    private synchronized void reconnectIfNecessary() {
        // Connects only when mStarted is true and mClient is null. Every other state is left as it
        // is.
        if (mStarted && mClient == null) {
            connect();
        }
    }

    /***
     * Query's the NetworkInfo via ConnectivityManager to return the current
     * connected state
     * 
     * @return boolean true if we are connected false otherwise
     */
    private boolean isNetworkAvailable() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        return (info == null) ? false : info.isConnected();
    }

    /***
     * Verifies the client State with our local connected state
     * 
     * @return true if its a match we are connected false if we aren't connected
     */
    private boolean isConnected() {
    	boolean connected = false;
        // Only logs. It flags a service marked started whose client reports disconnected. The
        // result below is true only when mStarted is true, mClient is non-null and the client is
        // connected.
        if ((mStarted && mClient != null) &&  !mClient.isConnected()) {
        	Var.log(DEBUG_TAG, "Mismatch between what we think is connected and what is connected");
        }

        if (mClient != null) {
            if (mStarted && mClient.isConnected()) {
            	connected = true;
            }
        }

        return connected;
    }

    /***
     * Send a request to the message broker to be sent a keep alive message
     * 
     * @return MqttDeliveryToken specified token you can choose to wait for
     *         completion
     * @throws MqttConnectivityException
     * @throws MqttPersistenceException
     * @throws MqttException
     */
    private synchronized MqttDeliveryToken sendKeepAlive()
            throws MqttConnectivityException, MqttPersistenceException, MqttException {
        if (!isConnected())
            throw new MqttConnectivityException();

        // Built lazily from the current client. connect resets it so a new client gets its own
        // topic.
        if (mKeepAliveTopic == null) {
            mKeepAliveTopic = mClient.getTopic(String.format(Locale.US,
                    MQTT_KEEP_ALIVE_TOPIC_FORAMT, mDeviceId));
        }
        Var.log(DEBUG_TAG, "Sending Keepalive to " + MQTT_BROKER);

        MqttMessage message = new MqttMessage(MQTT_KEEP_ALIVE_MESSAGE);
        message.setQos(MQTT_KEEP_ALIVE_QOS);

        // QoS 0 publish. keepAlive does not wait on the returned token.
        return mKeepAliveTopic.publish(message);
    }

    /***
     * @return whether the android service can be found to be scheduled to run
     *         in the future
     */
    private synchronized boolean hasScheduledKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MqttService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_NO_CREATE);
        boolean exists = (pi != null);

        return exists;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /***
     * Connectivity Lost from broker
     */
	@Override
    public synchronized void connectionLost(Throwable cause) {
		Var.log(DEBUG_TAG, "connectionLost ...");
        // With a network, the service restarts through the 4 s alarm and stops. Without one, it
        // marks itself not started, waits for the network listener and cancels keep-alives.
        if (isNetworkAvailable()) {
        	scheduledRestart();
        } else {
        	Var.log(DEBUG_TAG, "stop and register network listener.");
        	mStarted = false;
        	ForgroundService.registerNetworkMQTTListener(getApplicationContext());
        	stopKeepAlives();
        }
    }
    
    private void scheduledRestart() {
        Intent i = new Intent();
        i.setClass(this, MqttService.class);
        i.setAction(ACTION_START);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this START intent before
        // creating a new one. The alarm fires once at now + 4 000 ms. It sends ACTION_START
        // directly, without going through actionStart.
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + MQTT_RESTART, pi);
        stop();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {
        // Do nothing
    }

    @Override
    public synchronized void messageArrived(String topic, MqttMessage message)
            throws Exception {

		// The payload is decoded with the platform default charset, both here and below.
		Var.log(DEBUG_TAG, "  Topic:\t" + topic + "  Message:\t" +
				new String(message.getPayload()) + "  QoS:\t" + message.getQos());

        String topicName = topic;
        // "Teamin/..." topics go to handleMqttMsg and "verupdate/..." payloads become a dialog.
        // Any other topic is ignored.
        if (topicName.startsWith(SUBSCRIBE+"/")) {// get handle message code
            String msg = new String(message.getPayload());
            handleMqttMsg(msg);
        }
        else if (topicName.startsWith("verupdate/")) {// get newer version
        	showVersionUpdate(new String(message.getPayload()));
        }
    }

	/**
	 * Parses the JSON payload into MqttMsgData and picks one of two paths. "team.data.pull" with a
	 * non-empty trigger is passed to the callback and, for some triggers, broadcast silently.
	 * Other pull types are mapped to a WakefullSyncEventReceiver action. A "team.data.pull" with
	 * an empty trigger matches no case in the second path, so it is logged and dropped.
	 */
	private void handleMqttMsg(String msg) {
		Intent intent = new Intent(this, WakefullSyncEventReceiver.class);

		final MqttMsgData data = JsonHelper.convertToObject(msg,
				MqttMsgData.class);
		final String pullType = data.getPulltype();
		String sound_type = data.getSoundTpye();
		if (pullType.equals("team.data.pull") && data.trigger != null && data.trigger.length()>0){
			// A send confirmation that carries linkmid cancels the local queued message with that
			// id.
			if(data.trigger.equals("eamsg.msg.send") && data.params != null && !Sys.isEmpty(data.params.linkmid)){
				//remove msg waiting to be sent in case confirm failed. 
				MsgList.MsgResult mm = DB.msg().f_msgID().eq(data.params.linkmid).getFirst();
				if(mm != null)
					mm.cancel();
			}
			
			Sys.runOnUi(new RunEx(){
				@Override
				public void runProc() throws Exception {
					if (MqttService.onRecvMqtt != null) {
						MqttService.onRecvMqtt.run(data);
					}
				}
			});
				
			// These triggers are broadcast with no action and no notification, and the method
			// returns. For example, "team.group.add" contains "team.group.". A send in a group for
			// which CommunicationActivity.noNoti is true is handled the same way. Other triggers
			// fall through to the alert step.
			if (data.trigger.contains("eamsg.msg.memo")
					|| data.trigger.contains("eamsg.msg.todo")
					|| data.trigger.contains("team.group.")
					|| data.trigger.contains("team.todo.update") 
					|| data.trigger.contains("team.todo.delete")
					|| (data.trigger.equals("eamsg.msg.send") && CommunicationActivity.noNoti(data.getMsgGroupId()))) {
				sendBroadcast(intent);
				return;
			}
		}
		else {
			if (pullType.equals("team.memo.list")) {
				intent.putExtra("group_id", data.getMsgGroupId());
				intent.setAction(WakefullSyncEventReceiver.ACTION_REMINDER_LIST);
			} else if (pullType.equals("team.todo.list")) {
				intent.putExtra("group_id", data.getMsgGroupId());
				intent.setAction(WakefullSyncEventReceiver.ACTION_TODO_LIST);
			} else if (pullType.equals("com.update")) {
				intent.setAction(WakefullSyncEventReceiver.ACTION_MEMBER_LIST);
			} else if (pullType.equals("com.del")) {
				// Acts only when a user is logged in, shown by a non-empty peopleId. The intent
				// gets no action and still reaches the broadcast step below.
				if (!Sys.isEmpty(Var.getUser().peopleId)) {
					showToast("你已经被移出团队。");
					Log.d(DEBUG_TAG, ">>> 你已经被移出圈子");
					handleUserDeleted();
				}
			} else if (pullType.equals("user.update")) {
				intent.putExtra("uid", data.getUid());
				intent.setAction(WakefullSyncEventReceiver.ACTION_MEMBER_INFO);
			} else if (pullType.equals("team.group.userinfo")) {
				intent.putExtra("uid", data.getUid());
				intent.setAction(WakefullSyncEventReceiver.ACTION_MEMBER_SINGLE);
			} else {
				Var.log(DEBUG_TAG, "!!!!!! action not found !"+pullType);
				return;
			}
		}

		// Both branches broadcast the intent. With alert text, the notification is shown first,
		// and a failure there is logged without blocking the broadcast.
		if (Sys.isEmpty(data.getAlertMsg())) {
			// no alert text: only send the broadcast.
			sendBroadcast(intent);
		} else {
			try {
				NotificationHelper.showNotification(getApplicationContext(),
						data.getAlertMsg(), data.getPulltype(), sound_type);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
			sendBroadcast(intent);
		}
	}

	/**
	 * All four table deletions share one try block, so a failure skips the remaining tables. The
	 * user, the people rows and the database switch are still processed afterwards. The activity
	 * launch is posted through mUIHandler, and FLAG_ACTIVITY_NEW_TASK is needed to start an
	 * activity from a service context.
	 */
	private void handleUserDeleted() {
		// clear local data and exit.
		try {
			DB.chatGroup().delete();
			DB.task().delete();
			DB.memo().delete();

			DB.member().delete();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Var.clearUser();
		getContentResolver().delete(AppContentProvider.PEOPLE_URI, null, null);
		AppContentProvider.switchDatabase(this, null);

		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						NavigationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
    /**
     * Shows the raw payload in a dialog on the main thread. The dialog is built on the application
     * context and typed TYPE_SYSTEM_ALERT because there is no activity window. Both buttons only
     * dismiss it.
     */
    private void showVersionUpdate(final String payload){
		mUIHandler.post(new Runnable() {
      		@Override
      		public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(CommonApplication.getApplication());
				builder.setMessage(payload).setTitle("version update");
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id){}
				});
				builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});
				AlertDialog dialog = builder.create();
				// 弹出提示对话框
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}
		});
    }
    
	/**
	 * Posted so the toast is created on the main thread.
	 */
	private void showToast(final String msg) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				AppUtils.showToast(getApplicationContext(), msg, true);
			}
		});
	}

    @Override
    public void onDestroy() {
        // Captured in a local so the posted task quits the same looper it runs on, after
        // disconnecting and after any work already queued.
        final Handler handler = mConnHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mClient != null && mClient.isConnected()) {
                            mClient.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mClient = null;
                    handler.getLooper().quit();
                }
            });
        }
        Intent service = new Intent(this, MqttService.class);
        // Sends a start intent with no action. The new instance's onCreate calls actionStart, and
        // onStartCommand only logs the action-less intent.
        this.startService(service);// Restart the service
        super.onDestroy();
    }

    /**
     * Raised by sendKeepAlive when the client is not connected.
     */
    private class MqttConnectivityException extends Exception {
        private static final long serialVersionUID = -7385866796799469420L;
    }

    /**
     * Goes foreground with GRAY_SERVICE_ID, removes that notification at once and stops itself.
     */
    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new android.app.Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
