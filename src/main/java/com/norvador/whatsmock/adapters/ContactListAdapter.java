/*
 * Shows contacts in a list with name and profile picture, reusing the chat row layout but turning
 * on the call icon and hiding the message area. onBindViewHolder fills the name and picture and
 * tags the row with its Contact so the click and long-click listeners can see which contact was
 * chosen. setContacts refills the held list in place.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    private List<Contact> contacts;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ContactListAdapter(List<Contact> contacts, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same layout as the chat list; ContactViewHolder adjusts which parts are
        // visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        try {
            Contact contact = contacts.get(position);
            holder.name.setText(contact.getName());
            // Each bind starts from the default picture with a border of 2; a set picture name is
            // passed to MediaStorage.loadImage from the PROFILE folder and the border drops to 0.
            holder.profilePic.setBorderWidth(2);
            holder.profilePic.setImageResource(R.drawable.default_user);
            if (!TextUtils.isEmpty(contact.getProfilePic())) {
                MediaStorage.loadImage(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, holder.profilePic, true);
                holder.profilePic.setBorderWidth(0);
            } else {
                holder.profilePic.setImageResource(R.drawable.default_user);
            }

            // An unkeyed tag holding the Contact itself, unlike the keyed ChatItem tag in the chat
            // list, so listeners read it with a plain getTag.
            holder.itemView.setTag(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * Copies into the held list, so that list must be mutable and distinct from the argument,
     * since clear runs first. A null argument is ignored, and no change notification is sent here.
     */
    public void setContacts(List<Contact> contacts) {
        if (contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {
        CustomTextView name;
        CircleImageView profilePic;


        public ContactViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            profilePic = itemView.findViewById(R.id.civProfilePic);
            // Set once per holder, since binding never changes these two views.
            itemView.findViewById(R.id.ivCall).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.tvMessageContainer).setVisibility(View.GONE);
        }
    }
}
