/*
 * Holds a shared location's longitude, latitude and text, producing a static map image address
 * with a marker there and the text prefixed by 位置:.
 */
package com.belnetia.model;

public class MapTxt {
    public double longitude = 0;
    public double latitude = 0;
    public String text = "";

    public String getPicUrl() {
        return "http://api.map.baidu.com/staticimage?width=400&height=200&zoom=17" +
                "&markerStyles=s,A,0xff0000&markers=" + longitude + "," + latitude;
    }

    public String getText() {
        return "位置:" + text;
    }
}
