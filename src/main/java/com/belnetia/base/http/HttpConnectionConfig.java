/*
 * Loads http_config.properties from the app's assets once into a process-wide singleton and serves
 * connection settings from it: the encoding, the action and a key chosen by request type. URLs are
 * not read from the file; they come from ApiHttp.INSTANCE. The type TYPE_PERMIT_URL selects the
 * permit key and permit URL, and every other type falls back to the default key and URL.
 * getInstence must be called before any getter, and only the Context from the first call is used
 * to read the assets.
 */
package com.belnetia.base.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.df.apis.ApiHttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HttpConnectionConfig implements IHttpConnectionConfig
{
    private static final String TAG = HttpConnectionConfig.class.getSimpleName();
    private static final boolean DEBUG = true;

    private static final String PROPERTIES_KEY = "key";
    private static final String PROPERTIES_ENCODE = "encode";
    private static final String PROPERTIES_ACTION = "action";
    
    private static final String PROPERTIES_PERMIT_KEY = "permit_key";
    
    /**
     * Request type that routes getKey(int) and getUrl(int) to the permit entries; any other int
     * value gets the defaults.
     */
    public static final int TYPE_PERMIT_URL = 10;

    private static HttpConnectionConfig mInstence = null;
    
    /**
     * Stays null if the asset cannot be opened, because it is created only after assets.open
     * succeeds.
     */
    private Properties mProperties;
    
    private HttpConnectionConfig(Context context)
    {
        Resources res = context.getResources();
        AssetManager assets = res.getAssets();
        
        InputStream is = null;
        try
        {
            is = assets.open("http_config.properties");
            
            mProperties = new Properties();
            mProperties.load(is);
        }
        catch (IOException e)
        {
            if (DEBUG) Log.d(TAG, "Failed to open http_config property file");
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the stream whether load succeeded or threw; a failure
            // while closing is only printed.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls build one instance;
     * later calls ignore their context argument.
     */
    public synchronized static HttpConnectionConfig getInstence(Context context)
    {
        if (mInstence == null)
        {
            mInstence = new HttpConnectionConfig(context);
        }
        return mInstence;
    }
    
    @Override
    public String getEncode()
    {
        return mProperties.getProperty(PROPERTIES_ENCODE);
    }

    @Override
    public String getKey()
    {
        return mProperties.getProperty(PROPERTIES_KEY);
    }

    @Override
    public String getAction()
    {
        return mProperties.getProperty(PROPERTIES_ACTION);
    }

    @Override
    public String getUrl()
    {
        return ApiHttp.INSTANCE.getURL();
    }
    
    /**
     * Example: getKey(10) returns the permit_key property and getKey(0) returns the key property;
     * either is null when the property is absent.
     */
    @Override
    public String getKey(int type)
    {
        String key = null;
        switch (type)
        {
        case TYPE_PERMIT_URL:
            key = mProperties.getProperty(PROPERTIES_PERMIT_KEY);
            break;
            
        default:
            key = getKey();
            break;
        }
        return key;
    }
    
    /**
     * Same dispatch as getKey(int): type 10 gets the permit URL, and any other type gets getUrl().
     */
    @Override
    public String getUrl(int type)
    {
        String url = null;
        switch (type)
        {
        case TYPE_PERMIT_URL:
            url = ApiHttp.INSTANCE.getPERMIT_URL();
            break;
            
        default:
            url = getUrl();
            break;
        }
        return url;
    }
}
