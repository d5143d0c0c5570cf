/*
 * Date picker dialog that writes the chosen date into a chat message, replaces the message text
 * with an upper-cased date label for that date, and hands the message to a listener. The callback
 * is built inside the super call, before fields can be set, so it captures the constructor
 * parameters, not the fields.
 */
package com.norvador.whatsmock.billing;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.norvador.whatsmock.dialogs.SafeDatePickerDialog;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.UiUtils;

import java.util.Calendar;

public class ConversationDatePicker extends SafeDatePickerDialog {

    private ChatMessage conversation;
    private OnDateChosenListener listener;

    public interface OnDateChosenListener {
        void onDateChosen(ChatMessage msg);
    }

    /**
     * The dialog opens on the year, month and day of the given calendar.
     */
    public ConversationDatePicker(final Context context, Calendar calendar,
                                  ChatMessage conversation, final OnDateChosenListener listener) {
        super(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The callback acts only while the picker view is on screen.
                if (view.isShown()) {
                    if(listener != null && conversation != null) {
                        // A fresh Calendar keeps the current time of day; only the year,
                        // zero-based month and day are replaced.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        conversation.setDate(calendar.getTime());
                        // If building the label fails, the old text stays, but the date is already
                        // set and the listener is still called.
                        try{
                            String text = UiUtils.getDateLabel(context,
                                    calendar.getTime(), true).toUpperCase();
                            conversation.setText(text);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        listener.onDateChosen(conversation);
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        this.conversation = conversation;
        this.listener = listener;

    }

}
