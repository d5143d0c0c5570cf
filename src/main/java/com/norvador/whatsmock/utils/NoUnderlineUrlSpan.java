/*
 * A URLSpan that keeps its parent's link styling when the text is drawn but turns off the
 * underline.
 */
package com.norvador.whatsmock.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineUrlSpan extends URLSpan {
    public NoUnderlineUrlSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        try {
            super.updateDrawState(textPaint);
            // This must follow the super call, which sets the underline on.
            textPaint.setUnderlineText(false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
