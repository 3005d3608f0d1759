/*
 * Callback for a back tap; TitleBar runs it just before closing the screen.
 */
package app.core.base.common.view.listener;

import android.view.View;

public interface OnBackClickListener {
    void onClick(View v);
}
