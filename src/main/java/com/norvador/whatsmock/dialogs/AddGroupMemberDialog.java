/*
 * A dialog for adding a group member or editing an existing one, with a name (which can include
 * emoji) and a display colour. The factory methods set the request code and listener before the
 * view exists; onCreateView then binds the views and, when a member was given, fills the fields
 * from it. Colour picks go into selectedColor and the two colour views right away. Pressing OK
 * validates the name, writes the name and colour into a member object and passes it to the
 * listener, and the dialog closes only when that save succeeds.
 */
package com.norvador.whatsmock.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CustomEditText;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.vanniktech.emoji.EmojiPopup;

public class AddGroupMemberDialog extends ActionDialog implements View.OnClickListener {



    private TextView okButton;
    private CustomEditText nameInput;
    private RelativeLayout colorContainer;
    private TextView colorText;
    /**
     * Stays red unless an edited member supplies a colour or the picker returns a positive result.
     */
    private int selectedColor = Color.RED;

    private ViewGroup rootView;
    private EmojiPopup emojiPopup;
    private ImageButton emojiButton;

    //Listener
    private OnMemberSavedListener listener;

    /**
     * When this is set, saving writes into this same object instead of creating a new one, so the
     * caller's instance is changed in place.
     */
    private GroupMember member;
    /**
     * True only when newInstanceForEdit got a non-null member; the listener receives it to tell an
     * update from a new member.
     */
    private boolean isEditing;

    public interface OnMemberSavedListener{
        void onMemberSaved(int requestCode, GroupMember groupMember, boolean isEditing);
    }


    private void init(int requestCode, OnMemberSavedListener listener){
        this.requestCode = requestCode;
        this.listener = listener;
        // The dialog is made non-cancellable, so it closes only through a successful save.
        cancellable = false;
    }

    private void initForEdit(int requestCode,GroupMember groupMember,OnMemberSavedListener listener){
        this.requestCode = requestCode;
        this.listener = listener;
        cancellable = false;

        // A null member leaves isEditing false, so the dialog then behaves exactly like add mode.
        if(groupMember!=null){
            isEditing = true;
        }
        this.member = groupMember;
    }

    public static AddGroupMemberDialog newInstance(int requestCode,OnMemberSavedListener listener) {
        AddGroupMemberDialog dialog = new AddGroupMemberDialog();
        dialog.init(requestCode,listener);
        return dialog;
    }

    public static AddGroupMemberDialog newInstanceForEdit(int requestCode,GroupMember groupMember,OnMemberSavedListener listener) {
        AddGroupMemberDialog dialog = new AddGroupMemberDialog();
        dialog.initForEdit(requestCode,groupMember,listener);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_group_member, container, false);

        bindViews(v);

        if(member!=null){
            // Fields are filled only after bindViews, since populateFields writes into the bound
            // views.
            populateFields();
        }

        return v;
    }

    private void bindViews(View v){
        nameInput = v.findViewById(R.id.etMemberName);
        colorContainer = v.findViewById(R.id.rlColor);

        rootView = v.findViewById(R.id.rootView);
        emojiButton = v.findViewById(R.id.ibEmojiButton);

        colorText = v.findViewById(R.id.tvColor);
        okButton = v.findViewById(R.id.tvOk);

        emojiButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        View colorPickerButton = v.findViewById(R.id.rlColorContainer);
        colorPickerButton.setOnClickListener(this);

        setupEmojiPopup();

    }

    private void populateFields(){
        okButton.setText(okButton.getContext().getString(R.string.update));
        if(!TextUtils.isEmpty(member.getName())){
            // append keeps the cursor at the end of the inserted name.
            nameInput.append(member.getName());
        }

        // The member's colour becomes the working colour too, so saving without opening the picker
        // keeps it.
        selectedColor = member.getColor();
        colorContainer.setBackgroundColor(member.getColor());
        colorText.setTextColor(member.getColor());
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.ibEmojiButton:
                // Called again on each tap so a popup that failed to build earlier is retried;
                // once built, the existing popup is reused.
                setupEmojiPopup();
                EmojiUtils.toggleEmojiKeyboard(getActivity(),emojiPopup,rootView,nameInput);
                break;

            case R.id.rlColorContainer:
                showColorPicker();
                break;

            case R.id.tvOk:
                if(saveMember()){
                    UiUtils.hideKeyboard(getActivity(),nameInput);
                    dismiss();
                }
                break;
        }
    }

    private void setupEmojiPopup(){

        try {

            if(emojiPopup == null) {
                EmojiPopup.Builder builder =
                        EmojiPopup.Builder.fromRootView(rootView);
                emojiPopup = builder.build(nameInput);

            }
        }catch (Exception e){
            // If the popup cannot be built, the emoji button is hidden so the user cannot tap a
            // control with no popup behind it.
            e.printStackTrace();
            if(emojiButton !=null){
                emojiButton.setVisibility(View.GONE);
            }
        }
    }


    private void showColorPicker(){


        // The picker needs both a context for its strings and an activity to attach to, so nothing
        // happens while the fragment is detached.
        if(getContext()==null || getActivity() == null){
            return;
        }


        new SpectrumDialog.Builder(getActivity())
                .setColors(R.array.picker_colors)
                .setPositiveButtonText(getContext().getString(R.string.ok))
                .setTitle(getContext().getString(R.string.pick_a_color))
                .setDismissOnColorSelected(false)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(boolean positiveResult, int color) {
                        if(positiveResult){
                            selectedColor = color;
                            colorContainer.setBackgroundColor(selectedColor);
                            colorText.setTextColor(selectedColor);
                        }

                    }
                })
                .build()
                .show(getFragmentManager(), SpectrumDialog.class.getSimpleName());
    }


    private boolean saveMember(){

        // An empty name shows a toast and returns false, which keeps the dialog open.
        if(TextUtils.isEmpty(nameInput.getText())){
            AppLogger.showToast(getActivity(),getContext().getString(R.string.enter_member_name));
            return false;
        }

        GroupMember groupMember;
        if(member!=null){
             groupMember = member;
        }else{
             groupMember = new GroupMember();
        }

        groupMember.setName(nameInput.getText().toString());
        groupMember.setColor(selectedColor);

        // With no listener the member is still updated and true is returned, so the dialog closes
        // anyway.
        if(listener!=null){
            listener.onMemberSaved(requestCode,groupMember,isEditing);
        }

        return true;
    }






}
