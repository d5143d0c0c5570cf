/*
 * Shows contacts' statuses, where a null entry in the list is drawn as a plain text header and
 * every other entry as a status row. getItemViewType picks the layout, and onBindViewHolder fills
 * a row with the name, the date and time of its newest entry, the newest entry's image and a
 * border split into one segment per entry, some marked seen. Header holders skip all view lookups,
 * so binding must check for their null fields.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.util.List;

public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusViewHolder> {

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private List<StatusWithEntries> statusItems;

    public StatusListAdapter(List<StatusWithEntries> statusItems, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.statusItems = statusItems;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Type 0 is the header for a null item; every other type uses the status row layout.
        if (viewType != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_status_row, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latout_textvie_viewed_status, null);
            try {
                // Inflated without a parent, this view has no layout params of its own, so
                // full-width, wrap-height params are set here.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (new StatusViewHolder(view, clickListener));
    }

    @Override
    public int getItemViewType(int position) {
        // A null item at a valid position gives type 0, the header; everything else, including an
        // empty or null list, gives type 1.
        return (statusItems != null && statusItems.size() > 0 && (position < statusItems.size()) && statusItems.get(position) == null
        ) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        try {
            StatusWithEntries item = statusItems.get(position);
            if (item != null) {
                // Reset to the default picture first so a recycled row never keeps another
                // contact's image when the newest entry has none.
                holder.profilePic.setImageResource(R.drawable.default_user);
                holder.name.setText(item.getName());




                //status text
                holder.lastMessage.setText("");
                if (item.getEntries() != null && item.getEntries().size() > 0) {
                    // The newest entry is taken to be the last in the list; its date label and
                    // time are joined with a comma.
                    StatusEntry latest = item.getEntries().get((item.getEntries().size() - 1));
                    if (latest != null && latest.getTimestamp() != null) {
                        String text = UiUtils.getDateLabel(holder.lastMessage.getContext(), latest.getTimestamp(), false)
                        + ", " + UiUtils.formatTime(holder.lastMessage.getContext(), latest.getTimestamp());
                        holder.lastMessage.setText(text);
                    } else {

                        holder.lastMessage.setText("");
                    }
                }

                // The border gets one split per entry and the seen count marks how many are
                // viewed, for example 3 entries with 1 seen gives three segments, one of them
                // marked. With no entries the border is hidden.
                int size = item.getEntries() == null ? 0 : item.getEntries().size();
                if (size == 0) {
                    holder.splitBorder.setShowBorder(false);
                    holder.splitBorder.setTotalSplits(0);
                    holder.splitBorder.setSeen(0);
                } else {
                    holder.splitBorder.setTotalSplits(size);
                    holder.splitBorder.setShowBorder(true);
                    holder.splitBorder.setSeen(item.getSeenCount());
                }

                List<StatusEntry> entries = item.getEntries();

                if (entries != null && entries.size() > 0) {
                    StatusEntry latestEntry = entries.get(entries.size() - 1);
                    if (latestEntry != null) {
                        String path = latestEntry.getImageName();
                        //image
                        if (!TextUtils.isEmpty(path)) {
                            // The image name and the entry's status id go to
                            // MediaStorage.loadImage from the STATUS folder, and the border width
                            // drops to 0.
                            MediaStorage.loadImage(path, String.valueOf(latestEntry.getStatusId()), MediaStorage.FolderType.STATUS, R.drawable.default_user, holder.profilePic, true);
                            holder.profilePic.setBorderWidth(0);
                        } else {
                            holder.profilePic.setImageResource(R.drawable.default_user);
                        }
                    }
                }

            } else {
                // A header holder has no split border, so the null check avoids touching fields
                // its constructor never set.
                if (holder.splitBorder != null) {
                    holder.splitBorder.setTotalSplits(0);
                    holder.splitBorder.setShowBorder(false);
                }
            }
            // Headers are tagged with null, so click handling only gets a real item from status
            // rows.
            holder.itemView.setTag(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return statusItems != null ? statusItems.size() : 0;
    }

    /**
     * Always clears first, so a null argument leaves the list empty; the argument must not be the
     * held list, which clear would empty before the copy.
     */
    public void setStatusItems(List<StatusWithEntries> statusItems) {
        this.statusItems.clear();
        if (statusItems != null) this.statusItems.addAll(statusItems);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profilePic;
        SplitBorderLayout splitBorder;
        TextView name;
        TextView lastMessage;

        StatusViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            // A header's root view is a TextView; returning here leaves all fields null and
            // attaches no click listener.
            if (itemView instanceof TextView) return;
            profilePic = itemView.findViewById(R.id.civProfilePic);
            splitBorder = itemView.findViewById(R.id.rlProfilePicContainer);
            name = itemView.findViewById(R.id.tvName);
            lastMessage = itemView.findViewById(R.id.tvLastMessage);
            itemView.findViewById(R.id.ivAddButton).setVisibility(View.GONE);
            itemView.setOnClickListener(clickListener);
        }
    }
}
