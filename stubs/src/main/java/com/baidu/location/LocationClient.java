// Stand-in for the Baidu location SDK (no device positioning here): start() reads the fix from the
// system property "fake.location" = "latitude,longitude,address" and delivers it on the main thread
// to the registered listeners, again every scanSpan ms (at least 1000) until stop(). No property: no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
    public static final String SETTING = "fake.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation loc = readFix();
            if (loc != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    static BDLocation readFix() {
        String s = System.getProperty(SETTING);
        if (s == null) return null;
        String[] parts = s.split(",", 3);
        if (parts.length < 3 || parts[2].trim().length() == 0) return null;
        try {
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    parts[2].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
