package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store of login settings in SharedPreferences, mirrored in one shared LoginSession.
 * loadLoginState copies the five saved values into the session and commits it. The getters for
 * user name, auto-login sign, auto-login and save-password return the session's value whenever the
 * session has a non-empty user name, and the stored preference otherwise. The save methods write
 * only to preferences, so the session reflects them only after the next loadLoginState. The
 * preference file is named by BitmapUtil's channel tag, or "snsPreferences" when that tag is null.
 */
public class LoginPrefs
{
    /**
     * Created lazily by loadLoginState, getPreferences or getEditor; the getters read it only
     * after getPreferences has run, so it exists by then.
     */
    public static LoginSession session;

    /**
     * Missing preferences load as "" or false here. The method returns the result of
     * session.commit.
     */
    public static boolean loadLoginState(Context context)
    {
        if (session == null) {
            session = new LoginSession(null);
            session.init();
        }
        session.setUserName(getPreferences(context).getString("userName", ""));
        session.setAutoLoginSign(getPreferences(context).getString("autoLoginSign", ""));
        session.setAutoLogin(getPreferences(context).getBoolean("autoLogin", false));
        session.setSavePassword(getPreferences(context).getBoolean("isSavePassword", false));
        session.setSimNum(getPreferences(context).getString("simNum", ""));

        return session.commit();
    }

    /**
     * The preference read runs first and creates the session if needed. Missing values default to
     * null here, unlike the "" used in loadLoginState.
     */
    public static String getUserName(Context context)
    {
        String userName = getPreferences(context).getString("userName", null);
        if (session.getUserName().length() > 0)
            userName = session.getUserName();
        return userName;
    }

    /**
     * Returns false only when an exception is thrown. The session keeps its old user name, and
     * since it wins when non-empty, getUserName keeps returning the old name until loadLoginState
     * runs.
     */
    public static boolean saveUserName(Context context, String userName)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("userName", userName);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static String getAutoLoginSign(Context context)
    {
        String autoLoginSign = getPreferences(context).getString("autoLoginSign", null);
        if (session.getUserName().length() > 0)
            autoLoginSign = session.getAutoLoginSign();
        return autoLoginSign;
    }

    public static boolean saveAutoLoginSign(Context context, String autoLoginSign)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("autoLoginSign", autoLoginSign);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isAutoLogin(Context context)
    {
        boolean isAutoLogin = getPreferences(context).getBoolean("autoLogin", false);
        if (session.getUserName().length() > 0)
            isAutoLogin = session.isAutoLogin();
        return isAutoLogin;
    }

    public static boolean saveAutoLogin(Context context, boolean autoLogin)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("autoLogin", autoLogin);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isSavePassword(Context context)
    {
        boolean isSavePassword = getPreferences(context).getBoolean("isSavePassword", false);
        if (session.getUserName().length() > 0)
            isSavePassword = session.isSavePassword();
        return isSavePassword;
    }

    public static boolean saveSavePassword(Context context, boolean savePassword)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("isSavePassword", savePassword);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Unlike the other getters, this one reads only the preference and never the session.
     */
    public static String getSimNum(Context context)
    {
        String simNum = getPreferences(context).getString("simNum", null);
        return simNum;
    }

    public static boolean saveSimNum(Context context, String simNum)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("simNum", simNum);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears only the auto-login flag, in preferences and in the session; the user name, sign and
     * other flags are kept.
     */
    public static boolean clearLoginState(Context context)
    {
        boolean result = true;
        try
        {
            saveAutoLogin(context, false);
            session.setAutoLogin(false);
            session.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private static SharedPreferences getPreferences(Context context)
    {
        if (session == null) {
            session = new LoginSession(null);
            session.init();
        }
        String flg = BitmapUtil.getChannelTag(context);
        // 32768 is the value of Context.MODE_APPEND.
        SharedPreferences preferences = context.getSharedPreferences(flg == null ? "snsPreferences" : flg, 32768);

        return preferences;
    }

    /**
     * Returns a fresh editor each call; callers must commit it themselves.
     */
    private static SharedPreferences.Editor getEditor(Context context)
    {
        if (session == null) {
            session = new LoginSession(null);
            session.init();
        }
        return getPreferences(context).edit();
    }
}
