/*
 * Takes location fixes with the Baidu location SDK and measures distances from the last one. start
 * creates the client on first use and starts it. The listener keeps the fix in myPos, passes it to
 * onRecvLocation, and then stops the client, so a single start ends after the first delivered fix.
 * The distance helpers read myPos and return 0 or an empty string before any fix arrives.
 */
package com.belnetia.model;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.df.global.Sys;

public class Loca {
    static LocationClient mLocationClient = null;

    public static BDLocation myPos = null;

    public static BDLocationListener onRecvLocation = null;
    static BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            myPos = location;
            if(onRecvLocation != null) onRecvLocation.onReceiveLocation(location);
            stop();
        }
    };

    /**
     * Lazily builds the single client with high accuracy, the coordinate type set below, a 5000 ms
     * scan span, and address and direction enabled. Both start and stop call it, so either may
     * come first.
     */
    static void init() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(Sys.appContext);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(locationListener);
        }
    }

    public static void start() {
        init();
        mLocationClient.start();
    }

    public static void stop() {
        init();
        mLocationClient.stop();
    }

    /**
     * x is longitude and y latitude, swapped into LatLng's latitude-first order; the result is
     * DistanceUtil's distance.
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        LatLng pt1 = new LatLng(y1, x1);
        LatLng pt2 = new LatLng(y2, x2);
        return DistanceUtil.getDistance(pt1, pt2);
    }

    /**
     * Returns 0 when there is no fix yet or x is not positive.
     */
    public static double getMyDistance(double x, double y) {
        if (myPos == null || x <= 0) return 0;
        return getDistance(x, y, myPos.getLongitude(), myPos.getLatitude());
    }

    /**
     * Below 1000 the value is shown as whole 米, and otherwise as 千米 with one decimal: 850.4 gives
     * "850米", and 2345 gives "2.3千米".
     */
    public static String getDistanceStr(double x1, double y1, double x2, double y2) {
        LatLng pt1 = new LatLng(y1, x1);
        LatLng pt2 = new LatLng(y2, x2);
        double len = DistanceUtil.getDistance(pt1, pt2);
        if (len < 1000)
            return String.format("%.0f米", len);
        else
            return String.format("%.1f千米", len / 1000);
    }
    /**
     * Empty when there is no fix or x is not positive; otherwise three spaces followed by
     * getDistanceStr's text.
     */
    public static String getMyDistanceStr(double x, double y) {
        if (myPos == null || x <= 0) return "";
        return "   " + getDistanceStr(x, y, myPos.getLongitude(), myPos.getLatitude());
    }
}
