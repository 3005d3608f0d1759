/*
 * A centred TextView that appears with either the empty text or the error text; this class has no
 * call that hides it again.
 */
package com.app.micai.tianwen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for a list that has nothing to show: hidden until a state is shown.
 */
public class StatusView extends TextView {

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(0, 48, 0, 48);
        // GONE takes no layout space until a state is shown.
        setVisibility(GONE);
    }

    public void showEmpty() {
        show("暂无数据");
    }

    public void showError() {
        show("加载失败，请稍后重试");
    }

    private void show(String text) {
        setText(text);
        setVisibility(VISIBLE);
    }
}
