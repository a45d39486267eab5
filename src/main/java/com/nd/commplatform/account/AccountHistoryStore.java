/*
 * Keeps a most-recent-first list of saved username/password accounts in a private app file, stored
 * as JSON of the form {"array":[...]} with each element written and read by Account2. The
 * constructor loads the file straight away. Callers then change the list in memory through
 * addAccount, removeAccount or clear, and must call save to write it back. Read and write errors
 * are swallowed, so a missing or bad file just gives an empty or partial list.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistoryStore {

    /**
     * Holds Account2 entries with the latest added at index 0; getAccounts hands out this same
     * Vector, so changes made through it also change what save writes.
     */
    private Vector accounts = new Vector<Account2>(11);

    public AccountHistoryStore(Context ctx) {
        load(ctx);
    }

    /**
     * Reads the whole stream into a buffer that grows by 1024 bytes each time it fills, then
     * decodes it as UTF-8. For a 1500-byte file, the reads fill 1024 bytes, the buffer grows to
     * 2048, the next read adds 476, and the end-of-stream read ends the loop with 1500 bytes
     * decoded.
     */
    private static String readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int offset = 0;
        for(; ;) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if(-1 == read) {
                break;
            } else {
                offset += read;
                if(buffer.length == offset) {
                    byte[] tmp = new byte[buffer.length + 1024];
                    System.arraycopy(buffer, 0, tmp, 0, buffer.length);
                    buffer = tmp;
                }
            }
        }
        return new String(buffer, 0, offset, "UTF-8");
    }

    private void loadFromJson(JSONObject json) throws JSONException {
        // A missing "array" key leaves the list unchanged; a bad element throws partway through,
        // keeping the entries already added.
        JSONArray array = json.optJSONArray("array");
        if(null != array) {
            for(int i = 0, count = array.length(); i < count; i++) {
                json = array.getJSONObject(i);
                Account2 acc = new Account2(json);
                accounts.add(acc);
            }
        }
    }

    private void load(Context ctx) {
        try {
            // Cleared first so a reload never duplicates entries, even when the file turns out to
            // be missing.
            accounts.clear();
            FileInputStream in = ctx.openFileInput("nd_pref_account_140211");
            String txt = readStream(in);
            in.close();

            loadFromJson(new JSONObject(txt));
        } catch(FileNotFoundException e) {
            //Doesn't matter if no file  existed.
        } catch(IOException e) {
        } catch(JSONException e) {
        }
    }

    private JSONObject toJson() throws JSONException {
        JSONArray data = new JSONArray();
        for(Iterator iter = accounts.iterator(); iter.hasNext();) {
            Account2 acc = (Account2) iter.next();
            data.put(acc.toJson());
        }
        JSONObject obj = new JSONObject();
        obj.put("array", data);
        return obj;
    }

    public Account2 findAccount(String username) {
        for(Iterator iter = accounts.iterator(); iter.hasNext();) {
            Account2 acc = (Account2) iter.next();
            // Matching is left to Account2.matchName; the first entry giving a non-null result
            // wins.
            if(null != acc.matchName(username)) {
                return acc;
            }
        }
        return null;
    }

    public List getAccounts() {
        return accounts;
    }

    public void save(Context ctx) {
        try {
            String content = toJson().toString();
            FileOutputStream out = ctx.openFileOutput("nd_pref_account_140211",
                    Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch(FileNotFoundException e) {
        } catch(UnsupportedEncodingException e) {
        } catch(IOException e) {
        } catch(JSONException e) {
        }
    }

    /**
     * An empty or null user is ignored and returns false. Otherwise any matching entry is dropped
     * and a fresh one is put at the front, so re-adding a user moves it to the top with the new
     * password. A null password is stored as "".
     */
    public boolean addAccount(String user, String pwd) {
        boolean hasUpdate = false;
        if(!TextUtils.isEmpty(user)) {
            if(null == pwd) {
                pwd = "";
            }
            Account2 acc = findAccount(user);
            if(null != acc) {
                accounts.remove(acc);
            }
            acc = new Account2(user, pwd);
            accounts.add(0, acc);
            hasUpdate = true;
        }
        return hasUpdate;
    }

    public boolean clear() {
        // True only if there was anything to remove.
        boolean changed = accounts.size() != 0;
        accounts.clear();
        return changed;
    }

    public boolean removeAccount(String user) {
        Account2 acc = findAccount(user);
        // False when no entry matches the name.
        return (null == acc) ? false : accounts.remove(acc);
    }
}
