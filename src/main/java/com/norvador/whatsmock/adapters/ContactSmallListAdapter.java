/*
 * Shows contacts in the compact row layout, with only a name and a profile picture. Each row is
 * tagged with its Contact so the single click listener can tell which one was tapped; unlike the
 * full contact list there is no long-click. setContacts refills the held list in place.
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

public class ContactSmallListAdapter extends RecyclerView.Adapter<ContactSmallListAdapter.ContactSmallViewHolder> {

    private List<Contact> contacts;
    private View.OnClickListener clickListener;

    public ContactSmallListAdapter(List<Contact> contacts, View.OnClickListener clickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
    }

    @Override
    public ContactSmallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contacts_list_item_small, null);
        // Only a click listener is attached; this adapter takes no long-click listener.
        view.setOnClickListener(clickListener);
        return new ContactSmallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactSmallViewHolder holder, int position) {
        try {
            Contact contact = contacts.get(position);
            holder.name.setText(contact.getName());
            // A border of 2 around the default picture is the baseline; when a picture name
            // exists, MediaStorage.loadImage is asked for it from the PROFILE folder and the
            // border becomes 0.
            holder.profilePic.setBorderWidth(2);
            holder.profilePic.setImageResource(R.drawable.default_user);
            if (!TextUtils.isEmpty(contact.getProfilePic())) {
                MediaStorage.loadImage(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, holder.profilePic, true);
                holder.profilePic.setBorderWidth(0);
            } else {
                holder.profilePic.setImageResource(R.drawable.default_user);
            }

            // The Contact is stored as the plain tag for the click listener to read back.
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
     * Refills the held list in place. A null argument is ignored, and the argument must not be the
     * held list itself because clear runs first. Callers must refresh the view themselves.
     */
    public void setContacts(List<Contact> contacts) {
        if (contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }

    class ContactSmallViewHolder extends RecyclerView.ViewHolder {
        CustomTextView name;
        CircleImageView profilePic;


        public ContactSmallViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            profilePic = itemView.findViewById(R.id.civProfilePic);
        }
    }
}
