/*
 * Base for form screens that adds a Handler, a cancellable loading dialog and username/password
 * validation. onCreate hides the title bar before calling super, creates the handler, and wires
 * the dialog's cancel listener to cancel the AccountApi request handle. showLoadingDialog and
 * dismissLoadingDialog post their work to the handler, so they run on the thread that created it.
 * onDestroy cancels HttpClient requests and dismisses a visible dialog.
 */
package com.bridetra.platform.account2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.RequestHandle;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.view.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFormActivity extends BaseActivity{
 

    /**
     * Created in onCreate, so the posting show/dismiss methods must only be called after that.
     */
    protected Handler handler; 
    protected LoadingDialog loadingDialog;
    protected DialogInterface.OnCancelListener cancelListener;
    protected RequestHandle requestHandle;

    /**
     * The dismissal runs later on the handler's thread. Clearing the field lets the next
     * showLoadingDialog build a fresh dialog.
     */
    protected void dismissLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
            }
        });  
    }

    /**
     * Builds a new dialog with the shared cancel listener and the given message. Any exception
     * thrown while building it is swallowed.
     */
    protected void showLoadingDialog(final String message) {     
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                	loadingDialog = new LoadingDialog(BaseFormActivity.this);
                	loadingDialog.setOnCancelListener(cancelListener);
                	loadingDialog.setMessage(message);                	
                }catch (Exception e){
                }
            }
        });   
    } 

    /**
     * Trims the value, strips remaining spaces, then accepts only ASCII letters and digits with a
     * length of 4 to 14. An empty value shows toastMessage; any other rejection shows the
     * dk_username_error string. Example: "ab12" passes, "abc" fails on length, and "ab_12" fails
     * the pattern.
     */
    protected  boolean validateUsername(String username, String toastMessage) {
        username = username.trim();
        if (username==null || "".equals(username)){
            ToastUtil.showText(this, toastMessage);
            return false;
        }
        // 用户名只允许4-14位的英文和数字
        String reg = "([a-z]|[A-Z]|[0-9])+";
        // Inner spaces are removed before matching, so "ab cd" is checked as "abcd" and passes.
        username = username.replaceAll(" ", "");    
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(username);                     
        if (matcher.matches() && username.length()>=4 && username.length()<=14) {
            return true;
        } else {
            ToastUtil.showText(this,getResources().getString( ResourceUtil.getStringId(this, "dk_username_error")));
            return false;
        }
    }

    /**
     * Unlike dismissLoadingDialog, this runs immediately, so it must be called on the UI thread.
     */
    protected void hideLoadingDialog(){
        if (loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * Same steps as validateUsername, but the length must be 6 to 16 and both messages are fixed:
     * dk_password_null for empty input, dk_pwd_error otherwise. Example: "abc123" passes, "abc12"
     * fails on length.
     */
    protected boolean validatePassword(String password){
        password = password.trim();
        if (password == null || "".equals(password)) {
        	ToastUtil.showText(this, getResources().getString( ResourceUtil.getStringId(this, "dk_password_null")));
            return false;
        }
        String reg="([a-z]|[A-Z]|[0-9])+";
        password = password.replaceAll(" ", "");    
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(password);  
        if (matcher.matches() && password.length()>=6 && password.length()<=16){
            return true;
        } else {
            ToastUtil.showText(this,getResources().getString( ResourceUtil.getStringId(this, "dk_pwd_error")));
            return false;
        }
    }  

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so this precedes
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        handler = new Handler();
        // 获取RequestHandle
        requestHandle = AccountApi.getInstance();
        // Cancelling the loading dialog cancels the in-flight AccountApi request.
        cancelListener=new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                requestHandle.cancel();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Pending requests on the shared HttpClient are cancelled before the dialog is torn down.
        HttpClient.getInstance().cancelRequests();
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
