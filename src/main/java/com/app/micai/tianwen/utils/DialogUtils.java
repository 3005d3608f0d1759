/*
 * Shows a two-button confirmation dialog; each callback receives the Button that was tapped.
 */
package com.app.micai.tianwen.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.app.micai.tianwen.contract.listener.ClickCallback;

public final class DialogUtils {

    public static void showConfirmDialog(Activity activity, String message, String okText,
                                         ClickCallback ok, ClickCallback cancel) {
        // Both callbacks must be non-null because each is called without a check; the negative
        // button's text is fixed.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> ok.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton("取消", (dialog, which) -> cancel.onClick(((AlertDialog) dialog).getButton(which)))
                .show();
    }
}
