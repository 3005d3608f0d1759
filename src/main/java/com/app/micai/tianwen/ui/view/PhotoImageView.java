/*
 * An ImageView whose only addition is reset, which sets the drawable to null.
 */
package com.app.micai.tianwen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoImageView extends ImageView {

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the previous photo before another is loaded.
     */
    public void reset() {
        setImageDrawable(null);
    }
}
