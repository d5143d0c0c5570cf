package com.norvador.whatsmock.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: a support DialogFragment that keeps the request code or action id it
 * was opened with and reports the user's action to an ActionDialogListener. The state is kept in
 * fields set by each dialog's newInstance, not in fragment arguments.
 */
public class ActionDialog extends DialogFragment {

    /**
     * Told which action the user took in the dialog (AlertDialogFragment: 201 confirm, 202 cancel).
     */
    public interface ActionDialogListener {
        void onDialogAction(ActionDialog dialog, int action);
    }

    /**
     * Reported for a cancel by back press or outside tap, the same code as a Cancel button.
     */
    protected static final int ACTION_CANCEL = 202;

    protected int requestCode;
    protected int actionId;
    protected ActionDialogListener actionListener;

    /**
     * False makes the dialog closable only by its own buttons; applied in onCreate.
     */
    protected boolean cancellable = true;

    /**
     * False lets a cancel by back press or outside tap reach the action listener.
     */
    protected boolean skipCancelCallback = true;

    /**
     * Stored only: AlertDialogFragment closes itself on every button press.
     */
    protected boolean dismissOnAction = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layouts carry their own title views.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // Only ever turns cancelling off, so a setCancelable made by the caller is kept.
        if (!cancellable) {
            setCancelable(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (!skipCancelCallback && actionListener != null) {
            actionListener.onDialogAction(this, ACTION_CANCEL);
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setDismissOnAction(boolean dismissOnAction) {
        this.dismissOnAction = dismissOnAction;
    }
}
