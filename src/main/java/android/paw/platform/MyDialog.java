/*
 * A Dialog that shows a supplied content view, optionally sized to three quarters of the display.
 * A static helper builds an item-info dialog from resources it looks up by name at runtime. The
 * helper inflates the layout, creates and shows the dialog, then fills in the title, scrollable
 * text and an image decoded from the app assets. It wires the OK and Cancel buttons so each one
 * dismisses the dialog and then notifies the MyDialogAction. The content view is installed in
 * onCreate, which Dialog runs when the dialog is first shown.
 */
package android.paw.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MyDialog extends Dialog {
	Context context;
	/**
	 * Installed as the window content in onCreate. It stays null when the one-argument constructor
	 * is used.
	 */
	View contenetView;
	/**
	 * Stays false unless the four-argument constructor sets it, so only that path applies the 75%
	 * sizing.
	 */
	boolean needResize;
	public final static int platform_MM = 1;
	public final static int platform_CT = 2;
	public final static int platform_CTAMM = 3;

	public MyDialog(Context context, int theme, View contentAvessview,
			boolean needResize) {
		super(context, theme);
		this.context = context;
		this.contenetView = contentAvessview;
		this.needResize = needResize;
	}

	public MyDialog(Context context, int theme, View contentAvessview) {
		super(context, theme);
		this.context = context;
		this.contenetView = contentAvessview;
	}

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static void showItemInfoDialog(Context context, boolean cancelShow,
			String title, String content, final String imageFileName,
			final MyDialogAction action) {
		Log.d("MyDialog", "showItemInfo");
		// Looking resources up by name avoids a compile-time reference to R. getIdentifier returns
		// 0 when a name is not found.
		int dlgStyle = context.getResources().getIdentifier("MyItemDialog",
				"style", context.getPackageName());
		int layout = context.getResources().getIdentifier("y_item_dlg",
				"layout", context.getPackageName());
		int okId = context.getResources().getIdentifier("dialog_button_ok",
				"id", context.getPackageName());
		int cancelId = context.getResources().getIdentifier(
				"dialog_button_cancel", "id", context.getPackageName());
		int contentId = context.getResources().getIdentifier("y_dialog_text",
				"id", context.getPackageName());
		int itemTitleId = context.getResources().getIdentifier(
				"y_dialog_title", "id", context.getPackageName());
		int itemImageViewId = context.getResources().getIdentifier(
				"y_dialog_img", "id", context.getPackageName());
		// The context must be an Activity; otherwise this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View myView = inflater.inflate(layout, null);
		final MyDialog dialog = new MyDialog(context, dlgStyle, myView, true);
		// show() triggers onCreate, which installs myView and applies the sizing. The views below
		// are found on myView directly, so they can still be filled in after showing.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		TextView itemTitle = (TextView) myView.findViewById(itemTitleId);
		itemTitle.setText(title);
		TextView dialogContent = (TextView) myView.findViewById(contentId);
		dialogContent.setMovementMethod(new ScrollingMovementMethod());
		dialogContent.setText(content);
		ImageView dialogImageView = (ImageView) myView
				.findViewById(itemImageViewId);
		// bmp stays null if the asset cannot be opened or decoded, which leaves the image view
		// empty.
		Bitmap bmp = null;
		AssetManager am = context.getAssets();
		InputStream ais;
		try {
			ais = am.open(imageFileName);
			bmp = BitmapFactory.decodeStream(ais);
			ais.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		dialogImageView.setImageBitmap(bmp);
		System.gc();
		Button positiveButton = (Button) myView.findViewById(okId);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the action sees it already
				// closed.
				dialog.dismiss();
				if (action != null) {
					action.onOK();
				}
			}
		});

		Button negativeButton = (Button) myView.findViewById(cancelId);
		if (!cancelShow) {
			// INVISIBLE keeps the button's space in the layout, and an invisible view receives no
			// clicks.
			negativeButton.setVisibility(View.INVISIBLE);
		}
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (action != null) {
					action.onCancel();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contenetView);
		if (needResize) {
			Display display = this.getWindow().getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			Point size = new Point();
			// Display.getSize only exists from API 13. On older releases the missing method throws
			// NoSuchMethodError, and the deprecated width and height getters are used instead.
			try {
				display.getSize(size);
			} catch (NoSuchMethodError e) {
				size.x = display.getWidth();
				size.y = display.getHeight();
			}

			// For example, a 1080×1920 display gives a window of 810×1440.
			lp.width = (int) (size.x * 0.75);
			lp.height = (int) (size.y * 0.75);
			this.getWindow().setAttributes(lp);
		}

	}

}
