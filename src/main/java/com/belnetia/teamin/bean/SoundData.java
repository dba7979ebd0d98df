/*
 * Extends the server sound payload with a local id and a local file path, both serialized by Gson.
 * getPath returns the stored path instead of the parent's cache path, and it is null until setPath
 * is called.
 */
package com.belnetia.teamin.bean;

import com.google.gson.annotations.SerializedName;

public class SoundData extends SoundDataServer {

    @SerializedName("path")
    private String path;
    @SerializedName("local_id")
    private String localId;

    public SoundData(String localId) {
        super();
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }
    
    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
