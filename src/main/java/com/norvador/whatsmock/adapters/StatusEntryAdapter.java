/*
 * Shows the entries of one status as rows with a thumbnail, a date and time, a seen count and a
 * delete button. The list is set in the constructor and later refilled in place by setEntries, and
 * the RecyclerView reads it through bindEntry and getItemCount. Each entry object is stored as the
 * tag on the delete button and on the seen-count text, so the shared click listener can find the
 * entry that was tapped.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CircleImageView;

import java.util.List;

/**
 * Adapter for one status's entries; the click listener serves both the delete button and
 * the seen-count text, and the long-click listener is stored but never attached.
 */
public class StatusEntryAdapter extends RecyclerView.Adapter<StatusEntryAdapter.StatusEntryViewHolder> {

    /**
     * setEntries clears and refills this same object, so the constructor's list must be mutable
     * and not null.
     */
    private List<StatusEntry> entries;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public StatusEntryAdapter(List<StatusEntry> entries,View.OnClickListener clickListener,View.OnLongClickListener longClickListener){
        this.entries = entries;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

        @Override
        public StatusEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEntryViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(StatusEntryViewHolder holder, int position) {
            bindEntry(holder,position);
        }


    public StatusEntryViewHolder createEntryViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_status_entry_list_item, null);

        // Return a new holder instance
        return new StatusEntryViewHolder(view,clickListener);
    }

    /**
     * Exceptions during binding are printed and swallowed, so a failing entry leaves its row
     * partly bound.
     */
    public void bindEntry(StatusEntryViewHolder holder, int position) {
        try{
            // Get the data model based on position
            StatusEntry entry = entries.get(position);

            // Reset first because holders are recycled; without it a row with no image would show
            // a previous entry's picture.
            holder.profilePic.setImageResource(R.drawable.default_user);

            // Set item views based on your views and data model
            if(entry.getTimestamp()!=null) {

                // The text is the date label followed by a space and then the formatted time; for
                // example, a label "Today" gives "Today " plus the time string.
                String dateTimeText = UiUtils.getDateLabel(holder.dateText.getContext(),entry.getTimestamp(),false) + " " + UiUtils.formatTime(holder.profilePic.getContext(),entry.getTimestamp());
                holder.dateText.setText(dateTimeText);
            }else{
                // Cleared explicitly so a recycled row does not keep the previous entry's date.
                holder.dateText.setText("");
            }

            //Load Photo Url
            if(!TextUtils.isEmpty(entry.getImageName())){
                // The status id becomes the storage key under the STATUS folder; default_user is
                // the fallback image.
                MediaStorage.loadImage(entry.getImageName(), String.valueOf(entry.getStatusId()), MediaStorage.FolderType.STATUS,R.drawable.default_user,holder.profilePic,true);
                // The circle's border is removed only when an image is loaded; the default-image
                // branch leaves the border width as it was.
                holder.profilePic.setBorderWidth(0);
            }else{
                holder.profilePic.setImageResource(R.drawable.default_user);
            }

            // The entry's view count is shown as its seen count.
            holder.seenCountText.setText(String.valueOf(entry.getViewCount()));

            holder.deleteButton.setTag(entry);
            holder.seenCountText.setTag(entry);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entries!=null?entries.size():0;
    }



    /**
     * No change notification is sent, so the caller must refresh the adapter; a null argument
     * leaves the list empty.
     */
    public void setEntries(List<StatusEntry> entries){

        this.entries.clear();
        if (entries!=null) {
            this.entries.addAll(entries);
        }
    }



    class StatusEntryViewHolder extends RecyclerView.ViewHolder{

        CircleImageView profilePic;
        TextView dateText;
        TextView seenCountText;
        ImageButton deleteButton;

        public StatusEntryViewHolder(View itemView,View.OnClickListener listener) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.civProfilePic);
            dateText = itemView.findViewById(R.id.tvDate);
            seenCountText = itemView.findViewById(R.id.tvSeenCount);
            deleteButton = itemView.findViewById(R.id.ibDelete);

            deleteButton.setOnClickListener(listener);

            // The seen-count text is forced visible and made clickable, so taps on it and on the
            // delete button reach the same listener, told apart by the view id.
            seenCountText.setVisibility(View.VISIBLE);
            seenCountText.setOnClickListener(listener);

        }
    }
}
