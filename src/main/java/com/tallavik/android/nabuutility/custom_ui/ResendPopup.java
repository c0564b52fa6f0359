/*
 * Shows the given resend layout as a focusable, wrap-content popup below an anchor view. It wires
 * the layout's tvResend element so that a click calls the listener and then closes the popup.
 * bindResendClick must be called for the click to do anything, since showBelow only displays the
 * popup.
 */
package com.tallavik.android.nabuutility.custom_ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutilitylite.R;

public final class ResendPopup {
    OnResendListener listener;
    PopupWindow popupWindow;
    private View anchorView;
    private int size = LinearLayout.LayoutParams.WRAP_CONTENT;

     public ResendPopup(View resendLayout, final OnResendListener listener) {
        this.listener = listener;
        anchorView = resendLayout;
        popupWindow = new PopupWindow(anchorView,size,size, true);
        // With a background drawable set, the popup can be dismissed by touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public final void showBelow(View v) {
        Logger2.logError("popwindow");
        popupWindow.showAsDropDown(v, 0, 0);
    }

    public final void bindResendClick() {
        View textView= anchorView.findViewById(R.id.tvResend);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onResend();
                popupWindow.dismiss();
            }
        });
    }
}
