/*
 * Callbacks for a download's start, its progress as downloaded against total length, cancel, and
 * finish.
 */
package com.belnetia.base.http.Iface;

public interface IDownloadListener
{
    public void onStart();

    public void onProgress(int totalLen, int downloaded);

    public void onCancel();

    public void onFinish();
}
