/*
 * Shows download progress in an AlertDialog built from an inflated layout with a title from
 * fileName, a size line, a 0 to 100 progress bar and a cancel button. Progress arrives through the
 * ApkInstallHelper.DownloadProgressListener created in the constructor and handed out by
 * getListener. Its onProgress updates the size text and bar, and onStateChanged treats any status
 * other than 2xx, 301 or 302 as a failure. The cancel button and the Back key both call the
 * CancelListener before cancelling the dialog.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;

import java.text.DecimalFormat;

public class DownloadProgressDialog extends AlertDialog {
	
	private Context context;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	private TextView titleView;
	private TextView sizeView;
	private Button cancelButton;
	private String fileName;
	
	private CancelListener cancelListener;
	
	private ApkInstallHelper.DownloadProgressListener listener;
	
	public interface CancelListener {
		public void onCancel();
	}
	
	public DownloadProgressDialog(String fileName, Context context) {
		super(context);
		
		this.context = context;
		
		this.fileName = fileName;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout layout = (LinearLayout) inflater.inflate(Res.LayoutIds.downloadProgressDialog, null);
		progressBar = (ProgressBar) layout.findViewById(Res.ViewIds.downloadProgress);
		progressBar.setMax(100);
		titleView = (TextView) layout.findViewById(Res.ViewIds.downloadTitle);
		sizeView = (TextView) layout.findViewById(Res.ViewIds.downloadSize);
		// The size line shows "--" for both values until the first progress report.
		resetSizeText();
		
		createListener();
		
		cancelButton = (Button) layout.findViewById(Res.ViewIds.downloadCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
				// The dialog is cancelled after the CancelListener runs, so that listener sees the
				// dialog still open.
				cancel();
			}
		});
		updateTitle();
		this.setView(layout);
	}
	
	private void resetSizeText() {
		String sizeFormat = context.getResources().getString(
				Res.StringIds.downloadSizeKb);
		String emptyStr = "--"; 
		String sizeStr = String.format(sizeFormat, emptyStr, emptyStr);
		sizeView.setText(sizeStr);
	}
	
	private void updateTitle() {
		if (titleView != null) {
			String title = context.getResources().getString(Res.StringIds.downloadTitle);
			title = String.format(title, fileName);
			titleView.setText(title);
		}
	}
	
	private void createListener() {
		this.listener = new ApkInstallHelper.DownloadProgressListener() {
			
			@Override
			public void onStateChanged(int appId, final int statusCode) {
				// Success and redirect codes are ignored. Example: 404 shows the failure toast,
				// then clicks cancel, which runs the CancelListener and closes the dialog.
				if (statusCode >= 200 && statusCode <= 299 || statusCode == 301 || statusCode == 302) {
					return;
				}
				ToastUtil.showMessage(context, Res.StringIds.downloadFailed);
				if (cancelButton != null) {
					cancelButton.performClick();
				}
			}
			
			@Override
			public void onResult(int appId, final int result) {
				// -1 is ignored; any other result is passed to queryAppInfo, whose outcome the
				// empty callback discards.
				if (result == -1) {
					return;
				}
				AccountService.getInstance().queryAppInfo(result, context, new ResultCallback() {
					
					@Override
					public void callback(int result, Object values) {
					}
				});
				
			}
			
			@Override
			public void onProgress(int appId, final long current, final long total) {
				// A zero total returns early, which also keeps the percentage below from dividing
				// by zero.
				if (0 == total) {
					return ;
				}
				String progressText = null;
				// Up to two decimal places, with no trailing zeros.
				DecimalFormat df = new DecimalFormat("##.##");  
				// The thresholds are 1024*1024 bytes. Example: current 512000 and total 2097152
				// take the second branch, giving "500" KB and "2" MB. When no branch matches, the
				// old text stays and only the bar moves.
				if (current < 1024 * 1024 && total < 1024 * 1024) {
					String formatStr = context.getResources().getString(
							Res.StringIds.downloadSizeKb);
					progressText = String.format(formatStr, df.format(current / 1024.0), df.format(total / 1024.0));
				} else if (current < 1024 * 1024 && total >= 1024 * 1024){
					String formatStr = context.getResources().getString(
							Res.StringIds.downloadSizeKbMb);
					progressText = String.format(formatStr, df.format(current / 1024.0), df.format(total / 1024.0 / 1024.0));
				} else if (current >= 1024 * 1024 && total >= 1024 * 1024){
					String formatStr = context.getResources().getString(
							Res.StringIds.downloadSizeMb);
					progressText = String.format(formatStr, df.format(current / 1024.0 / 1024.0), df.format(total / 1024.0 / 1024.0));
				} 
				if (progressText != null) {
					sizeView.setText(progressText);
				}
				
				// Computed in long arithmetic: 512000 * 100 / 2097152 = 24.
				int progress = (int)(current * 100 / total); 
				progressBar.setProgress(progress);
			}
		};
	}
	
	public ApkInstallHelper.DownloadProgressListener getListener() {
		return listener;
	}
	
	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
			this.cancel();
			// Back is fully handled here, so the default key handling does not run.
			return false;			
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
