/*
 * Builds its own row of three text views (back, title and action) when constructed, instead of
 * inflating a layout. The title takes all the width left over. Back runs any back listener and
 * then closes the host Activity, and the action stays invisible until setClickListener gives it a
 * listener.
 */
package com.app.micai.tianwen.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.micai.tianwen.contract.listener.ClickCallback;

import app.core.base.common.view.listener.OnBackClickListener;

/**
 * Back, the title (android:text in the layout) and an action "保存" that shows once it has a
 * listener. Back runs its listener, if set, and closes the screen.
 */
public class TitleBar extends LinearLayout {
    private final TextView title;
    private final TextView action;
    private OnBackClickListener backListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = addText("返回", 0);
        // Reads the raw text attribute, in the Android namespace, from the layout's attributes.
        title = addText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"), 1);
        title.setGravity(Gravity.CENTER);
        action = addText("保存", 0);
        // INVISIBLE still takes its width, so the title's space doesn't shift when the action
        // appears.
        action.setVisibility(INVISIBLE);
        // The cast requires the bar's context to be the Activity itself; the listener runs before
        // finish.
        back.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            }
            ((Activity) getContext()).finish();
        });
    }

    private TextView addText(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(32, 32, 32, 32);
        // Weight 0 wraps the content; weight 1 uses width 0, so the title gets exactly the space
        // that is left.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setClickListener(ClickCallback callback) {
        action.setVisibility(VISIBLE);
        // callback::onClick adapts the ClickCallback to an OnClickListener; each call replaces the
        // earlier listener.
        action.setOnClickListener(callback::onClick);
    }

    public void setBackClickListener(OnBackClickListener listener) {
        backListener = listener;
    }
}
