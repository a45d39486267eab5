/*
 * Keeps account-name history in two places: an in-memory list of recent names and an
 * AccountHistoryStore saved through a context. The list is created on demand by indexOf, getList,
 * setRecords or clearAll, the store by getStore, and reset drops both. getSuggestions merges the
 * two, memory first. addRecord and clearAll update both places, while removeRecord touches memory
 * only when asked; each saves the store only when it reports a change.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SearchHistory
{
    private static boolean loaded = false;
    private static ArrayList<String> cachedList;
    private static AccountHistoryStore store;

    /**
     * The context is used only on first creation; later calls return the same store whatever
     * context they pass, until reset.
     */
    public static AccountHistoryStore getStore(Context context)
    {
        if (store == null)
        {
            store = new AccountHistoryStore(context);
        }

        return store;
    }

    // keyword可以为null
    public static List<String> getSuggestions(Context context, String keyword,
            boolean suggestOnly, int count)
    {
        // Collects names until count is reached: the keyword first when suggestOnly is set, then
        // memory entries, then store names not already present, skipping the keyword each time.
        // For example, with keyword "ab", count 3, memory ["ab","cd"] and stored ["cd","ef","gh"],
        // the result is ["ab","cd","ef"]. A null keyword matches no name, so nothing is skipped.
        Vector<String> res = new Vector<String>(count);
        if (suggestOnly && !TextUtils.isEmpty(keyword))
        {
            res.add(keyword);
        }

        List<String> cache = getList();

        // 先取内存中的记录
        for (String s : cache)
        {
            if (s.equals(keyword))
                continue;

            res.add(s);
            if (res.size() >= count)
                return res;
        }

        // 补充不足的
        AccountHistoryStore store = getStore(context);
        List<Account2> accounts = store.getAccounts();
        for (int i = 0; i < accounts.size(); i++)
        {
            Account2 account = accounts.get(i);
            if (account.getName().equals(keyword))
                continue;

            boolean exists = false;
            for (String str : res)
            {
                if (str.equals(account.getName()))
                {
                    exists = true;
                    break;
                }
            }

            if (!exists)
            {
                res.add(account.getName());
                if (res.size() >= count)
                    return res;
            }
        }

        return res;
    }

    public static void reset()
    {
        store = null;
        cachedList = null;
        loaded = false;
    }

    /**
     * Moves the name to the front: ["a","b","c"] with "c" becomes ["c","a","b"], and a new name is
     * inserted at index 0. indexOf creates the list if needed, so the remove and add below never
     * see null.
     */
    private static void pushRecent(String string)
    {
        // 存在则置顶
        int index = indexOf(string);
        if (index >= 0)
            cachedList.remove(index);
        cachedList.add(0, string);
    }

    /**
     * Replaces the contents of the same list instance, so a list obtained earlier from getList
     * sees the new names. This is the only place where loaded becomes true.
     */
    public static void setRecords(ArrayList<String> names)
    {
        cachedList = cachedList == null ? new ArrayList<String>() : cachedList;
        cachedList.clear();
        cachedList.addAll(names);
        loaded = true;
    }

    /**
     * 添加历史记录
     */
    public static boolean addRecord(Context context, String name, String psw)
    {
        if (TextUtils.isEmpty(name))
            return false;

        pushRecent(name);

        AccountHistoryStore store = getStore(context);
        // A null password is stored as an empty string. The memory list was already updated
        // whether or not the store changes.
        boolean changed = store.addAccount(name, psw == null ? "" : psw);
        if (changed)
            store.save(context);

        return changed;
    }

    public static boolean removeRecord(Context context, String name,
            boolean withFilter) // 是否同时从内存记录中移除
    {
        if (TextUtils.isEmpty(name))
            return false;

        if (withFilter)
        {
            removeFromList(name);
        }

        AccountHistoryStore store = getStore(context);
        boolean changed = store.removeAccount(name);
        if (changed)
            store.save(context);

        return changed;
    }

    private static void removeFromList(String name)
    {
        int i = indexOf(name);
        if (i >= 0)
        {
            cachedList.remove(i);
        }
    }

    public static boolean isListLoaded()
    {
        return loaded;
    }

    /**
     * Empties both the memory list and the store but leaves loaded unchanged.
     */
    public static boolean clearAll(Context context)
    {
        cachedList = cachedList == null ? new ArrayList<String>() : cachedList;
        cachedList.clear();

        AccountHistoryStore store = getStore(context);
        boolean res = store.clear();
        if (res)
            store.save(context);
        return res;
    }

    /**
     * Scans the list in order with equals and returns the first match's position, or -1 when the
     * name is absent.
     */
    private static int indexOf(String name)
    {
        cachedList = cachedList == null ? new ArrayList<String>() : cachedList;

        int index = -1;
        for (String s : cachedList)
        {
            index++;
            if (name.equals(s))
                return index;
        }

        return -1;
    }

    /**
     * Returns the live cached list rather than a copy, so changes made by a caller alter the
     * history itself.
     */
    public static List getList()
    {
        cachedList = cachedList == null ? new ArrayList<String>() : cachedList;
        return cachedList;
    }
}
