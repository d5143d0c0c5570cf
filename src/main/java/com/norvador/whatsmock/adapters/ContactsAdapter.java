/*
 * Displays Contact records as rows with a name, a lowercased group or mobile subtitle, a profile
 * picture and a background that reflects isSelected. Click and long-click listeners are set on
 * each inflated row. Binding tags the row with its Contact and its position so a click handler can
 * read back which contact and index were hit. updateContacts refills the existing list in place
 * and leaves notifying the adapter to the caller.
 */
package com.norvador.whatsmock.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    /**
     * Must be a modifiable list, since updateContacts clears and refills it.
     */
    private List<Contact> contacts;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    public ContactsAdapter(List<Contact> contacts,
                          View.OnClickListener clickListener,
                          View.OnLongClickListener longClickListener){

        this.contacts = contacts;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder{

        CustomTextView nameView;
        TextView lastMessageView;
        CircleImageView photoView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvName);
            lastMessageView = itemView.findViewById(R.id.tvLastMessage);
            photoView = itemView.findViewById(R.id.civProfilePic);
        }
    }

    public ContactViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        view.setOnClickListener(itemClickListener);
        view.setOnLongClickListener(itemLongClickListener);

        return new ContactViewHolder(view);
    }

    public void populateViewHolder(ContactViewHolder viewHolder, int position) {
        // Exceptions during binding are printed and swallowed, which can leave the row only partly
        // filled.
        try{
            Contact contact = contacts.get(position);
            viewHolder.nameView.setText(contact.getName());

            // Reset to a single space before appending, so the subtitle reads as a space followed
            // by the label and a recycled holder never keeps its old subtitle.
            viewHolder.lastMessageView.setText(" ");

            //Fill the subtitle
            if (contact.isGroup()){
                //Group
                viewHolder.lastMessageView.append(viewHolder.lastMessageView.getContext().getString(R.string.group).toLowerCase());

            }else{
                //Mobile
                viewHolder.lastMessageView.append(viewHolder.lastMessageView.getContext().getString(R.string.mobile).toLowerCase());
            }


            // Starts from the default avatar with a border; the border drops to 0 only when a
            // picture file is named, and loadImage is also given default_user.
            viewHolder.photoView.setBorderWidth(2);
            viewHolder.photoView.setImageResource(R.drawable.default_user);
            if (!TextUtils.isEmpty(contact.getProfilePic())){
                MediaStorage.loadImage(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, viewHolder.photoView, true);
                viewHolder.photoView.setBorderWidth(0);

            }else{
                viewHolder.photoView.setImageResource(R.drawable.default_user);
            }

            //Set the background if the contact is selected
            if (contact.isSelected()) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.item_selected_white)); //Selected
            }else{
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white)); //Non selected
            }

            //Save contact in the holder view, for later
            viewHolder.itemView.setTag(contact);
            // The position is stored under its own key next to the contact tag, so handlers get
            // the index without searching.
            viewHolder.itemView.setTag(R.id.position, position);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * A null list is ignored; otherwise the old contents are cleared and the new ones copied in.
     */
    public void updateContacts(List<Contact> list){
        if (list != null) {
            this.contacts.clear();
            this.contacts.addAll(list);
        }
    }
}
