/*
 * Shows a dialog on an Activity with a custom layout holding a message and up to two text buttons;
 * each button runs its optional callback and then dismisses the dialog.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class UniAlertDialog {

    /**
     * The activity is used as the dialog's builder context, so its window must still be valid when
     * alert is called.
     */
    private Activity mContext;

    public UniAlertDialog(final Activity activity){
        mContext=activity;
    }

    /**
     * Nothing is shown for an empty message. A null button text hides that button and the
     * separator; a non-null text shows the button even when its callback is null.
     */
    public void alert(String message, String confirmText, String cancelText,
                      final DialogInterface.OnClickListener confirmCb,
                      final DialogInterface.OnClickListener cancelCb, boolean isCancel){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(isCancel);
        final AlertDialog alert = builder.create();

        // The dialog is shown before its layout is set. If show throws, for example a
        // BadTokenException when the activity's window is gone, the method returns with no dialog
        // and no callback.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException bt) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        alert.setContentView(com.wb.goog.tomjerrychase.R.layout.ntunisdk_scanner_dialog);
        // A transparent window background means only the layout's own views are drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.getWindow().setGravity(Gravity.CENTER);
        // 设置内容
        TextView content = alert
                .findViewById(com.wb.goog.tomjerrychase.R.id.ntunisdk_scanner_alert_message);
        content.setText(message);

        final View sepView = alert.findViewById(com.wb.goog.tomjerrychase.R.id.ntunisdk_scanner_alert_sep);
        final TextView confirmBtn = alert
                .findViewById(com.wb.goog.tomjerrychase.R.id.ntunisdk_scanner_alert_btn_positive);
        if (confirmText != null) {
            confirmBtn.setText(confirmText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmCb != null) {
                        // The callback receives the dialog and BUTTON_POSITIVE before the dialog
                        // is dismissed.
                        confirmCb.onClick(alert,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    alert.dismiss();
                }
            });
            confirmBtn.setVisibility(View.VISIBLE);
        } else {
            // The separator is hidden when either button is absent.
            sepView.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
        }

        final TextView cancelBtn = alert
                .findViewById(com.wb.goog.tomjerrychase.R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelCb != null) {
                        // The cancel callback receives BUTTON_NEGATIVE before the dismiss.
                        cancelCb.onClick(alert,
                                DialogInterface.BUTTON_NEGATIVE);
                    }

                    alert.dismiss();
                    cancelBtn.setVisibility(View.VISIBLE);
                }
            });
        } else {
            sepView.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

    }
}
