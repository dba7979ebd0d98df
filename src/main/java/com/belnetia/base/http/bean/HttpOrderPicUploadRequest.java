/*
 * Uploads one picture for an order ("bs.inf.orderpic") as image/jpeg, into one of five form-field
 * slots chosen by index. Type 1 sends cropped bytes held in memory, and type 0 streams the file
 * through a Uri. getFilePath returns null, so getUri or getData carry the content. Session id,
 * order id and pic_type go as params, and the what value depends on the type.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.belnetia.base.http.Iface.IUploadListener;
import com.belnetia.teamin.utils.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpOrderPicUploadRequest extends HttpPutFileRequestBase
{
    /**
     * These are the slot names for index 0 to 4. getFileName reads mFileField[mIndex], so an index
     * outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] mFileField = {
            "pic1", "pic2", "pic3", "pic4", "pic5"
    };

    /**
     * Crop limits passed to getCropImageData: 300×300 pixels and 512 KB, which is 524288 bytes.
     */
    private static final int WIDTH_LIMIT = 300;
    private static final int HEIGHT_LIMIT = 300;
    private static final int BYTE_LIMIT = 512 * 1024;

    private int mType;
    private String mOrderId;
    private Uri mUri = null;
    private byte[] mData = null;
    private int mIndex;

    public HttpOrderPicUploadRequest(Context context, String orderId, int type, int index, String filepath)
    {
        super(context);

        mOrderId = orderId;
        mType = type;
        mIndex = index;

        Uri tempuri = Uri.fromFile(new File(filepath));
        // Type 1 loads and crops the image now, while type 0 keeps only the Uri. For any other
        // type, both mUri and mData stay null.
        switch (type)
        {
        case 1:
            mData = AppUtils.getCropImageData(mContext, tempuri, WIDTH_LIMIT, HEIGHT_LIMIT, BYTE_LIMIT);
            Log.d("debug", ">>>>>>>>>>> " + mData.length);
            break;

        case 0:
            mUri = tempuri;
            break;
        }
    }

    /**
     * This constructor skips cropping and stores the bytes as given. mUri stays null whatever the
     * type.
     */
    public HttpOrderPicUploadRequest(Context context, String orderId, int type, int index, byte[] data)
    {
        super(context);

        mOrderId = orderId;
        mType = type;
        mIndex = index;
        mData = data;
    }

    @Override
    public String getKey()
    {
        return "bs.inf.orderpic";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", mSp.getSessionId());
        map.put("order_id", mOrderId);
        map.put("pic_type", "" + mType);
        return map;
    }

    @Override
    public int getHandlerWhatValue()
    {
        // Type 0 reports 2010, and type 1 or any other value reports 2009.
        int id = 2009;
        switch (mType)
        {
        case 0:
            id = 2010;
            break;
        }

        return id;
    }

    @Override
    public String getJson()
    {
        return super.getJson();
    }

    @Override
    public String getFilePath()
    {
        return null;
    }

    @Override
    public String getFileName()
    {
        return mFileField[mIndex];
    }

    @Override
    public String getContentType()
    {
        return "image/jpeg";
    }

    @Override
    public IUploadListener getUploadListener()
    {
        return super.getUploadListener();
    }

    @Override
    public Uri getUri()
    {
        return mUri;
    }

    @Override
    public byte[] getData()
    {
        return mData;
    }

    /**
     * Shows which of the five slots this upload fills.
     */
    public int getIndex()
    {
        return mIndex;
    }

}
