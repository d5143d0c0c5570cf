/*
 * Asks which delivery status to give a message (sent, delivered or seen) and, when OK is pressed,
 * passes the choice with its action id to StatusListener. The factory sets the action id, listener
 * and cancelability. bindViews wires only the OK label, and getSelectedStatus turns the radio
 * state into a MessageStatus.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.ChatMessage;

public class ConversationStatusDialog extends ActionDialog
        implements View.OnClickListener {


    /**
     * actionId lets one listener tell apart the requests it started.
     */
    public interface StatusListener{
        void onStatusSelected(int actionId, ChatMessage.MessageStatus status);
    }

    //region  UI
    private RadioButton sentRadio;
    private RadioButton deliveredRadio;
    private RadioButton seenRadio;

    private StatusListener listener;

    //endregion

    private void setup(int actionId, StatusListener listener){
        this.actionId = actionId;
        this.listener = listener;
        this.skipCancelCallback = false;
    }

    /**
     * cancelable controls cancelability: only when true can the dialog be dismissed by back press or an
     * outside tap.
     */
    public static ConversationStatusDialog newInstance(int actionId, StatusListener listener, boolean cancelable){
        ConversationStatusDialog dialog = new ConversationStatusDialog();
        dialog.setup(actionId, listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_conversation_status_edit, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        sentRadio = root.findViewById(R.id.rbSent);
        deliveredRadio = root.findViewById(R.id.rbDelivered);
        seenRadio = root.findViewById(R.id.rbSeen);

        root.findViewById(R.id.tvOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first for any clicked view, so the listener runs while the dialog is already
        // closing.
        dismiss();
        switch (v.getId()){
            case R.id.tvOk:
                if (listener != null){
                    listener.onStatusSelected(actionId,
                            getSelectedStatus());
                }
                break;
        }
    }

    private ChatMessage.MessageStatus getSelectedStatus(){
        // The order of the checks decides the result; when neither sent nor delivered is checked,
        // including when no radio is checked at all, the result is SEEN.
        if (sentRadio.isChecked()){
            return ChatMessage.MessageStatus.SENT;
        }else if (deliveredRadio.isChecked()){
            return ChatMessage.MessageStatus.DELIVERED;
        }else {
            return ChatMessage.MessageStatus.SEEN;
        }
    }
}
