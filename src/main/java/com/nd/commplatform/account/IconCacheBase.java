/*
 * Keeps an in-memory index of icons stored on disk plus a queue of waiting listeners per key.
 * setCacheName picks the IconDiskCache directory and reloads the index. getIcon then does one of
 * three things: answers from disk, queues the listener behind a fetch already running, or starts a
 * fetch through the subclass's requestIcon. Results return through deliverResult to
 * dispatchPending. The index maps a CacheKey (url and type) to an icon name, and disk files are
 * named url_type_name, so a changed name means a different file.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IconCacheBase
{
    /**
     * Null until setCacheName is called; passed to every IconDiskCache created here.
     */
    private String cacheName;
    /**
     * Despite its name, it maps each CacheKey to the icon name whose bitmap is on disk, not to a
     * url.
     */
    private HashMap iconUrls;
    /**
     * Maps a CacheKey to an ArrayList of ResultCallbacks. A key's presence means an answer for it
     * is in progress.
     */
    private HashMap pendingCallbacks;

    protected IconCacheBase()
    {
        initMaps();
    }

    private void initMaps()
    {
        this.iconUrls = new HashMap();
        this.pendingCallbacks = new HashMap();
    }

    /**
     * Always returns null, so default-icon answers carry no bitmap.
     */
    private Bitmap getDefaultBitmap(Context ctx)
    {
        return null;
    }

    /**
     * Rebuilds the index from IconDiskCache.listIcons; a null list leaves the index empty.
     */
    private void loadDiskIndex()
    {
        ArrayList icons = new IconDiskCache(this.cacheName).listIcons();
        if (icons != null)
        {
            int i = 0;
            while (i < icons.size())
            {
                NdIcon icon = (NdIcon)icons.get(i);
                CacheKey key = new CacheKey();
                key.setName(icon.getUrl());
                key.setType(icon.getType());
                this.iconUrls.put(key, icon.getName());
                i++;
            }
        }
    }

    abstract void requestIcon(String paramString, int paramInt, Context paramContext);

    abstract void notifyCallback(int paramInt, NdIcon paramNdIcon, ResultCallback paramResultCallback);

    abstract void deliverResult(CacheKey paramCacheKey, int paramInt, NdIcon paramNdIcon);

    private void loadBitmap(NdIcon icon)
    {
        // File key url_type_name; for url "u", type 2 and name "n" it is "u_2_n".
        String fileKey = buildIconKey(icon);
        icon.setBitmap(new IconDiskCache(this.cacheName).getBitmap(fileKey, icon.getType()));
    }

    protected String buildIconKey(NdIcon icon)
    {
        return icon.getUrl() + "_" + icon.getType() + "_" + icon.getName();
    }

    protected void saveBitmap(String key, Bitmap bitmap)
    {
        new IconDiskCache(this.cacheName).saveBitmap(key, bitmap);
    }

    /**
     * Same format as buildIconKey, but takes the name separately, which lets callers locate the
     * file of an older name.
     */
    protected String buildFileKey(CacheKey key, String name)
    {
        return key.getName() + "_" + key.getType() + "_" + name;
    }

    private void removeDiskEntry(String fileName)
    {
        new IconDiskCache(this.cacheName).deleteIcon(fileName);
    }

    /**
     * When a name is already recorded, that file is deleted before the new one is saved, keeping
     * one file per key. The index then records the new name.
     */
    void cacheIcon(CacheKey key, NdIcon icon)
    {
        String oldName = getIconUrl(key);
        if (oldName == null)
        {
            saveBitmap(buildIconKey(icon), icon.getBitmap());
        }
        else
        {
            String oldFileKey = buildFileKey(key, oldName);
            String newKey = buildIconKey(icon);
            removeDiskEntry(oldFileKey);
            saveBitmap(newKey, icon.getBitmap());
        }
        this.iconUrls.put(key, icon.getName());
    }

    protected String getIconUrl(CacheKey key)
    {
        String iconUrl = (String)this.iconUrls.get(key);
        return iconUrl;
    }

    /**
     * A null name, or the current name, changes nothing. A new name clears the index and the
     * pending queues, so listeners queued before the switch are never called; the index is then
     * reloaded from the new directory.
     */
    public void setCacheName(String name)
    {
        if (name == null) {
            return;
        }
        if (this.cacheName != null)
            if (this.cacheName.equals(name)) {
                return;
            }
        this.cacheName = name;
        this.iconUrls.clear();
        this.pendingCallbacks.clear();
        loadDiskIndex();
    }

    /**
     * Returns true only when the request is answered right away, either from the default name or
     * from a disk hit. It returns false for a null url, for a listener added to an existing queue,
     * and when a fetch is started.
     */
    public boolean getIcon(String url, int type, String name, Context ctx, ResultCallback listener)
    {
        if (url == null)
            return false;
        if (name == null)
            name = "";
        String defaultKey = "ffffffffffffffffffffffffffffffff";

        // The all-f name removes the cached disk file and answers the listener directly with a
        // default icon, without touching the pending queue.
        if (defaultKey.equals(name))
        {
            CacheKey cacheKey = new CacheKey();
            cacheKey.setName(url);
            cacheKey.setType(type);
            evictEntry(cacheKey);
            if (listener != null)
            {
                NdIcon icon = new NdIcon();
                icon.setVisible(true);
                icon.setUrl(url);
                icon.setType(type);
                icon.setName(defaultKey);
                Bitmap defaultBmp = getDefaultBitmap(ctx);
                icon.setBitmap(defaultBmp);
                notifyCallback(0, icon, listener);
            }
            return true;
        }

        CacheKey cacheKey = new CacheKey();
        cacheKey.setName(url);
        cacheKey.setType(type);

        // A fetch is already running for this key, so the listener joins its queue and no new
        // request is made.
        if (this.pendingCallbacks.containsKey(cacheKey))
        {
            ArrayList listeners = (ArrayList)this.pendingCallbacks.get(cacheKey);
            if (listener != null)
                listeners.add(listener);
            return false;
        }

        // The queue is created before any fetch starts, so later calls for the same key join it
        // instead of fetching again.
        ArrayList listeners = new ArrayList();
        if (listener != null)
            listeners.add(listener);
        this.pendingCallbacks.put(cacheKey, listeners);

        String cachedName = getIconUrl(cacheKey);
        if (cachedName == null)
        {
            requestIcon(url, type, ctx);
            return false;
        }

        // Refetches when the caller asks for a name other than the cached one; an empty name
        // accepts any cached version. With "a" cached, a request for "b" fetches, while a request
        // for "" loads "a".
        if ((!cachedName.equals(name)) && (!name.equals("")))
        {
            requestIcon(url, type, ctx);
            return false;
        }

        NdIcon cachedIcon = new NdIcon();
        cachedIcon.setUrl(url);
        cachedIcon.setType(type);
        cachedIcon.setName(cachedName);

        // A null bitmap, for example a missing file, falls through to a fetch.
        loadBitmap(cachedIcon);
        if (cachedIcon.getBitmap() != null)
        {
            cachedIcon.setVisible(true);
            String key1 = cachedIcon.getName();
            if (key1.equals(defaultKey))
                cachedIcon.setBitmap(null);
            // deliverResult answers the whole queue, including the caller's listener added above,
            // and removes it.
            deliverResult(cacheKey, 0, cachedIcon);
            return true;
        }

        requestIcon(url, type, ctx);
        return false;
    }

    /**
     * Deletes the disk file for the recorded name but leaves the index entry in place.
     */
    void evictEntry(CacheKey key)
    {
        String cachedName = getIconUrl(key);
        if (cachedName != null)
        {
            String diskKey = buildFileKey(key, cachedName);
            removeDiskEntry(diskKey);
        }
    }

    /**
     * The size is read once before the loop, and the key is removed afterwards, so the next
     * getIcon for it starts a new queue.
     */
    void dispatchPending(CacheKey key, int errorCode, NdIcon icon)
    {
        ArrayList pending = (ArrayList)this.pendingCallbacks.get(key);
        if (pending != null)
        {
            int size = pending.size();
            int i = 0;
            while (i < size)
            {
                ResultCallback pendingListener = (ResultCallback)pending.get(i);
                if (!pendingListener.isDestroy())
                    pendingListener.callback(errorCode, icon);
                i++;
            }
            this.pendingCallbacks.remove(key);
        }
    }

    public static class CacheKey
    {
        private int type;
        private String name;

        /**
         * Defaults are type 1 and name "0".
         */
        public CacheKey()
        {
            this.type = 1;
            this.name = "0";
        }

        public String getName()
        {
            return this.name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return this.type;
        }

        /**
         * Equality compares only hashCode values; for name "u" and type 2 the hash is that of
         * "u_2".
         */
        @Override
        public boolean equals(Object key)
        {
            if (key == null)
                return false;

            return hashCode() == key.hashCode();
        }

        @Override
        public int hashCode()
        {
            String hashStr = new StringBuilder(this.name).append('_').append(this.type).toString();

            return hashStr.hashCode();
        }
    }
}
