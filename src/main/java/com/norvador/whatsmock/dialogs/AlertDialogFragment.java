/*
 * A simple alert dialog with an optional title, an optional body and either a single OK button or
 * a Cancel/Yes pair. newInstance stores the texts, request code and listener, and bindViews lays
 * out the buttons according to buttonMode when the view is created. Every click closes the dialog
 * first and then reports an action code to the listener.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.views.CustomTextView;

public class AlertDialogFragment extends ActionDialog implements View.OnClickListener{

    private String title;
    private String body;
    private String okLabel;

    public enum ButtonMode{
        ONE_BUTTON,
        TWO_BUTTON
    }

    /**
     * Read only in bindViews, so setButtonMode has to be called before the dialog's view is
     * created to take effect.
     */
    private ButtonMode buttonMode = ButtonMode.ONE_BUTTON;


    private void init(String title,String body,String okLabel,int requestCode,ActionDialogListener actionListener){
        this.title = title;
        this.body = body;
        this.okLabel = okLabel;
        this.requestCode = requestCode;
        this.actionListener = actionListener;
    }

    public static AlertDialogFragment newInstance(String title, String body, String okLabel, int requestCode,ActionDialogListener actionListener) {
       AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.init(title,body,okLabel,requestCode,actionListener);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_az_alert, container, false);
        bindViews(v);
        return v;
    }


    private void bindViews(View v){

        CustomTextView titleView = v.findViewById(R.id.tvTitle);
        CustomTextView bodyView = v.findViewById(R.id.tvBody);
        TextView okView = v.findViewById(R.id.tvOk);

        // In two-button mode the single OK view is hidden and the Cancel/Yes row is shown; only
        // those two get the click listener.
        if(buttonMode == ButtonMode.TWO_BUTTON){
            v.findViewById(R.id.llTwoButtonContainer).setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);

            View cancelButton = v.findViewById(R.id.btCancel);
            View yesButton = v.findViewById(R.id.btYes);

            cancelButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);

        }else{
            okView.setOnClickListener(this);
        }

        // An empty or null title or body hides its view, so the layout does not keep an empty gap.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(body)){
            bodyView.setText(body);
        }else{
            bodyView.setVisibility(View.GONE);
        }

        // A custom OK label is used for the OK view and, in two-button mode, for the Yes button;
        // Cancel keeps the text from the layout.
        if(!TextUtils.isEmpty(okLabel)){

            okView.setText(okLabel);

            if(buttonMode == ButtonMode.TWO_BUTTON){
                Button yesBut = v.findViewById(R.id.btYes);
                yesBut.setText(okLabel);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed before the listener runs, so the listener can open another
        // dialog without this one still showing.
        dismiss();
        switch (v.getId()){

            case R.id.tvOk:
                if(actionListener!=null){
                    // OK and Yes both report action code 201; only Cancel reports ACTION_CANCEL.
                    actionListener.onDialogAction(this,201);
                }

                break;

            case R.id.btCancel:
                if(actionListener!=null){
                    actionListener.onDialogAction(this,ACTION_CANCEL);
                }
                break;

            case R.id.btYes:
                if(actionListener!=null){
                    actionListener.onDialogAction(this,201);
                }
                break;

                default:
                    break;
        }
    }

    /**
     * Must be called between newInstance and showing the dialog; later calls do not change views
     * that are already bound.
     */
    public void setButtonMode(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
    }
}
