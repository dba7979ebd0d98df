/*
 * Gson-mapped sound payload holding the text, the sound id and the length as strings. It formats
 * the length for display and builds a cache file path from the sound id.
 */
package com.belnetia.teamin.bean;

import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;

public class SoundDataServer  { 


    @SerializedName("text")
    public String text = "";
    @SerializedName("sound_id")
    public String sound_id = "";
    @SerializedName("length")
    public String length = "";
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSoundId() {
        return sound_id;
    }
    
    public void setSoundId (String soundId) {
    	sound_id = soundId;
    }

    public String getLength() {
        // For example, "12s" gives 12" and a null or empty length gives 0".
        String length = "0\"";
        if (this.length != null && this.length.length() != 0) {
        	length = this.length.replace("s", "") +"\"";
        }
        return length;
    }
    
    public String getPath () {
    	return getAidPath();
    }
    
    public String getAidPath () {
    	// The path is the directory returned by Sys.createMenu for the cache sound folder,
    	// followed by the sound id and ".mp3".
    	return Sys.createMenu(Sys.getCacheDir() + "sound/") + getSoundId() + ".mp3";
    }

    public void setLength (long lengthm) {
    	// Integer division after adding 700 rounds remainders of 300 or more up. For example, 2300
    	// gives "3", 2299 gives "2" and 299 gives "0".
    	this.length = ""+((lengthm+700)/1000);
    }
    
}
