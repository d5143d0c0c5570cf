/*
 * Controls an emoji popup attached to a chat input and picks a text size for short emoji-only
 * messages. When no popup is passed, the two popup methods build an EmojiPopup from the root view
 * and edit text, then open or close it. getEmojiSize counts emoji in a message through their
 * UTF-16 chars and maps the count to a dp size, which UiUtils.dpToPx converts to pixels.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.albert.whatsmock.free.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

public class EmojiUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * When the popup is open, the soft keyboard is toggled back before the popup is dismissed;
     * when it is closed, toggle opens it.
     */
    public static void toggleEmojiKeyboard(Activity activity, EmojiPopup emojiPopup, ViewGroup rootView, EmojiEditText editTextView) {
        try {
            if (emojiPopup == null) {
                emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(editTextView);
            }
            if (emojiPopup.isShowing()) {
                UiUtils.toggleKeyboard(activity, editTextView);
                emojiPopup.dismiss();
            } else {
                emojiPopup.toggle();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The button icon shows the state just switched to: input_emoji after closing and
     * input_keyboard after opening. With keepCurrentImage set, a closed popup stays closed and the
     * icon is left unchanged.
     */
    public static void updateEmojiButton(ImageButton emojiButton, EmojiPopup emojiPopup, ViewGroup rootView, EmojiEditText editTextView, boolean keepCurrentImage) {
        try {
            if (emojiPopup == null) {
                emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(editTextView);
            }
            if (emojiPopup.isShowing()) {
                emojiPopup.toggle();
                emojiButton.setImageResource(R.drawable.input_emoji);
            } else {
                if (!keepCurrentImage) {
                    emojiPopup.toggle();
                    emojiButton.setImageResource(R.drawable.input_keyboard);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only messages of at most six chars are checked; longer ones, and any containing a char
     * outside the emoticon and surrogate blocks, keep 26dp.
     */
    public static int getEmojiSize(Context context, String message) {
        int result = UiUtils.dpToPx(26, context);
        if (message != null) {
            try {
                if (message.length() > 6) {
                    return result;
                }
                // count starts at the length and drops once for each emoji char that is not a low
                // surrogate, which leaves the number of low surrogates. Two surrogate-pair emoji
                // of length 4 go 4, 3, 3, 2, 2, so they get 34dp.
                int count = message.length();
                boolean emojiOnly = true;

                for (char ch : message.toCharArray()) {
                    if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.EMOTICONS
                            || Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HIGH_SURROGATES
                            || Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.LOW_SURROGATES) {
                        if (Character.UnicodeBlock.of(ch) != Character.UnicodeBlock.LOW_SURROGATES) {
                            count--;
                        }
                    } else {
                        emojiOnly = false;
                        break;
                    }
                }
                // An empty message also passes as emoji-only with a count of 0 and gets 30dp.
                if (emojiOnly) {
                    if (count == 1) {
                        result = UiUtils.dpToPx(38, context);
                    } else if (count == 2) {
                        result = UiUtils.dpToPx(34, context);
                    } else {
                        result = UiUtils.dpToPx(30, context);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
