/*
 * Builds an action-sheet style AlertDialog whose content is a vertical container: a 20-pixel-tall
 * empty spacer on top, then the inflated action sheet layout centred horizontally below it. The
 * upload, pickup and cancel buttons all report clicks to the dialog itself, and the save button is
 * hidden. Each click on those three buttons goes first to the listener given through
 * setClickListener, if any, and then closes the dialog. Callers therefore tell the buttons apart
 * by the View they receive.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class ActionSheetDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Optional external listener; while it is null, a click only dismisses the dialog.
     */
    private android.view.View.OnClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout container;
    
    public ActionSheetDialog(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Empty full-width spacer with a fixed height of 20, which pushes the buttons away from
        // the top edge of the dialog.
        container.addView(new LinearLayout(this.context),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 20));

        LinearLayout buttons = (LinearLayout) inflater.inflate(
                ResourceIds.LayoutIds.actionSheet, null);

        View uploadButton = buttons
                .findViewById(ResourceIds.ViewIds.uploadButton);
        uploadButton.setOnClickListener(this);

        View pickupButton = buttons
                .findViewById(ResourceIds.ViewIds.pickupButton);
        pickupButton.setOnClickListener(this);

        View cancelButton = buttons
                .findViewById(ResourceIds.ViewIds.cancelButton);
        cancelButton.setOnClickListener(this);

        View saveButton = buttons
                .findViewById(ResourceIds.ViewIds.saveButton);
        // GONE takes the save button out of the layout entirely, and it is never given a click
        // listener.
        saveButton.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(buttons, lp);

        // The container becomes the content, not the bare inflated layout, so the spacer above the
        // buttons is kept.
        this.setView(container);
    }

    public void setClickListener(android.view.View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
        // cancel runs after the listener, so the listener still sees the dialog open; any cancel
        // listener registered on the dialog fires as well.
        cancel();
    }
}
