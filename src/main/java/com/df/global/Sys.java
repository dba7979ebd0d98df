/*
 * Collects static Android helpers shared across the app: file and folder handling, JSON and
 * SharedPreferences mapping by reflection, view binding through the XMLid annotation, toasts and
 * dialogs, and error logging. Many helpers read the static appContext and density, so
 * initAppContext must run before them. Activities started through startAct carry a key in their
 * intent extras that indexes funMap. procAct runs the callback stored under that key, isKilled
 * finishes an activity whose key has no entry, and onDestroy with removeAct drops the entry once
 * the activity is finishing. Many wrappers catch exceptions and pass them to logErr, which appends
 * an errlog.txt entry and shows the message to the user.
 */
package com.df.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.data.db.DbFieldStr;
import com.data.db.DbIgnore;
import com.data.db.DbNotnull;
import com.data.db.DbRegex;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Sys {
    /**
     * Intent extra name under which the callback key is stored; addIntentPara, isKilled, procAct
     * and removeAct all read the extra under this same name.
     */
    static final String paraStr = "startAct_para_udu89276";
    /**
     * Application context set by initAppContext and null until then; getDataDir, createView, the
     * ime helpers and others dereference it, while msg does nothing while it is null.
     */
    public static Context appContext = null;
    /**
     * Display density taken from initAppContext; it stays 1 until then, so dp2px and px2dp treat
     * dp and px as equal.
     */
    public static float density = 1;
    /**
     * Activity most recently passed to onResume or procAct; onDestroy clears it for that same
     * activity and isKilled clears it too. msgErr uses it as the owner of its dialogs.
     */
    public static Activity currentActivity = null;
    /**
     * Maps each intent key to the callback to run when the started activity reaches procAct; an
     * entry lives until removeAct sees its activity finishing.
     */
    static HashMap<String, Func1<Activity>> funMap = new HashMap<String, Func1<Activity>>();
    /**
     * Start point for getClock, in SystemClock.uptimeMillis units; 0 until initClock is called.
     */
    static long timeClock = 0;
    
    public static Context getContext() {
    	return appContext;
    }
    public static void installApp(Context cont,String app) {
	   // The path is wrapped in a file scheme Uri and opened with the package-archive MIME type;
	   // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
	   Uri uri=Uri.fromFile(new File(app));  
       Intent intent=new Intent(Intent.ACTION_VIEW); 
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       intent.setDataAndType(uri,"application/vnd.android.package-archive");  
       cont.startActivity(intent);
    }
    
    public static String ReadAllText(File file)
    {
    	// Each line is appended after a "\r\n", so a non-empty file yields text that begins with
    	// "\r\n" and an empty file yields "". On a read error the text read so far is returned and
    	// the trace is printed.
    	String result = "";
    	BufferedReader br = null;
    	try{
    		br =new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
    		String s = null;
    		while((s = br.readLine())!=null){//使用readLine方法，一次读一行
    			result = result + "\r\n"+s;
    		}
    		br.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		if(br!=null){
    			try{
    				br.close();
    			}catch(Exception e){
    			}
    		}
    	}
    	return result;
    }
    public static boolean isEmpty(String str) {
        // Both null and "" count as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    public static String cursorString(Cursor cursor, String field) {
        // getColumnIndex returns -1 for an unknown column name, and that index is passed straight
        // to the getter; the same holds for cursorInt and cursorLong.
        return cursor.getString(cursor.getColumnIndex(field));
    }

    public static int cursorInt(Cursor cursor, String field) {
        return cursor.getInt(cursor.getColumnIndex(field));
    }

    public static long cursorLong(Cursor cursor, String field) {
        return cursor.getLong(cursor.getColumnIndex(field));
    }
    /**
     * Gson is built with MyExclusionStrategy, the same strategy convertToJSON uses; any parse
     * error goes to logErr and null is returned.
     */
    public static <T> T convertToObject(String gsonStr,Class<T> cls) {
		T data=null;
		try {
			Gson gson=new GsonBuilder().
					setExclusionStrategies(new MyExclusionStrategy()).create();
			data=gson.fromJson(gsonStr, cls);
		} catch (Exception e) {
			Sys.logErr(e);
		}
		return data;
	}
    /**
     * Serializes with the same exclusion strategy as convertToObject; on failure the error goes to
     * logErr and "" is returned.
     */
    public static <T> String convertToJSON(T obj) {
		String data="";
		try {
			Gson gson=new GsonBuilder().
					setExclusionStrategies(new MyExclusionStrategy()).create();
			data=gson.toJson(obj);
		} catch (Exception e) {
			Sys.logErr(e);
		}
		return data;
	}
    /**
     * Reads column 0 of the next row, which suits single-value queries such as a count; returns 0
     * when there is no row or reading fails. The cursor is closed in every case, so the caller
     * must not use it afterwards.
     */
    public static long getCursorLong(Cursor cursor) {
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static String[] listToArr(List<String> arr) {
        String[] arrs = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            arrs[i] = arr.get(i);
        }
        return arrs;
    }

    /**
     * A view that has been laid out reports its own size; before layout the width is 0 and the
     * background drawable's intrinsic size is used instead, and a view with neither gives {0, 0}.
     */
    public static int[] getBackSize(View img) {
        if (img.getWidth() > 0) {
            return new int[]{img.getWidth(), img.getHeight()};
        }
        Drawable da = img.getBackground();
        if (da != null) {
            return new int[]{da.getIntrinsicWidth(), da.getIntrinsicHeight()};
        }
        return new int[]{0, 0};
    }

    public static Pair<String, String> pair(String key, String val) {
        return new Pair<String, String>(key, val);
    }

    public static void onResume(Activity act) {
        // Records the resumed activity as currentActivity, the owner msgErr uses for its dialogs.
        currentActivity = act;
    }

    public static void onDestroy(Activity act) {
        // currentActivity is cleared only if no other activity has resumed since; removeAct then
        // drops the callback entry when the activity is finishing.
        if (currentActivity == act) {
            currentActivity = null;
        }
        removeAct(act);
    }

    public static String jsonGetString(JSONObject obj, String key) {
        // A missing key or a value that can't be read leaves the result as "".
        String s = "";
        try {
            s = obj.getString(key);
        } catch (JSONException e) {

        }
        return s;
    }

    /**
     * Deletes depth-first so children are removed before their directory, since File.delete fails
     * on a non-empty directory. A null listFiles result skips the children, and failed deletions
     * are ignored.
     */
    public static void deleteFolder(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    Sys.deleteFolder(files[i].getAbsolutePath());
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a plain file or an unreadable
     * directory, so passing a single file gives 0 rather than its length.
     */
    public static long getFolderSize(File file) {

        long size = 0;

        File[] fileList = file.listFiles();
        if (fileList == null) {
            return 0;
        }

        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + Sys.getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    public static long getFolderSize(String file) {
        return Sys.getFolderSize(new File(file));
    }

    public static void runOnUi(final Runnable ra) {
        // The Handler is bound to the main looper, so ra runs on the UI thread in a later message
        // even when this is called from it; an exception is sent to logErr instead of reaching the
        // looper.
        Handler hand = new Handler(Looper.getMainLooper());
        hand.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ra.run();
                } catch (Exception e) {
                    Sys.logErr(e);
                }
            }
        });
    }

    /**
     * Same as runOnUi(ra), but the run is delayed by time milliseconds.
     */
    public static void runOnUi(final Runnable ra, int time) {
        Handler hand = new Handler(Looper.getMainLooper());
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ra.run();
                } catch (Exception e) {
                    Sys.logErr(e);
                }
            }
        }, time);
    }

    /**
     * Binds each field declared by obj's own class that carries XMLid to the view found under its
     * id; inherited fields are not scanned.
     */
    public static <T> void initView(T obj, View view) {
        Field[] fs = obj.getClass().getDeclaredFields();
        for (Field f : fs) {
            XMLid id = f.getAnnotation(XMLid.class);
            if (id != null) {
                View v = view.findViewById(id.value());
                setVal(obj, v, f);
            }
        }
    }
    static <T> void setVal(T obj, View v, Field f) {
    	// An id with no matching view leaves the field as it was; setAccessible lets private
    	// fields be assigned, and a type mismatch is logged through logErr.
    	if (v != null) {
            try {
                f.setAccessible(true);
                f.set(obj, v);
            } catch (Throwable  e) {
                Sys.logErr(e);
            }
        }
    }
    /**
     * Scans obj's runtime class; the three-argument form can scan a superclass instead.
     */
    public static <T> void initView(T obj, Activity view) {
        initView(obj.getClass(), obj, view);
    }

    /**
     * class1 picks whose declared fields are scanned, so passing a base class binds that base
     * class's XMLid fields on obj.
     */
    public static <T> void initView(Class<? extends Object> class1, T obj, Activity view) {
        Field[] fs = class1.getDeclaredFields();
        for (Field f : fs) {
            XMLid id = f.getAnnotation(XMLid.class);
            if (id != null) {
                View v = view.findViewById(id.value());
                setVal(obj, v, f);
            }
        }
    }
    /**
     * Returns this package's versionCode from the package manager, or 0 if the lookup fails.
     */
    public static int getVerCode() {
    	int i=0;
    	PackageInfo info;
		try {
			info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (Exception e) {
			return i;
		}
        i=info.versionCode;
        return i;
    }
    /**
     * Dialog counterpart of initView; ids are looked up with the dialog's own findViewById.
     */
    public static <T> void initView(T obj, Dialog view) {
        Field[] fs = obj.getClass().getDeclaredFields();
        for (Field f : fs) {
            XMLid id = f.getAnnotation(XMLid.class);
            if (id != null) {
                View v = view.findViewById(id.value());
                setVal(obj, v, f);
            }
        }
    }

    /**
     * Copies column i of the current JDBC row into fi according to the field's boxed type;
     * primitive and other types are left untouched. fi must already be accessible, as the fields
     * returned by getField are, or set throws IllegalAccessException.
     */
    public static void ResToObj(ResultSet cursor, int i, Field fi, Object obj) throws IllegalArgumentException, IllegalAccessException, SQLException {
        if (fi.getType() == String.class) {
            fi.set(obj, cursor.getString(i));
        } else if (fi.getType() == Integer.class) {
            fi.set(obj, cursor.getInt(i));
        } else if (fi.getType() == Long.class) {
            fi.set(obj, cursor.getLong(i));
        } else if (fi.getType() == Double.class) {
            fi.set(obj, cursor.getDouble(i));
        }
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the internal files
     * directory; both end with "/".
     */
    public static String getExternalStorage() {
        try {
            boolean sdCardExist = Environment.getExternalStorageState().
                    equals(android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File sdDir = Environment.getExternalStorageDirectory();
                return sdDir.toString() + "/";
            }
        } catch (Exception e) {

        }
        return Sys.appContext.getFilesDir().toString() + "/";
    }

    /**
     * Prefers the app-specific external files directory when it exists and falls back to the
     * internal files directory, also on any exception; the result ends with "/".
     */
    public static String getDataDir() {
        String dataDir;
        try {
            File file = appContext.getExternalFilesDir(null);
            if (file != null && file.exists()) {
                dataDir = file.toString() + "/";
            } else {
                dataDir = Sys.appContext.getFilesDir().toString() + "/";
            }
        } catch (Exception e) {
            dataDir = Sys.appContext.getFilesDir().toString() + "/";
        }
        return dataDir;
    }

    /**
     * createMenu makes the cache folder if it is absent, so callers get a directory that was at
     * least requested to exist.
     */
    public static String getCacheDir() {
        return createMenu(Sys.getDataRootDir() + "cache/");
    }

    /**
     * mkdirs creates any missing parents; the path is returned whether or not creation succeeded.
     */
    public static String createMenu(String menu) {
        File fi = new File(menu);
        if (!fi.exists()) {
            fi.mkdirs();
        }
        return menu;
    }

    /**
     * Cuts the path just after its last '/'. getDataDir always ends in '/', so the scan stops at
     * the last character and the whole path is kept.
     */
    public static String getDataRootDir() {
        String dataDir = Sys.getDataDir();
        for (int i = dataDir.length() - 1; i >= 0; i--) {
            if (dataDir.charAt(i) == '/') {
                dataDir = dataDir.substring(0, i + 1);
                break;
            }
        }
        return dataDir;
    }

    public static void initAppContext(Context cont) {
        // Re-initializes only when the application context differs, reading the density from that
        // context's current resources.
        if (appContext == null || appContext != cont.getApplicationContext()) {
            cont.getResources().getDisplayMetrics();
            density = cont.getResources().getDisplayMetrics().density;
            appContext = cont.getApplicationContext();
        }
    }

    public static int dp2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2, 10.3 dp
        // gives (int)(20.6 + 0.5) = 21.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Subtracts the same 0.5 that dp2px adds: with density 2, 20 px gives 19.5 / 2 = 9.75.
     */
    public static float px2dp(float dpValue) {
        return (dpValue - 0.5f) / density;
    }

    /**
     * name is passed to MediaPlayer.setDataSource and prepare runs synchronously on the calling
     * thread. The completion listener releases the player after playback; on any failure the
     * player is released and a toast shows the error text.
     */
    public static void playSound(String name) {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.setDataSource(name);
            player.prepare();
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            Sys.msg("播放失败!\r\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inflates with no parent, so the root layout parameters in the XML are not applied until the
     * view is added somewhere.
     */
    public static View createView(int id) {
        LayoutInflater factory = LayoutInflater.from(appContext);
        return factory.inflate(id, null);
    }

    public static View createView(Context cont, int id) {
        return LayoutInflater.from(cont).inflate(id, null);
    }

    /**
     * The optional res callback is stored in funMap under a key written into the intent, and
     * procAct in the started activity later runs it with that activity.
     */
    public static <T extends Activity> void startAct(Context act, Class<T> clas, Func1<T> res) {
        Intent intent = new Intent(act, clas);
        addIntentPara(intent, res);
        act.startActivity(intent);
    }

    /**
     * A null func leaves the intent unchanged. When the intent already carries a key, the new
     * callback is chained after the existing one under the same key, so both run in order.
     * Otherwise a fresh key is made, stored with the callback and written into the intent.
     */
    public static <T extends Activity> void addIntentPara(Intent intent, final Func1<T> func) {
        if (func != null) {
            String para = intent.getStringExtra(paraStr);
            if (para != null && para.length() > 0) {
                final Func1<Activity> oldFunc = funMap.get(para);
                if (oldFunc == null) {
                    funMap.put(para, (Func1<Activity>) func);
                } else {
                    funMap.put(para, new Func1<Activity>() {
                        @Override
                        public void run(Activity res) {
                            oldFunc.run(res);
                            func.run((T) res);
                        }
                    });
                }
            } else {
                // The uptime in milliseconds followed by the text of Math.random() makes a key
                // that is unlikely to repeat within the process.
                String ssss = "" + SystemClock.uptimeMillis() + Math.random();
                funMap.put(ssss, (Func1<Activity>) func);
                intent.putExtra(paraStr, ssss);
            }
        }
    }

    public static <T extends Activity> void startAct(Context act, Class<T> clas) {
        startAct(act, clas, null);
    }

    /**
     * Returns true when the intent carries a callback key but funMap has no entry for it; the
     * activity is then finished and currentActivity cleared, so the caller can skip further setup.
     */
    public static boolean isKilled(Activity act) {
        String para = act.getIntent().getStringExtra(paraStr);
        if (!isEmpty(para)) {
            Func1<Activity> res = funMap.get(para);
            if (res == null) {
                act.finish();
                currentActivity = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets currentActivity and runs the callback registered under this activity's key, if any. The
     * entry stays in funMap, so calling this again runs it again. Errors go to logErr.
     */
    public static void procAct(Activity act) {
        currentActivity = act;
        String para = act.getIntent().getStringExtra(paraStr);
        if (!isEmpty(para)) {
            Func1<Activity> res = funMap.get(para);
            if (res != null) {
                try {
                    res.run(act);
                } catch (Throwable e) {
                    Sys.logErr(e);
                }
            }
        }
    }

    /**
     * Removes the entry only when the activity is finishing, so an activity destroyed and
     * recreated by the system keeps its callback and procAct can find it again.
     */
    public static void removeAct(Activity act) {
        if (act.isFinishing()) {
            String para = act.getIntent().getStringExtra(paraStr);
            // An intent without a key passes null, which matches no entry because stored keys are
            // never null.
            funMap.remove(para);
        }
    }

    /**
     * Dispatches results for three request codes to callbacks held in Pic. Each callback is
     * cleared before it runs, even when the result is not RESULT_OK, so it fires at most once per
     * request.
     */
    public static void onActivityResult(
            Activity act, int requestCode, int resultCode, Intent data) {
        // For this code the returned Uri is turned into a file path with getPath; a null or empty
        // path skips the callback.
        if (requestCode == 33454) {
            Func1<String> res = Pic.getFileTable;
            if (res != null) {
                Pic.getFileTable = null;
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String currentFilePath = Sys.getPath(act, uri);
                    if (currentFilePath != null && currentFilePath.length() >= 1) {
                        try {
                            res.run(currentFilePath);
                        } catch (Throwable e) {
                            Sys.logErr(e);
                        }
                    }
                }
            }
        } else if (requestCode == 33456) {
            // This code also uses Pic.getFileTable, but passes the path from Pic.getCropFile
            // instead of reading the intent.
            Func1<String> res = Pic.getFileTable;
            if (res != null) {
                Pic.getFileTable = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        res.run(Pic.getCropFile());
                    } catch (Throwable e) {
                        Sys.logErr(e);
                    }
                }
            }
        } else if (requestCode == 33455) {
            // Uses Pic.takePhotoFunc with the path from Pic.getCameraFile; the result intent is
            // not read.
            Func1<String> res = Pic.takePhotoFunc;
            if (res != null) {
                Pic.takePhotoFunc = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        res.run(Pic.getCameraFile());
                    } catch (Throwable e) {
                        Sys.logErr(e);
                    }
                }
            }
        }
    }

    /**
     * A Uri without an authority, such as a file Uri, yields its own path. Otherwise the
     * MediaStore DATA column of the first row is read through managedQuery, and
     * getColumnIndexOrThrow throws if that column is absent.
     */
    @SuppressWarnings("deprecation")
    public static String getPath(Activity activity, Uri uri) {
        String path;
        if (uri.getAuthority() == null || uri.getAuthority().length() == 0) {
            path = uri.getPath();
        } else {
            String[] projection = {MediaStore.Audio.Media.DATA};
            Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }

    public static boolean dialogOk(Activity act, String cont) {
        // Blocks until the single button is pressed; returns true only for that button.
        return blockDialog(act, null, cont, "确定", null) == 0;
    }

    public static boolean dialogOkCancel(Activity act, String tit, String cont) {
        // True for the first button, false for the second; the dismissal code 2 from blockDialog
        // also gives false.
        return blockDialog(act, tit, cont, "确定", "取消") == 0;
    }

    public static void msgErr(String cont) {
        // Uses a fixed title string.
        msgErr(cont, "错误");
    }

    /**
     * Without a current activity only a toast is shown. Otherwise the dialog is built directly on
     * the main thread, or posted to the main looper from any other thread.
     */
    public static void msgErr(final String cont, final String tit) {
        if (currentActivity != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // currentActivity is read again here because a posted run may happen after it
                    // was cleared.
                    if (Sys.currentActivity == null) {
                        msg(cont);
                        return;
                    }
                    AlertDialog.Builder bu = new AlertDialog.Builder(Sys.currentActivity);
                    bu.setCancelable(false);
                    if (tit != null) {
                        bu.setTitle(tit);
                    }
                    if (cont != null) {
                        bu.setMessage(cont);
                    }
                    // The button has no listener, so pressing it just closes the dialog;
                    // setCancelable(false) keeps the back key from closing it.
                    AlertDialog alert = bu.setPositiveButton("确定", null).create();
                    alert.show();
                }
            };
            Looper lo = Looper.myLooper();
            if (lo != null && lo == Looper.getMainLooper()) {
                run.run();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(run);
            }
        } else {
            msg(cont);
        }
    }

    /**
     * Shows a modal dialog and blocks in a nested message loop until it is closed.
     * Returns 0 for the OK button, 1 for the cancel button and 2 when dismissed.
     */
    public static int blockDialog(
            Activity act, String tit, String cont, String buttonOk, String buttonCancel) {
        // Starts at 2, so if the loop ends without a button or cancel listener setting it, the
        // dismissal code is returned.
        final IntWrap res = new IntWrap();
        res.val = 2;
        AlertDialog.Builder bu = new AlertDialog.Builder(act);
        // With setCancelable(false) the back key and outside touches do not cancel, so the cancel
        // listener runs only if the dialog is cancelled from code.
        bu.setCancelable(false);
        if (tit != null) {
            bu.setTitle(tit);
        }
        if (cont != null) {
            bu.setMessage(cont);
        }
        if (buttonCancel != null) {
            bu.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    res.val = 1;
                    // Each listener records its code and then throws so that Looper.loop below
                    // unwinds and this method can return.
                    throw new RuntimeException("exit");
                }
            });
        }
        AlertDialog alert = bu.setPositiveButton(buttonOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        res.val = 0;
                        throw new RuntimeException("exit");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        res.val = 2;
                        throw new RuntimeException("exit");
                    }
                })
                .create();
        alert.show();
        try {
            // Runs a nested message loop on the calling thread so the dialog's events are handled
            // while this method waits; the thread needs a Looper, usually the main one. Any
            // RuntimeException raised during the loop, including one from another message, ends it
            // the same way and is swallowed; other Throwables are logged.
            Looper.loop();
        } catch (RuntimeException ee) {

        } catch (Throwable e) {
            Sys.logErr(e);
        }
        return res.val;
    }

    public static void msg(String str) {
        msg(str, false);
    }

    /**
     * Shows a toast from any thread: directly on the main thread, otherwise posted to the main
     * looper. Nothing is shown before initAppContext.
     */
    public static void msg(final String str, final boolean longTime) {
        if (appContext != null) {
            Looper lo = Looper.myLooper();
            if (lo != null && lo == Looper.getMainLooper()) {
                if (longTime) {
                    Toast.makeText(appContext, str, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
                }
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (longTime) {
                            Toast.makeText(appContext, str, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each threshold is inclusive: 1024 gives "1024 Byte", 1536 gives "1 KB" by integer division,
     * and 1572864 gives "1.5 MB". String.format uses the default locale for the decimal mark.
     */
    public static String getByte(long len) {
        return len <= 1024 ? len + " Byte" :
                len <= 1048576 ? (len / 1024) + " KB" :
                        len <= 1073741824 ? String.format("%.1f MB", (double) len / 1024 / 1024) :
                                String.format("%.1f GB", (double) len / 1024 / 1024 / 1024);
    }

    /**
     * Counts first and fills second, so the array holds exactly the instance fields that are
     * neither final, static nor marked DbIgnore, in declaration order, each made accessible for
     * later reflective reads and writes.
     */
    public static <T> Field[] getField(Class<T> c) {
        Field[] fiold = c.getDeclaredFields();
        int count = 0;
        for (Field f : fiold) {
            if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                if (f.getAnnotation(DbIgnore.class) == null) {
                    count++;
                }
            }
        }
        int i = 0;
        Field[] finew = new Field[count];
        for (Field f : fiold) {
            if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                if (f.getAnnotation(DbIgnore.class) == null) {
                    f.setAccessible(true);
                    finew[i] = f;
                    i++;
                }
            }
        }
        return finew;
    }

    public static boolean writeLog(String con) {
        return writeLog(con, getLogMenu());
    }
    /**
     * The log file lives in getDataDir, and writeLog appends to it.
     */
    public static String getLogMenu() {
        return getDataDir() + "errlog.txt";
    }
    /**
     * Appends a timestamped block to the file at menu. A file larger than 1048576 bytes is deleted
     * first, so the log restarts rather than growing without limit. Returns false if writing
     * fails.
     */
    public static boolean writeLog(String con, String menu) {
        FileWriter writer = null;
        try {
            File ff = new File(menu);
            if (ff != null && ff.length() > 1048576) {
                ff.delete();
            }
            writer = new FileWriter(menu, true);
            writer.write("------" + Sys.getNow() + "------\r\n" + con + "\r\n\r\n");
            writer.close();
        } catch (Exception e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }
    /**
     * Keeps only stack frames whose class name contains "com.", then appends the cause chain
     * recursively. The sub != error check stops a throwable that names itself as its own cause.
     */
    public static String getErrorInfo(Throwable error) {
    	if(error==null)return "";
        StackTraceElement[] ele = error.getStackTrace();
        String res = "\r\n#####" + error.toString() + "#####:";
        if(ele!=null){
	        for (StackTraceElement e : ele) {
	            if (e.getClassName().contains("com.")) {
	                res += "\r\n"
	                        + e.toString();
	            }
	        }
        }
        Throwable sub = error.getCause();
        if (sub != error && sub != null) {
            res += getErrorInfo(sub);
        }
        return res;
    }
    /**
     * Logs to logcat, appends the trimmed trace from getErrorInfo to the log file and shows the
     * message in an error dialog. For MsgException the entry also holds mInfo and the trace of
     * mOther, and mInfo is what the user sees.
     */
    public static void logErr(Throwable error) {
        Log.e("wwwwwwwwwwwwww", "errot", error);
        if (error instanceof MsgException) {
            MsgException e1 = (MsgException) error;
            Sys.writeLog(Sys.getErrorInfo(error) + "\r\n" + e1.mInfo + "\r\n" + Sys.getErrorInfo(e1.mOther));
            Sys.msgErr(e1.mInfo);
        } else {
            Sys.writeLog(Sys.getErrorInfo(error));
            Sys.msgErr(error.getMessage());
        }
    }
    /**
     * Writes the same log entries as logErr but shows nothing to the user.
     */
    public static void logErrNoMsg(Throwable error) {
        Log.e("wwwwwwwwwwwwww", "errot", error);
        if (error instanceof MsgException) {
            MsgException e1 = (MsgException) error;
            Sys.writeLog(Sys.getErrorInfo(error) + "\r\n" + e1.mInfo + "\r\n" + Sys.getErrorInfo(e1.mOther));
        } else {
            Sys.writeLog(Sys.getErrorInfo(error));
        }
    }
    /**
     * Local time in the "yyyy-MM-dd HH:mm:ss" form used for log entry headers.
     */
    public static String getNow() {
        Calendar c = Calendar.getInstance();
        return calendarToString(c, "-", true);
    }

    /**
     * Values below 10 get a leading zero; yearOp separates year, month and day, and seconds are
     * added only when showSecond is true. Calendar.MONTH is zero-based, hence the +1. showSecond
     * is a Boolean object, so passing null throws on unboxing.
     */
    public static String calendarToString(Calendar c, String yearOp, Boolean showSecond) {
        String ret = c.get(Calendar.YEAR) + yearOp;
        int month = c.get(Calendar.MONTH) + 1;
        if (month < 10)
            ret += "0";
        ret += month + yearOp;
        if (c.get(Calendar.DATE) < 10)
            ret += "0";
        ret += c.get(Calendar.DATE) + " ";
        if (c.get(Calendar.HOUR_OF_DAY) < 10)
            ret += "0";
        ret += c.get(Calendar.HOUR_OF_DAY) + ":";
        if (c.get(Calendar.MINUTE) < 10)
            ret += "0";
        ret += c.get(Calendar.MINUTE);
        if (showSecond) {
            ret += ":";
            if (c.get(Calendar.SECOND) < 10)
                ret += "0";
            ret += c.get(Calendar.SECOND);
        }
        return ret;
    }

    /**
     * commit writes the cleared file synchronously before returning.
     */
    public static void clearSPfile(String file) {
        SharedPreferences settings = appContext.getSharedPreferences(file, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores each public non-final, non-static field, inherited public ones included, as a string
     * under the field's name; a null value is stored as the text "null". Nothing happens before
     * initAppContext.
     */
    public static void objToFile(Object obj, String file) {
        if (Sys.appContext != null) {
            SharedPreferences settings = appContext.getSharedPreferences(file, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            for (Field f : obj.getClass().getFields()) {
                try {
                    if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()))
                        editor.putString(f.getName(), (f.get(obj) + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            editor.commit();
        }
    }

    /**
     * Reverses objToFile: only fields whose name is a stored key are read, and each string is
     * parsed by the field's type. A value that does not parse, such as "null" for an Integer
     * field, leaves the field unchanged and prints the trace; other field types are skipped.
     */
    public static void fileToObj(Context cont, String file, Object obj) {
        if (cont != null) {
            SharedPreferences settings = cont.getSharedPreferences(file, Activity.MODE_PRIVATE);
            if (settings != null) {
                for (Field f : obj.getClass().getFields()) {
                    if (settings.contains(f.getName())) {
                        if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                            try {
                                // A String field that was null when saved comes back as the text
                                // "null".
                                if (f.getType() == String.class) {
                                    f.set(obj, settings.getString(f.getName(), ""));
                                } else if (f.getType() == Integer.TYPE || f.getType() == Integer.class) {
                                    f.set(obj, Integer.parseInt(settings.getString(f.getName(), "0")));
                                } else if (f.getType() == Long.TYPE || f.getType() == Long.class) {
                                    f.set(obj, Long.parseLong(settings.getString(f.getName(), "0")));
                                } else if (f.getType() == Double.TYPE || f.getType() == Double.class) {
                                    f.set(obj, Double.parseDouble(settings.getString(f.getName(), "0")));
                                } else if (f.getType() == Boolean.TYPE || f.getType() == Boolean.class) {
                                    f.set(obj, Boolean.parseBoolean(settings.getString(f.getName(), "false")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public static void fileToObj(String file, Object obj) {
        fileToObj(appContext, file, obj);
    }

    /**
     * Frames are joined with no separator and include this method's own frame.
     */
    public static String getStackTrace() {
        String res = "";
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        if (stackElements != null) {
            for (int i = 0; i < stackElements.length; i++) {
                res += stackElements[i];
            }
        }
        return res;
    }

    /**
     * Needs an accessible no-arg constructor and returns null if creating the instance fails. Only
     * public fields are filled. A missing String key gives "null"; int fields parse the value's
     * text; long and double fields take the map value as it is, so anything other than a Long or
     * Double makes set throw and the field keeps its default.
     */
    public static <TT> TT map2obj(Class<TT> tt, HashMap<String, Object> map) {
        TT obj = null;
        try {
            obj = tt.newInstance();
        } catch (Exception e) {
            return obj;
        }
        for (Field f : tt.getFields()) {
            if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                try {
                    if (f.getType() == String.class) {
                        f.set(obj, map.get(f.getName()) + "");
                    } else if (f.getType() == Integer.TYPE) {
                        f.set(obj, Integer.valueOf(map.get(f.getName()) + ""));
                    } else if (f.getType() == Long.TYPE) {
                        f.set(obj, map.get(f.getName()));
                    } else if (f.getType() == Double.TYPE) {
                        f.set(obj, map.get(f.getName()));
                    }
                } catch (Exception e) {
                }
            }
        }
        return obj;
    }

    /**
     * Returns null when json is not valid object text or the class cannot be created.
     */
    public static <TT> TT json2obj(Class<TT> tt, String json) {
        TT o = null;
        try {
            o = json2obj(tt, new JSONObject(json));
        } catch (Exception e) {

        }
        return o;
    }
    /**
     * Wraps the text under the field's name so the JSONObject overload can read it: object text is
     * tried first, then array text. Any other text, null or "" changes nothing.
     */
    public static void json2objField(final Object obj, final Field f, String jsonObj) {
        if(jsonObj!=null && jsonObj.length()!=0){
	        try {
	            JSONObject jo = new JSONObject(jsonObj);
	            JSONObject jo2 = new JSONObject();
	            jo2.put(f.getName(), jo);
	            json2objField(obj, f, jo2);
	        } catch (Exception e) {
	            try {
	                JSONArray ja = new JSONArray(jsonObj);
	                JSONObject jo = new JSONObject();
	                jo.put(f.getName(), ja);
	                json2objField(obj, f, jo);
	            } catch (Exception e1) {
	            }
	        }
        }
    }
    /**
     * Fills one field from the key of the same name; fields marked DbIgnore are skipped. String
     * fields are skipped for absent or JSON null keys, but int, long and double fields use optInt,
     * optLong and optDouble, so a missing key sets 0, or NaN for double. Any failure is logged and
     * leaves the field as it is.
     */
    public static void json2objField(final Object obj, final Field f, final JSONObject jsonObj) {
        if (obj == null || f.getAnnotation(DbIgnore.class) != null) return;
        try {
            if (f.getType() == String.class) {
                if (!jsonObj.isNull(f.getName())) {
                    f.set(obj, jsonObj.optString(f.getName()));
                }
            } else if (f.getType() == Integer.TYPE) {
                f.set(obj, jsonObj.optInt(f.getName()));
            } else if (f.getType() == Long.TYPE) {
                f.set(obj, jsonObj.optLong(f.getName()));
            } else if (f.getType() == Double.TYPE) {
                f.set(obj, jsonObj.optDouble(f.getName()));
            } else if (f.getType() == ArrayList.class || f.getType() == List.class) {
                // List fields need an ArrayType annotation naming the element type, otherwise they
                // are skipped; parsed elements are appended to any list already in the field.
                ArrayType at = f.getAnnotation(ArrayType.class);
                if (at != null) {
                    @SuppressWarnings("unchecked")
					List<Object> arr = (List<Object>) f.get(obj);
                    if (arr == null) {
                        arr = new ArrayList<Object>();
                        f.set(obj, arr);
                    }
                    JSONArray arrJ = jsonObj.getJSONArray(f.getName());
                    for (int i = 0; i < arrJ.length(); i++) {
                        if (at.value() == String.class) {
                            arr.add(arrJ.optString(i));
                        } else if (at.value() == Integer.TYPE) {
                            arr.add(arrJ.optInt(i));
                        } else if (at.value() == Long.TYPE) {
                            arr.add(arrJ.optLong(i));
                        } else if (at.value() == Double.TYPE) {
                            arr.add(arrJ.optDouble(i));
                        } else {
                            // Any other element type is parsed as a nested object through
                            // json2obj.
                            arr.add(json2obj(at.value(), arrJ.getJSONObject(i)));
                        }

                    }
                }
            } else if (f.getType() == HashMap.class || f.getType() == Map.class) {
                // Map fields are filled only when ArrayType names String; each key of the nested
                // object is copied as a string and added to any entries already present.
                ArrayType at = f.getAnnotation(ArrayType.class);
                if (at != null) {
                    if (at.value() == String.class) {
                        @SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) f.get(obj);
                        if (map == null) {
                            map = new HashMap<String, String>();
                            f.set(obj, map);
                        }
                        JSONObject jo = jsonObj.optJSONObject(f.getName());
                        if (jo != null) {
                            Iterator<?> it = jo.keys();
                            while (it.hasNext()) {
                                final String name = "" + it.next();
                                map.put(name, jo.optString(name));
                            }
                        }
                    }
                }
            } else {
                // Any other type is treated as a nested object if it declares fields; a missing
                // key makes getJSONObject throw, which is caught and logged.
                if (f.getType().getDeclaredFields().length > 0) {
                    f.set(obj, json2obj(f.getType(), jsonObj.getJSONObject(f.getName())));
                }
            }
        } catch (Exception e) {
            Log.e("wwww", "wwwwwwww", e);
        }
    }

    /**
     * Needs an accessible no-arg constructor; only fields declared on tt itself are filled,
     * private ones included, and null input gives null.
     */
    public static <TT> TT json2obj(Class<TT> tt, final JSONObject jsonObj) {
        TT obj = null;
        if (jsonObj != null) {
            try {
                obj = tt.newInstance();
            } catch (Exception e) {
                return obj;
            }
            for (final Field f : tt.getDeclaredFields()) {
                if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    json2objField(obj, f, jsonObj);
                }
            }
        }
        return obj;
    }

    public static View getRootView(Activity context) {
        // The first child of the content frame is the root of the layout set with setContentView.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void imeOpen(View vi) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard only when the configuration reports no hardware keyboard.
        if (appContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS)
            imm.showSoftInput(vi, 0);
    }

    public static boolean imeIsOpen() {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without a view reports whether any view is active in the input method, not
        // whether the keyboard is on screen.
        return imm.isActive();
    }

    public static void imeClose(View vi) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
    }

    /**
     * Passes a null window token to hideSoftInputFromWindow.
     */
    public static void imeClose() {
        ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(null, 0);
    }

    /**
     * Parses through double and truncates toward zero: "3.9" gives 3 and "-3.9" gives -3. Null or
     * "" gives 0; other non-numeric text throws NumberFormatException.
     */
    public static int toInt(String str) {
        if (str != null && str.length() > 0) {
            return (int) Double.parseDouble(str);
        }
        return 0;
    }

    /**
     * Unlike toInt, "3.9" throws here because Long.parseLong accepts only integer text; null or ""
     * gives 0.
     */
    public static long toLong(String str) {
        if (str != null && str.length() > 0) {
            return Long.parseLong(str);
        }
        return 0;
    }

    /**
     * Null or "" gives 0; other non-numeric text throws NumberFormatException.
     */
    public static double toDouble(String str) {
        if (str != null && str.length() > 0) {
            return Double.parseDouble(str);
        }
        return 0;
    }

    /**
     * Returns true as soon as any network of type Wi-Fi reports connected.
     */
    public static boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

	/**
	 * Checks obj's EditText fields in declaration order and stops at the first failure: a
	 * DbNotnull field with empty text, or a DbRegex field whose text does not match the pattern.
	 * The failing field's name (the DbFieldStr value or a default label) appears in a toast, and
	 * the field gets focus and full selection. True means a check failed; errors reading a field
	 * are ignored.
	 */
	public static boolean checkView(Object obj) {
		Field[] fs=obj.getClass().getDeclaredFields();
		for(Field f:fs) {
			DbFieldStr dfs=f.getAnnotation(DbFieldStr.class);
			String name="文本";
			if(dfs !=null) {
				name=dfs.value();
			}
			if(f.getAnnotation(DbNotnull.class)!=null) {
				if(f.getType()==EditText.class) {
					try {
						f.setAccessible(true);
						EditText edit=(EditText)f.get(obj);
						if(edit.getText().toString().length()<1) {
							Sys.msg(name+"不能为空!");
							edit.requestFocus();
							edit.selectAll();
							return true;
						}
					} catch (Exception e) {
					}
				}
			}
			DbRegex rege=f.getAnnotation(DbRegex.class);
			if(rege!=null) {
				
				if(f.getType()==EditText.class) {
					try {
						f.setAccessible(true);
						EditText edit=(EditText)f.get(obj);
						String text=edit.getText().toString();
						// String.matches requires the whole text to match, so empty text fails a
						// pattern that needs characters even without DbNotnull.
						if(!text.matches(rege.value())) {
							Sys.msg(name+"无效!");
							edit.requestFocus();
							edit.selectAll();
							return true;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies through a 1444-byte buffer and overwrites any file at newPath; a missing source does
	 * nothing, and errors go to logErr. The running byte total is printed to standard output after
	 * each read.
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			Sys.logErr(e);
		} finally {
			try {
				if (inStream != null) inStream.close();
			} catch (Exception e) {
			}
			try {
				if (fs != null) fs.close();
			} catch (Exception e) {
			}
		}

	}

    /**
     * Starts the timer read by getClock and returns the start uptime in milliseconds.
     */
    public static long initClock() {
        timeClock = SystemClock.uptimeMillis();
        return timeClock;
    }

    /**
     * Milliseconds since the last initClock; before any call it is the full uptime, because
     * timeClock is 0.
     */
    public static long getClock() {
        return SystemClock.uptimeMillis() - timeClock;
    }

    /**
     * Whole seconds since the Unix epoch, truncated.
     */
    public static long getUNIXtime() {
        return System.currentTimeMillis() / 1000;
    }
    /**
     * Looks the id up in an Activity, View or Dialog and returns null for any other object.
     */
    public static View findView(Object obj, int id) {
        if (obj instanceof Activity) {
            return ((Activity) obj).findViewById(id);
        } else if (obj instanceof View) {
            return ((View) obj).findViewById(id);
        } else if (obj instanceof Dialog) {
            return ((Dialog) obj).findViewById(id);
        }
        return null;
    }

    /**
     * An empty list becomes a new empty list, and a list of Strings is returned as it is.
     * Otherwise the first public field marked ShowContent on the first element's class supplies
     * each item's text; with no marked field the result is empty, and items whose field can't be
     * read are skipped.
     */
    public static List<String> listObj2Str(List<?> arr) {
        if (arr.size() < 1) {
            arr = new ArrayList<String>();
        } else {
            Class<?> itemC = arr.get(0).getClass();
            if (itemC == String.class) {
                return (List<String>) arr;
            } else {
                Field[] fs = itemC.getFields();
                Field showField = null;
                for (Field f : fs) {
                    if (f.getAnnotation(ShowContent.class) != null) {
                        showField = f;
                        break;
                    }
                }
                ArrayList<String> li = new ArrayList<String>();
                if (showField != null) {
                    for (Object o : arr) {
                        try {
                            li.add(showField.get(o) + "");
                        } catch (Exception e) {
                        }
                    }
                }
                arr = li;
            }
        }
        return (List<String>) arr;
    }

    /**
     * Packs year*10000 + Calendar.MONTH*100 + day of month; MONTH is zero-based, so the middle
     * digits run from 00 to 11, and larger results still mean later dates.
     */
    public static int getDateInt(Calendar calendar){
        return calendar.get(Calendar.YEAR) * 10000 +
                calendar.get(Calendar.MONTH) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Wraps func so that an exception is passed to logErr instead of propagating.
     */
    public static Func tryCatch(final Func func) {
        return new Func() {
            @Override
            public void run() {
                try {
                    func.run();
                } catch (Exception e) {
                    Sys.logErr(e);
                }
            }
        };
    }

    /**
     * Only afterTextChanged is forwarded to change; an exception it throws goes to logErr.
     */
    public static void setOnTextChanged(EditText vi, final Func1<Editable> change) {
        vi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    change.run(s);
                } catch (Exception e) {
                    Sys.logErr(e);
                }
            }
        });
    }

    /**
     * Wraps click so an exception during a click goes to logErr.
     */
    public static void setOnClick(View vi, final View.OnClickListener click) {
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    click.onClick(v);
                } catch (Exception e) {
                    Sys.logErr(e);
                }
            }
        });
    }

    /**
     * Returns true on ACTION_DOWN so the view keeps receiving the gesture; ACTION_UP clears the
     * pressed state and fires onc, even if the finger is lifted outside the view. ACTION_CANCEL
     * only clears the pressed state.
     */
    public static void setOnTouchClick(final View vi, final View.OnClickListener onc) {
        vi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    vi.setPressed(false);
                    if (onc != null) {
                        try {
                            onc.onClick(v);
                        } catch (Throwable e) {
                            Sys.logErr(e);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vi.setPressed(true);
                    res = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    vi.setPressed(false);
                }
                return res;
            }
        });
    }

    /**
     * Lets subclasses throw from run; anything thrown is passed to logErr.
     */
    public static abstract class OnClickListener implements View.OnClickListener {
        public abstract void run(View v) throws Exception;

        @Override
        public void onClick(View v) {
            try {
                run(v);
            } catch (Throwable e) {
                Sys.logErr(e);
            }
        }
    }

    /**
     * Forwards only the checked state; anything thrown by run is passed to logErr.
     */
    public static abstract class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        public abstract void run(boolean checked) throws Exception;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                run(isChecked);
            } catch (Throwable e) {
                Sys.logErr(e);
            }
        }
    }

    /**
     * Returns false to the list when run throws, so that long click is not consumed.
     */
    public static abstract class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public abstract boolean run(AdapterView<?> parent, View view, int position, long id) throws Exception;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean run=false;
            
            try {
                run=run(parent,view,position,id);
            } catch (Throwable e) {
                Sys.logErr(e);
            }
            return run;
        }
    }

    /**
     * Lets subclasses throw from run; anything thrown is passed to logErr.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
        public abstract void run(AdapterView<?> parent, View view, int position, long id) throws Exception;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                run(parent, view, position, id);
            } catch (Throwable e) {
                Sys.logErr(e);
            }
        }
    }

    /**
     * Runnable whose body, runn, may throw; failures go to logErr.
     */
    public static abstract class OnRun implements Runnable {
        public abstract void runn() throws Exception;

        @Override
        public void run() {
            try {
                runn();
            } catch (Throwable e) {
                Sys.logErr(e);
            }
        }
    }

}
