/*
 * Asks for one line of text with a title, hint, optional starting text and an emoji keyboard, and
 * reports either the submitted text or a cancel to EditTextListener. The factory stores the
 * settings. onCreateView inflates the layout, bindViews fills in the title, starting text and
 * button handlers and prepares the emoji popup, and then the hint is applied. OK goes through
 * submit, which may refuse empty input and keep the dialog open; Cancel notifies the listener and
 * always closes the dialog. A tag stored with setTag before OK is handed back unchanged together
 * with the text.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CustomEditText;
import com.vanniktech.emoji.EmojiPopup;

public class EditTextDialog extends ActionDialog
        implements View.OnClickListener{

    public interface EditTextListener {
        /**
         * tag is whatever setTag last stored, or null if it was never called.
         */
        void onTextSubmitted(int actionId, String text, Object tag);
        /**
         * In this class it is called only from the Cancel button.
         */
        void onCancelled(int actionId);
    }

    //region  UI
    private CustomEditText input;
    private TextView okButton;
    private TextView titleView;
    private ViewGroup emojiContainer;
    private ImageButton emojiButton;

    private EmojiPopup emojiPopup;
    //endregion

    private String title;
    private String hint;
    private String initialText;
    private Object tag;

    private EditTextListener listener;
    /**
     * When false, pressing OK with an empty field shows a toast and keeps the dialog open.
     */
    private boolean allowEmpty;



    private void init(int actionId, String title, String initialText, String hint,
                      boolean allowEmpty, EditTextListener listener){
        this.actionId = actionId;
        this.title = title;
        this.initialText = initialText;
        this.hint = hint;
        this.allowEmpty = allowEmpty;
        this.listener = listener;

        this.skipCancelCallback = false;
    }

    public static EditTextDialog newInstance(int actionId, String title, String initialText, String hint, boolean allowEmpty,
                                             EditTextListener listener){
        EditTextDialog dialog = new EditTextDialog();
        dialog.init(actionId, title, initialText, hint, allowEmpty, listener);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_edit_text, container, false);
        bindViews(root);
        // Setting the hint is guarded, so a failure leaves the dialog usable without a hint.
        try {
            input.setHint(hint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }

    private void bindViews(View root){
        input = root.findViewById(R.id.etAppName);
        emojiContainer = root.findViewById(R.id.rootView);
        emojiButton = root.findViewById(R.id.ibEmojiButton);
        okButton = root.findViewById(R.id.tvOk);
        titleView = root.findViewById(R.id.tvTitle);

        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        emojiButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        root.findViewById(R.id.tvCancel).setOnClickListener(this);

        if (!TextUtils.isEmpty(initialText)){
            // A null or empty initial text leaves the field blank.
            input.append(initialText);
        }

        // Building the popup here means the first emoji tap only has to toggle it.
        setupEmoji();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibEmojiButton:
                // Called again in case the first build failed; once a popup exists, the call does
                // nothing.
                setupEmoji();
                EmojiUtils.toggleEmojiKeyboard(getActivity(),
                        emojiPopup, emojiContainer, input);
                break;
            case R.id.tvOk:
                try {
                    if(submit()) {
                        // The keyboard is hidden and the dialog closed only when submit accepts
                        // the input; an exception leaves the dialog open.
                        UiUtils.hideKeyboard(getActivity(), input);
                        dismiss();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                break;
            case R.id.tvCancel:
                try {
                    UiUtils.hideKeyboard(getActivity(), input);
                    // Errors from the listener are caught, so the dismiss below still runs.
                    if (listener != null){
                        listener.onCancelled(actionId);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

               dismiss();
                break;
        }
    }

    private void setupEmoji(){
        try {
            // Built at most once per dialog; if building throws, the emoji button is hidden so the
            // user cannot toggle a popup that does not exist.
            if (emojiPopup == null) {
                emojiPopup = EmojiPopup.Builder.fromRootView(emojiContainer)
                        .build(input);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if (emojiButton != null) {
                emojiButton.setVisibility(View.GONE);
            }
        }
    }


    private boolean submit(){
        // TextUtils.isEmpty is true only for zero-length text, so a field holding only spaces is
        // accepted.
        if (!allowEmpty && TextUtils.isEmpty(input.getText())){
            AppLogger.showToast(getActivity(), "Field cannot be empty");
        }else{
            if (listener != null){
                listener.onTextSubmitted(actionId,
                        input.getText().toString(),
                        tag);
            }
            // true tells onClick to close the dialog; false keeps it open for correction.
            return true;
        }
        return false;
    }

    /**
     * Must be called before OK is pressed; the object is passed through unchanged.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

}
