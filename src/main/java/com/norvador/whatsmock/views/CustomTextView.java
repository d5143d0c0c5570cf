/*
 * Emoji-aware text view that adds no behaviour of its own; the three-argument constructor passes
 * only context and attributes, so defStyleAttr is not forwarded.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

public class CustomTextView extends EmojiTextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
