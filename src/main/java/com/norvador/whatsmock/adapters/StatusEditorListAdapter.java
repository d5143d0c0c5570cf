/*
 * Shows a list of statuses, each as a row with a profile picture, a name, an entry count and a
 * border split into segments, for editing. Binding starts with the default picture, then picks a
 * contact photo, the device owner's saved picture or the default. Rows with no contact id are
 * labelled as the user's own status and lose their delete button. Each row's status object is
 * stored as the tag on the row and on its delete button, so the shared click listener can tell
 * which status was tapped. The backing list is filled in place by setStatuses.
 */
package com.norvador.whatsmock.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.io.File;
import java.util.List;

public class StatusEditorListAdapter extends RecyclerView.Adapter<StatusEditorListAdapter.StatusViewHolder> {

    /**
     * setStatuses clears and refills this same list object, so the list given to the constructor
     * must be mutable and not null.
     */
    private List<StatusWithEntries> statuses;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public StatusEditorListAdapter(List<StatusWithEntries> statuses,View.OnClickListener clickListener,View.OnLongClickListener longClickListener){
        this.statuses = statuses;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStatusViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(StatusViewHolder holder, int position) {
            bindStatusViewHolder(holder,position);
        }


        public StatusViewHolder createStatusViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_status_entry_list_item, null);

            // Return a new holder instance
            return new StatusViewHolder(view,clickListener);
        }

        /**
         * Any exception thrown while binding is printed and swallowed, which leaves the row partly
         * bound rather than crashing the list.
         */
        public void bindStatusViewHolder(StatusViewHolder holder, int position) {
            try{
                // Get the data model based on position
                StatusWithEntries status = statuses.get(position);


                // Holders are recycled, so the picture is reset first; otherwise a row with no
                // photo would keep the previous row's image.
                holder.profilePic.setImageResource(R.drawable.default_user);

                if(status!=null){

                    //Load Photo Url
                    Long contactId = null;

                    if(status.getContact()!=null){
                        // The contact id comes from the inner status record, but only when a
                        // contact is attached; with no contact it stays null and the row is
                        // treated as the user's own status below.
                        contactId = status.getStatus().getContactId();

                        if(contactId!=null){

                            String photoPath = status.getPhotoUrl();
                            if(!TextUtils.isEmpty(photoPath)){
                                // The photo is loaded from the PROFILE folder, with default_user
                                // as the fallback, and the circle's border is removed once a photo
                                // is requested.
                                MediaStorage.loadImage(photoPath, null,  MediaStorage.FolderType.PROFILE,R.drawable.default_user,holder.profilePic,true);
                                holder.profilePic.setBorderWidth(0);
                            }else{
                                holder.profilePic.setImageResource(R.drawable.default_user);
                            }

                        }else{

                            //My Status Photo
                            if(PermissionManager.getInstance().hasReadStoragePermission(holder.profilePic.getContext())) {
                                String storePath = MediaStorage.getInstance().getFilePath(
                                        "my_profile_pic.png", null,
                                        MediaStorage.FolderType.PROFILE, false);

                                if(!TextUtils.isEmpty(storePath)){
                                    File profilePicFile = new File(storePath);
                                    // The file must exist and be larger than 50 bytes before it is
                                    // decoded; it is decoded at 150 by 150.
                                    if (profilePicFile.exists() && profilePicFile.length() > 50) {
                                        Bitmap bitmap = MediaStorage.loadBitmapFromPath(storePath, 150, 150);
                                        holder.profilePic.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    }


                    // A null contact id covers both a missing contact and a status with no contact
                    // id.
                    if(contactId==null){
                        holder.nameText.setText(holder.nameText.getContext().getString(R.string.my_status));
                        holder.deleteButton.setVisibility(View.GONE);
                    }else {
                        // A null name clears whatever text the recycled row held.
                        if(status.getName()!=null){
                            String nameText = status.getName()+" ("+holder.nameText.getContext().getString(R.string.status)+")";
                            holder.nameText.setText(nameText);
                        }else{
                            holder.nameText.setText("");
                        }
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }

                    int statusCount = 0;

                    if(status.getEntries()!=null){
                        statusCount = status.getEntries().size();
                    }


                    // With no entries the segmented border is turned off and its split and seen
                    // counts are reset to 0, so a recycled row shows no leftover segments.
                    if(statusCount == 0){
                        holder.countText.setText(R.string.no_status_added);
                        holder.profileContainer.setShowBorder(false);
                        holder.profileContainer.setTotalSplits(0);
                        holder.profileContainer.setSeen(0);
                    }else{
                        // For example, 3 entries give the text "3 " followed by the status_added
                        // string, a border cut into 3 segments, and a seen count taken from
                        // getSeenCount.
                        String statusCountText = statusCount+" "+holder.countText.getContext().getString(R.string.status_added);
                        holder.countText.setText(statusCountText);
                        holder.profileContainer.setTotalSplits(statusCount);
                        holder.profileContainer.setShowBorder(true);

                        holder.profileContainer.setSeen(status.getSeenCount());
                    }

                }else{
                    // A null status only clears the name and border; the count text, delete button
                    // and picture keep what the recycled row last showed apart from the reset
                    // picture.
                    holder.nameText.setText("");
                    holder.profileContainer.setTotalSplits(0);
                    holder.profileContainer.setShowBorder(false);
                }


                // The tag is null when the status is null, so click handlers must be ready for a
                // null tag.
                holder.deleteButton.setTag(status);
                holder.itemView.setTag(status);

                // Only the last row shows the bottom spacer layout; every other row hides it,
                // because holders move between positions.
                if(position == statuses.size() - 1){
                    holder.bottomDummyLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.bottomDummyLayout.setVisibility(View.GONE);
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return statuses!=null?statuses.size():0;
    }



    /**
     * No change notification is sent here, so the caller has to refresh the adapter after calling
     * this; a null argument leaves the list empty.
     */
    public void setStatuses(List<StatusWithEntries> statuses){

        this.statuses.clear();
        if (statuses!=null) {
            this.statuses.addAll(statuses);
        }
    }



    /**
     * Caches the row's views once per holder; the status name is written into the view with id
     * tvDate.
     */
    class StatusViewHolder extends RecyclerView.ViewHolder{

        CircleImageView profilePic;
        SplitBorderLayout profileContainer;
        TextView nameText;
        TextView countText;
        ImageButton deleteButton;
        RelativeLayout bottomDummyLayout;


        public StatusViewHolder(View itemView,View.OnClickListener listener) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.civProfilePic);
            profileContainer = itemView.findViewById(R.id.rlProfilePicContainer);

            nameText = itemView.findViewById(R.id.tvDate);
            countText = itemView.findViewById(R.id.tvStatusCount);
            deleteButton = itemView.findViewById(R.id.ibDelete);
            bottomDummyLayout = itemView.findViewById(R.id.rlDummyBottom);

            // The same click listener serves both the delete button and the whole row; they are
            // told apart by the view passed to it, and both carry the status as their tag.
            deleteButton.setOnClickListener(listener);

            itemView.setOnClickListener(listener);

            countText.setVisibility(View.VISIBLE);

        }
    }
}
