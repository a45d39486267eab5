/*
 * Runs friend-list work for the logged-in user on one background HandlerThread and publishes
 * loaded friend lists to Observers. start stops any earlier run, creates the thread and handler,
 * and posts a FriendFetchTask that loads the user's friends and then begins a once-a-minute login
 * check. Other calls post numbered messages that the handler applies to the current task's
 * FriendListLoader. stop tears everything down, including all observers, so listeners must be
 * added after start. requestLoad, removeFriend and updateRecord use the handler directly and need
 * start to have run first.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Observable;

public final class FriendCache extends Observable {

    private static FriendCache instance = null;

    public static FriendCache getInstance() {
        if(null == instance) {
            instance = new FriendCache();
        }
        return instance;
    }

    /**
     * These three are shared between callers and the handler. stop nulls the thread and task but
     * keeps the handler, which initWorker replaces when its looper no longer matches the new
     * thread.
     */
    HandlerThread workerThread;
    FriendMessageHandler handler;
    FriendFetchTask task;

    private FriendCache() {

    }

    private void initWorker() {
        // stop runs first, so a second start drops the previous task, its pending messages and all
        // observers before the new thread exists.
        stop();
        FriendInfoCache.getInstance().registerObserver();
        if(null == workerThread) {
            workerThread = new HandlerThread("FriendBgManager[thread]",
                    Thread.MAX_PRIORITY);
            workerThread.start();
        }
        // After stop the old handler still points at the quit thread's looper, so this comparison
        // forces a new handler for the new thread.
        if(null == handler || handler.getLooper() != workerThread.getLooper()) {
            handler = new FriendMessageHandler(workerThread
                    .getLooper());
        }
    }

    private void startTask(Context context, String key) {
        task = new FriendFetchTask(context, key);
        handler.post(task);
    }

    private boolean isNotLoggedIn() {
        return !AccountService.getInstance().isLoggedIn();
    }

    private void scheduleTick() {
        if(null != handler) {
            // Message 5 is handled 60 seconds later; it checks the login and either stops
            // everything or schedules itself again.
            handler.sendEmptyMessageDelayed(5, 60000);
        }
    }

    class FriendMessageHandler extends Handler {

        public FriendMessageHandler(Looper looper) {
            super(looper);
        }

        // Message 5 is the periodic login check; the others act on the loaded friend list.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            if(5 == what) {
                if(isNotLoggedIn()) {
                    stop();
                } else {
                    scheduleTick();
                }
            } else if(null != task) {
                FriendListLoader saver = task.getStore();
                switch(what) {
                // Message 1 carries {application context, uin} and goes to addFriend, as sent by
                // requestLoad; 2 carries the same pair for startFriendSync; 3 carries a uin to
                // remove; 4 carries {uin, remark}.
                case 1: {
                    Object[] args = (Object[]) msg.obj;
                    Context ctx = (Context) args[0];
                    saver.addFriend((String) args[1], ctx);
                }
                    break;
                case 2: {
                    Object[] args = (Object[]) msg.obj;
                    Context ctx = (Context) args[0];
                    saver.startFriendSync((String) args[1], ctx);
                }
                    break;
                case 3: {
                    saver.removeFriend((String) msg.obj);
                }
                    break;
                case 4: {
                    String[] info = (String[]) msg.obj;
                    saver.updateRemark(info[0], info[1]);
                }
                    break;
                }
            }
        }
    }

    public void start(Context applicationContext, String userId) {
        initWorker();
        startTask(applicationContext, userId);
    }

    class FriendFetchTask implements Runnable {

        private FriendListLoader store = new FriendListLoader();
        private Context context;
        private String key;

        public FriendFetchTask(Context applicationContext, String key) {
            // Keeps only the application context; run and release both drop it afterwards.
            this.context = applicationContext.getApplicationContext();
            this.key = key;
            store.setListener(new FriendListLoader.FriendListCallback() {

                @Override
                public void onFriendsLoaded(List friends) {
                    // setChanged is required, or Observable.notifyObservers does nothing.
                    setChanged();
                    notifyObservers(friends);
                }
            });
        }

        public void release() {
            context = null;
            store.setListener(null);
            store.stop();
        }

        public FriendListLoader getStore() {
            return store;
        }

        /**
         * Runs on the worker thread: it loads the user, fetches the friends, and only then starts
         * the login tick.
         */
        @Override
        public void run() {
            store.loadUser(key);
            store.fetchFriends(context);
            context = null;
            scheduleTick();
        }

    }

    public void addListener(FriendCacheObserver o) {
        addObserver(o);
    }

    public void removeFriend(String uin) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = uin;
        handler.sendMessage(msg);
    }

    public void updateRecord(String uin, String remark) {
        Message msg = handler.obtainMessage();
        msg.what = 4;
        msg.obj = new String[] {
                uin, remark
        };
        handler.sendMessage(msg);
    }

    public void stop() {
        FriendInfoCache.getInstance().release();
        deleteObservers();
        if(null != task) {
            if(null != handler) {
                // Removes the task from the queue in case it has not run yet, before releasing its
                // loader.
                handler.removeCallbacks(task);
            }
            task.release();
            task = null;
        }
        if(null != handler) {
            // Clears messages 1 through 5, which includes the pending login tick.
            for(int i = 1; i < 6; i++) {
                handler.removeMessages(i);
            }
        }
        if(null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
    }

    public void requestLoad(Context context, String uin) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = new Object[] {
                context.getApplicationContext(), uin
        };
        handler.sendMessage(msg);
    }

    public void removeListener(FriendCacheObserver o) {
        deleteObserver(o);
    }
}
