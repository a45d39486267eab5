/*
 * A dialog offering photo choices, with skip, camera, album and one extra action inflated from a
 * layout below a spacer. Every button routes to onClick, which forwards the view to the listener
 * from setClickListener, if one is set, and then cancels the dialog. Callers therefore tell the
 * buttons apart by view id.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class PhotoPickerDialog extends AlertDialog implements View.OnClickListener {

    private Context ownerContext;

    private LinearLayout container;

    private LayoutInflater inflater;

    private android.view.View.OnClickListener clickListener;

    public PhotoPickerDialog(Context context) {
        super(context);
        this.ownerContext = context;

        inflater = (LayoutInflater) ownerContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A vertical container holds a 20-pixel spacer and then the picker, centered horizontally.
        LinearLayout layout = new LinearLayout(ownerContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        container = layout;

        // Top spacer
        container.addView(new LinearLayout(ownerContext),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20));

        LinearLayout pickerLayout = (LinearLayout) inflater.inflate(
                ResourceIds.LayoutRes.photo_picker, null);
        pickerLayout.findViewById(ResourceIds.IdRes.photo_picker_skip).setOnClickListener(
                this);
        pickerLayout.findViewById(ResourceIds.IdRes.photo_picker_camera).setOnClickListener(
                this);
        pickerLayout.findViewById(ResourceIds.IdRes.photo_picker_album).setOnClickListener(
                this);
        // The extra action is always made visible here, whatever the layout's default is.
        View v = pickerLayout.findViewById(ResourceIds.IdRes.photo_picker_optional_action);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(pickerLayout, contentLayout);

        setView(container);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click only dismisses the dialog.
        if (null != clickListener) {
            clickListener.onClick(v);
        }

        // hide photo picker on click action
        this.cancel();
    }
}
