package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

/**
 * Singleton icon cache that fetches missing icons through IconDataRequest. requestIcon starts a
 * fetch with an IconCallback that remembers the url and type. When the fetch finishes, the
 * callback updates the disk cache with cacheIcon or evictEntry, then calls deliverResult.
 * deliverResult hands the result to the base class's dispatchPending, which answers each listener
 * queued under that key and clears the queue.
 */
public class IconCache extends IconCacheBase
{
    private static IconCache instance = null;

    protected IconCache()
    {
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static IconCache getInstance()
    {
        if (instance == null)
            instance = new IconCache();
        return instance;
    }

    @Override
    protected void requestIcon(String url, int type, Context ctx)
    {
        IconDataRequest dataRequest = new IconDataRequest();
        IconCallback callback = new IconCallback(url, type);
        dataRequest.requestIconData(url, null, ctx, callback);
    }

    @Override
    void notifyCallback(int errorCode, NdIcon icon, ResultCallback listener)
    {
        // A null or destroyed listener is skipped silently.
        if ((listener == null) || (listener.isDestroy()))
            return;
        listener.callback(errorCode, icon);
    }

    @Override
    void deliverResult(IconCacheBase.CacheKey key, int errorCode, NdIcon icon)
    {
        dispatchPending(key, errorCode, icon);
    }

    class IconCallback extends ResultCallback
    {
        private String iconKey;
        private int iconType;

        public IconCallback(String url, int type)
        {
            this.iconKey = url;
            this.iconType = type;
        }

        public void onIconLoaded(int errorCode, NdIcon icon)
        {
            // With no icon, a key rebuilt from the requested url and type still releases the
            // queued listeners, passing them the error code.
            if (icon == null)
            {
                IconCacheBase.CacheKey cacheKey = new IconCacheBase.CacheKey();
                cacheKey.setName(this.iconKey);
                cacheKey.setType(this.iconType);
                deliverResult(cacheKey, errorCode, icon);
                return;
            }

            // A fetched icon is marked not visible. Its key comes from the icon's own url and
            // type, which must equal the requested pair for the right queue to be released.
            icon.setVisible(false);
            IconCacheBase.CacheKey cacheKey = new IconCacheBase.CacheKey();
            cacheKey.setName(icon.getUrl());
            cacheKey.setType(icon.getType());

            String iconName = icon.getName();
            String defaultKey = "ffffffffffffffffffffffffffffffff";
            boolean useDefault = defaultKey.equals(iconName);
            // The all-f name marks the default icon. Its old disk file is removed and the bitmap
            // cleared instead of being saved; the index entry stays.
            if (useDefault)
            {
                evictEntry(cacheKey);
                icon.setBitmap(null);
            }
            else
            {
                cacheIcon(cacheKey, icon);
            }

            deliverResult(cacheKey, errorCode, icon);
        }

        @Override
        public void callback(int errorCode, Object item)
        {
            onIconLoaded(errorCode, (NdIcon)item);
        }
    }
}
