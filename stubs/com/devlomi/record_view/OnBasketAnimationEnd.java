/*
 * Stand-in for record-view's OnBasketAnimationEnd (record-view 2.0.1 is not served here): called
 * once a cancelled recording has been thrown away (the stand-in has no basket animation and calls
 * it right after onCancel).
 */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {

    void onAnimationEnd();
}
