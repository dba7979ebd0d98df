/*
 * Callbacks for an upload: start, bytes transferred out of the total, cancel, waiting for the
 * server, and finish.
 */
package com.belnetia.base.http.Iface;

public interface IUploadListener
{
    public void onStart();

    public void transferred(long xferLen, long totalLen);

    public void onCalcel();
    public void waitServerResponse();

    public void onFinish();
}
