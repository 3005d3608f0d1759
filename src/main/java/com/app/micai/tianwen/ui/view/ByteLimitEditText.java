/*
 * Keeps the typed text within a byte budget through an input filter and reports the current count
 * by the same measure.
 */
package com.app.micai.tianwen.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text capped by a byte measure: an ASCII character counts 1, any other 2. Input past
 * the cap is cut off.
 */
public class ByteLimitEditText extends EditText {

    public ByteLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxByteLength(int max) {
        // setFilters replaces the whole filter array, so any filter set earlier, such as one from
        // android:maxLength, is dropped.
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // Room adds back the bytes of the span being replaced. Example: max 10, 8 ASCII
            // characters, two CJK characters typed at the end: room is 2, the first fits and
            // leaves 0, the second would take it to −2, so only the first is kept.
            int room = max - byteLength(dest) + byteLength(dest.subSequence(dstart, dend));
            int i = start;
            while (i < end && (room -= byteLength(source.subSequence(i, i + 1))) >= 0) {
                i++;
            }
            // Null tells the framework to accept the input unchanged.
            return i == end ? null : source.subSequence(start, i);
        }});
    }

    public int getCurrentByteLen() {
        return byteLength(getText());
    }

    private static int byteLength(CharSequence text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }
}
