/*
 * Emoji-aware edit text that adds no behaviour of its own; the three-argument constructor passes
 * only context and attributes, so defStyleAttr is not forwarded.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiEditText;

public class CustomEditText extends EmojiEditText {
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
