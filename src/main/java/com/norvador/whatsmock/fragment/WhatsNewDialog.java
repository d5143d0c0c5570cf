/*
 * Shows the new-release changelog in an alert dialog and tells an optional DismissListener when
 * the user closes it, either with OK or by cancelling with back or a touch outside. The listener
 * is a plain field set through setListener, so it must be set on the instance that is shown.
 */
package com.norvador.whatsmock.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.albert.whatsmock.free.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class WhatsNewDialog extends DialogFragment {
    private DismissListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChangeLogRecyclerView view = (ChangeLogRecyclerView) layoutInflater.inflate(R.layout.dialog_changelog_new, null);
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.whatsnew).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Errors from the listener are printed and swallowed, so the dialog still
                        // closes. dismiss() does not go through onCancel, so OK notifies the
                        // listener once.
                        try {
                            if (listener != null) {
                                listener.onDismissed();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();

                    }
                }).create();
    }

    /**
     * Handles closing without OK: super runs first, then the listener is notified.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            if (listener != null) {
                listener.onDismissed();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(DismissListener dismissListener) {
        this.listener = dismissListener;
    }

    public interface DismissListener {
        void onDismissed();
    }
}
