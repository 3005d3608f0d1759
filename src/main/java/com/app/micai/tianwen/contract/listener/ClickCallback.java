/*
 * A view-click callback, used by TitleBar's action and by DialogUtils' buttons.
 */
package com.app.micai.tianwen.contract.listener;

import android.view.View;

public interface ClickCallback {
    void onClick(View v);
}
