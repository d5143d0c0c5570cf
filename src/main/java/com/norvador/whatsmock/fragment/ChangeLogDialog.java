/*
 * Shows the library's changelog list in an alert dialog with a title and one OK button, which only
 * dismisses the dialog and reports nothing back.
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

public class ChangeLogDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog hosts it as its content view. The cast
        // requires the layout's root to be a ChangeLogRecyclerView.
        ChangeLogRecyclerView view = (ChangeLogRecyclerView) layoutInflater.inflate(R.layout.dialog_changelog, null);
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.changelog).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }
}
