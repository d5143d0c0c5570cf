/*
 * Keeps a single shared record of the last alert dialog fragment it showed, so a new alert is
 * refused while that one is still added to its activity unless the caller forces it. The two
 * shorter showDialog overloads fill in defaults and pass everything to the full overload. That
 * overload skips null or paused activities, then dismisses or rejects the current fragment, then
 * builds, configures and shows a new one.
 */
package com.norvador.whatsmock.billing;

import com.norvador.whatsmock.BaseAdActivity;
import com.norvador.whatsmock.dialogs.ActionDialog.ActionDialogListener;
import com.norvador.whatsmock.dialogs.AlertDialogFragment;
import com.norvador.whatsmock.dialogs.AlertDialogFragment.ButtonMode;
import com.norvador.whatsmock.utils.AppLogger;

/**
 * Shows an AlertDialogFragment.
 * Multiple dialog can't be shown at the same time
 */
public class AlertDialogHelper {

    /**
     * Built eagerly, so every caller that goes through getInstance shares the same dialogFragment
     * reference and the same one-dialog check.
     */
    private static final AlertDialogHelper instance = new AlertDialogHelper();

    public static AlertDialogHelper getInstance() {
        return instance;
    }

    /**
     * Last fragment created here; isAdded on it decides whether a dialog is still up, and a stale
     * reference is dropped before a new fragment replaces it.
     */
    private AlertDialogFragment dialogFragment;

    private AlertDialogHelper() {

    }

    /**
     * Passes a null button label, so the fragment gets no custom label.
     */
    public void showDialog(final BaseAdActivity activity, String title, String msg,
                           int requestCode, final ActionDialogListener listener, boolean cancellable,
                           boolean forceShow, boolean dismissOnAction){
        showDialog(activity, title, msg, null, requestCode, listener, cancellable, forceShow, dismissOnAction);
    }

    /**
     * Defaults to ButtonMode.ONE_BUTTON.
     */
    public void showDialog(final BaseAdActivity activity, String title, String msg, String btnLabel,
                           int requestCode, final ActionDialogListener listener, boolean cancellable,
                           boolean forceShow, boolean dismissOnAction){
        showDialog(activity, title, msg, btnLabel, requestCode, listener, cancellable, forceShow, dismissOnAction, ButtonMode.ONE_BUTTON);
    }

    public void showDialog(final BaseAdActivity activity, String title, String msg, String btnLabel,
                           int requestCode, final ActionDialogListener listener, boolean cancellable,
                           boolean forceShow, boolean dismissOnAction, ButtonMode buttonMode) {
        // If the activity is null, just return here...
        if (activity == null) {
            return;
        }

        try {
            // When the activity reports itself paused, nothing is shown and no fragment
            // transaction is started.
            if (activity.isPaused()) {
                return;
            }

            if (dialogFragment != null) {
                if (dialogFragment.isAdded()) {
                    // forceShow replaces a visible dialog; a failed dismiss is only printed, so
                    // the new dialog is still shown.
                    if (forceShow) {
                        try{
                            dialogFragment.dismiss();
                        }catch (Throwable ex){
                            ex.printStackTrace();
                        }
                    } else {
                        AppLogger.logInfo("Cannot show AZAlertDialog...Dialog already shown");
                        return;
                    }
                }
                // Reached both when the old fragment was no longer added and after a forced
                // dismiss.
                dialogFragment = null;
            }

            dialogFragment = AlertDialogFragment.newInstance(title, msg,
                    btnLabel, requestCode, listener);

            // These setters run before show, so the options are in place when the dialog first
            // appears.
            dialogFragment.setDismissOnAction(dismissOnAction);
            dialogFragment.setCancelable(cancellable);
            dialogFragment.setButtonMode(buttonMode);
            dialogFragment.show(activity.getSupportFragmentManager(),
                    AlertDialogFragment.class.getSimpleName());

        }catch (Throwable ex){
            // Any failure in this path is printed and swallowed; the caller gets no signal and the
            // listener is not called.
            ex.printStackTrace();
        }
    }
}
