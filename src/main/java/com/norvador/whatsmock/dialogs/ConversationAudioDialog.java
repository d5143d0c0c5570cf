/*
 * A dialog for creating or editing an audio or music chat message: its length, direction, delivery
 * status, type, and starred and removed flags. init stores the contact, the message and an
 * optional group member, and onCreateView binds the views and either fills them from the message
 * or sets a default length. In a group chat, choosing the incoming direction opens a member
 * picker; the chosen id is kept in selectedMemberId and also shown in memberNameText. Saving reads
 * every control back into the message, records the member id, stamps the current time and passes
 * the message to the listener. In incoming mode the direction choice is hidden and the message is
 * always saved as incoming.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.utils.AppLogger;

import java.util.Date;

public class ConversationAudioDialog extends ActionDialog implements
        View.OnClickListener,RadioGroup.OnCheckedChangeListener, GroupMembersDialog.MemberPickListener {

    private EditText lengthInput;
    private RadioGroup directionGroup;
    private RadioButton outgoingRadio;
    private RadioButton incomingRadio;
    private RadioButton musicRadio;
    private RadioButton audioRadio;
    private RadioButton deliveredRadio;
    private RadioButton seenRadio;
    private Switch starredSwitch;
    private Switch deletedSwitch;
    private TextView titleText;
    private TextView fromWhoText;
    private LinearLayout starredContainer;

    private TextView okButton;
    private TextView memberNameText;

    private ChatMessage audioMessage;
    private boolean isIncoming;
    private Contact contact;

    //Listener
    private OnAudioSavedListener listener;
    /**
     * 0 until a member is picked or read from the message, and set to -1 when outgoing is chosen;
     * saving treats both 0 and -1 as no member.
     */
    private long selectedMemberId = 0;
    /**
     * Used only to show the member's name and colour while editing; the id actually saved comes
     * from selectedMemberId.
     */
    private GroupMember groupMember;

    public interface OnAudioSavedListener{
        void onAudioSaved(int requestCode, ChatMessage message);
    }


    private void init(Contact contact,ChatMessage audioMessage,GroupMember groupMember,
                      int requestCode,boolean isIncoming,OnAudioSavedListener listener){
        this.contact = contact;
        this.audioMessage = audioMessage;
        this.groupMember = groupMember;
        this.requestCode = requestCode;
        this.isIncoming = isIncoming;
        this.listener = listener;
        // The dialog is made non-cancellable, so it closes only after a successful save.
        this.cancellable = false;
    }


    public static ConversationAudioDialog newInstance(Contact contact,
                                                      ChatMessage audioMessage, GroupMember groupMember,
                                                      int requestCode, boolean isIncoming,
                                                      OnAudioSavedListener listener) {
        ConversationAudioDialog dialog = new ConversationAudioDialog();
        dialog.init(contact,audioMessage,groupMember,requestCode,isIncoming,listener);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_conversation_audio, container, false);
        bindViews(v);

        // A new message is an AutoConversationEntry when incoming and a plain ChatMessage otherwise,
        // defaulting to a 10-second length.
        if(audioMessage ==null){

            if(isIncoming){
                audioMessage = new AutoConversationEntry();
            }else{
                audioMessage = new ChatMessage();
            }

            // The contact id is 0 when there is no contact.
            audioMessage.setContactId(contact !=null?contact.getId():0);
            // A new message starts with "00:10" in the length field, the same value saveAudio
            // falls back to when the field is empty.
            lengthInput.append("00:10");
        }else{
            populateFields();
        }



        // Only group chats get the member picker; the direction change listener drives
        // it.
        if(contact !=null && contact.isGroup()){
            // The listener is attached only after populateFields has set the radios, so filling in
            // an existing message does not open the picker.
            directionGroup.setOnCheckedChangeListener(this);
            // The member name is shown at once for incoming mode or an already-incoming message,
            // so the current member can be tapped to change it.
            if(isIncoming || incomingRadio.isChecked()){
                memberNameText.setVisibility(View.VISIBLE);
            }
            memberNameText.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checking the radio here comes after the change listener is attached, so in a group chat
        // a change of the checked button goes through refreshMemberField.
        if(isIncoming){
            incomingRadio.setChecked(true);
        }
    }

    private void populateFields(){

        titleText.setText(titleText.getContext().getString(R.string.edit_audio));

        if(!TextUtils.isEmpty(audioMessage.getDuration())){
            // The stored duration text is shown as it is, with no parsing.
            lengthInput.append(audioMessage.getDuration());

            // A message with a media file keeps its duration fixed, so the length field is disabled.
            if(!TextUtils.isEmpty(audioMessage.getMediaFile())){
                lengthInput.setEnabled(false);
            }

        }else{
            lengthInput.append("00:10");
        }

        if(audioMessage.getDirection() == ChatMessage.MessageDirection.INCOMING){
            incomingRadio.setChecked(true);
        }else{
            outgoingRadio.setChecked(true);
        }

        selectedMemberId = audioMessage.getGroupMemberId();


        if(audioMessage.getType() == ChatMessage.MessageType.AUDIO){
            audioRadio.setChecked(true);
        }else{
            musicRadio.setChecked(true);
        }

        // Any status other than DELIVERED is shown as seen.
        if(audioMessage.getStatus() == ChatMessage.MessageStatus.DELIVERED){
            deliveredRadio.setChecked(true);
        }else{
            seenRadio.setChecked(true);
        }

        if(groupMember!=null){
            memberNameText.setText(groupMember.getName());
            memberNameText.setTextColor(groupMember.getColor());
        }

        starredSwitch.setChecked(audioMessage.isStarred());
        deletedSwitch.setChecked(audioMessage.isRemoved());

        okButton.setText(okButton.getContext().getString(R.string.update));

    }

    private void bindViews(View v){

        memberNameText = v.findViewById(R.id.tvGroupMemberName);


        titleText = v.findViewById(R.id.tvTitle);
        okButton = v.findViewById(R.id.tvOk);

        directionGroup = v.findViewById(R.id.rgFrom);
        outgoingRadio = v.findViewById(R.id.rbOutgoing);
        incomingRadio = v.findViewById(R.id.rbIncoming);
        musicRadio = v.findViewById(R.id.rbMusic);
        audioRadio = v.findViewById(R.id.rbAudio);
        deliveredRadio = v.findViewById(R.id.rbDelivered);
        seenRadio = v.findViewById(R.id.rbSeen);

        starredSwitch = v.findViewById(R.id.swStarred);
        deletedSwitch = v.findViewById(R.id.swDeleted);
        fromWhoText = v.findViewById(R.id.tvFromWho);
        starredContainer = v.findViewById(R.id.llStarredRemovedContainer);

        lengthInput = v.findViewById(R.id.etAudioLength);

        okButton.setOnClickListener(this);

        // Without a contact there is no group, so the from-who label goes as for a contact.
        if(isIncoming){
            if(contact == null || !contact.isGroup())
                fromWhoText.setVisibility(View.GONE);

            // Incoming mode hides the direction choice and the starred/removed switches; the
            // switches are still read on save, so they keep their populated or default state.
            directionGroup.setVisibility(View.GONE);
            starredContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tvOk:

                // A failure while saving is printed and the dialog stays open.
                try {
                    if (saveAudio())
                        dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.tvGroupMemberName:
                refreshMemberField();
                break;
        }

    }

    private boolean saveAudio(){

        String duration = "00:10";
        // The length text is saved as typed; only an empty field falls back to "00:10".
        if(!TextUtils.isEmpty(lengthInput.getText())){
            duration = lengthInput.getText().toString();
        }

        // In a group chat an incoming message needs a chosen member; otherwise it
        // reverts to outgoing (incoming mode has no outgoing choice) and stays open.
        if(contact != null && contact.isGroup() && incomingRadio.isChecked() && (selectedMemberId ==-1 || selectedMemberId ==0)){
            AppLogger.showToast(getActivity(),
                    outgoingRadio.getContext().getString(R.string.group_member_not_selected));
            if(!isIncoming)
                outgoingRadio.setChecked(true);
            return false;
        }

        // The member id is written for every message, so outgoing messages store 0 or -1.
        audioMessage.setGroupMemberId(selectedMemberId);


        // In incoming mode the radios are ignored and the direction is always INCOMING.
        if(isIncoming){
            audioMessage.setDirection(ChatMessage.MessageDirection.INCOMING);
        }else{
            audioMessage.setDirection(getDirection());
        }

        audioMessage.setStatus(getDeliveryStatus());
        audioMessage.setType(getMediaType());
        audioMessage.setDuration(duration);
        // The date is set to the current time on every save, including edits, so editing a message
        // also changes its time.
        audioMessage.setDate(new Date(System.currentTimeMillis()));

        audioMessage.setStarred(starredSwitch.isChecked());
        audioMessage.setRemoved(deletedSwitch.isChecked());

        if(listener!=null){
            listener.onAudioSaved(requestCode, audioMessage);
        }

        return true;

    }

    private ChatMessage.MessageType getMediaType(){

        ChatMessage.MessageType messageType;

        if(audioRadio.isChecked()){
            messageType = ChatMessage.MessageType.AUDIO;
        }else{
            messageType = ChatMessage.MessageType.MUSIC;
        }

        return messageType;

    }

    private ChatMessage.MessageStatus getDeliveryStatus(){

        ChatMessage.MessageStatus status;

        if(deliveredRadio.isChecked()){
            status = ChatMessage.MessageStatus.DELIVERED;
        }else{
            status = ChatMessage.MessageStatus.SEEN;
        }

        return status;
    }

    private ChatMessage.MessageDirection getDirection(){

        ChatMessage.MessageDirection direction;
        if(incomingRadio.isChecked()){
            direction = ChatMessage.MessageDirection.INCOMING;
        }else{
            direction = ChatMessage.MessageDirection.OUTGOING;
        }

        return direction;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        refreshMemberField();
    }

    /**
     * Does nothing outside group chats; choosing outgoing clears and hides the member and sets the
     * id to -1, while anything else opens the picker.
     */
    private void refreshMemberField(){
        if(contact !=null && contact.isGroup()){
            if(outgoingRadio.isChecked()){
                memberNameText.setText("");
                memberNameText.setVisibility(View.GONE);
                selectedMemberId = -1;
            }else{
                showMemberPicker();
            }
        }
    }

    private void showMemberPicker(){
        // The picker is opened with request code 1 and with this message as the parent message;
        // its result comes back through onMemberPicked.
        GroupMembersDialog dialog = GroupMembersDialog.newInstance(1,
                this.audioMessage,false,this);
        dialog.show(getFragmentManager(),
                GroupMembersDialog.class.getSimpleName());
    }


    @Override
    public void onMemberPicked(int requestCode, GroupMember member,ChatMessage parentMessage) {

        // A null pick changes nothing, so the previous member id and label stay as they were.
        if(member!=null){
            selectedMemberId = member.getId();
            memberNameText.setText(member.getName());
            memberNameText.setTextColor(member.getColor());
            memberNameText.setVisibility(View.VISIBLE);
        }

    }
}
