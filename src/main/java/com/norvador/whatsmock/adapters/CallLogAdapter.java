/*
 * Shows CallLog records as RecyclerView rows with a name, a formatted call time, a profile picture
 * and a status icon. Click and long-click listeners are attached to each inflated row, and binding
 * tags the row and its call button with the CallLog so those listeners can get the record back.
 * updateCalls replaces the list contents in place; nothing here notifies the adapter afterwards.
 * The last row also shows an extra bottom layout.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {

    /**
     * Cleared and refilled by updateCalls, so it must be a modifiable list when that runs.
     */
    private List<CallLog> calls;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    public CallLogAdapter(List<CallLog> calls,
                          View.OnClickListener clickListener,
                          View.OnLongClickListener longClickListener){

        this.calls = calls;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder{

        CustomTextView nameView;
        CustomTextView callTimeView;
        CircleImageView photoView;
        ImageButton callStatusButton, callButton;
        RelativeLayout bottomLayout;

        public CallLogViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvName);
            callTimeView = itemView.findViewById(R.id.tvCallTime);
            photoView = itemView.findViewById(R.id.civProfilePic);
            callStatusButton = itemView.findViewById(R.id.ibCallStatus);
            callButton = itemView.findViewById(R.id.ibCall);
            bottomLayout = itemView.findViewById(R.id.rlDummyBottom);
        }
    }

    public CallLogViewHolder inflateViewHolder(ViewGroup parent, int type) {
        // Listeners are attached to the row view here, before the holder is built.
        View callLogView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_log_list_item, null);
        callLogView.setOnLongClickListener(itemLongClickListener);
        callLogView.setOnClickListener(itemClickListener);

        return new CallLogViewHolder(callLogView, itemClickListener);
    }

    public void populateViewHolder(CallLogViewHolder viewHolder, int position) {
        // Any exception while binding is printed and swallowed, which can leave the row only
        // partly filled.
        try{
            CallLog call = calls.get(position);
            viewHolder.nameView.setText(call.getName());
            viewHolder.callTimeView.setText(formatCallTime(viewHolder.callTimeView.getContext(), call.getTime()));

            // The default avatar goes with a border width of 2; the border is set to 0 once a
            // photo is loaded.
            viewHolder.photoView.setBorderWidth(2);
            viewHolder.photoView.setImageResource(R.drawable.default_user);
            if (!TextUtils.isEmpty(call.getPhotoUrl())){
                // Profile pictures come from the PROFILE folder with no chat id, and default_user
                // is passed to loadImage as well.
                MediaStorage.loadImage(call.getPhotoUrl(), null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, viewHolder.photoView, true);
                viewHolder.photoView.setBorderWidth(0);

            }else{
                viewHolder.photoView.setImageResource(R.drawable.default_user);
            }

            //Change icon according to call status
            switch (call.getStatus()){
                case 1:
                    viewHolder.callStatusButton.setImageResource(R.drawable.call_out);
                    break;
                case 2:
                    viewHolder.callStatusButton.setImageResource(R.drawable.call_missed);
                    break;
                case 3:
                    viewHolder.callStatusButton.setImageResource(R.drawable.call_inc);
                    break;
            }

            //Save call in the holder view, for later
            viewHolder.itemView.setTag(call);
            viewHolder.callButton.setTag(call);

            //Add dummy view to the bottom
            if (position == calls.size() - 1){
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bottomLayout.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null time falls back to the current moment, so the row shows the present as its timestamp;
     * if formatting throws, an empty string is returned.
     */
    private String formatCallTime(Context context, Date time){
        try{
            if (time == null){
                return UiUtils.getChatTimestamp(context, Calendar.getInstance().getTime());
            }else{
                return UiUtils.getChatTimestamp(context, time);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return calls != null ? calls.size() : 0;
    }

    /**
     * Copies into the existing list rather than swapping the reference; a null list is ignored and
     * the old calls are kept.
     */
    public void updateCalls(List<CallLog> list){
        if (list != null) {
            this.calls.clear();
            this.calls.addAll(list);
        }
    }
}
