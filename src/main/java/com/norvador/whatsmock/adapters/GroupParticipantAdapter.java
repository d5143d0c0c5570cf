/*
 * Lists group participants by name, each with a made-up presence line that is either "online" or a
 * number of minutes ago. The list stays null until setParticipants is called, and every row shares
 * one click listener.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.GroupMember;

import java.util.List;
import java.util.Random;

public class GroupParticipantAdapter extends RecyclerView.Adapter<GroupParticipantAdapter.ParticipantViewHolder> {

    private List<GroupMember> participants;

    private Random random = new Random();
    private View.OnClickListener clickListener;

    public GroupParticipantAdapter(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_participant_list_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ParticipantViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        if (position < participants.size()) {
            GroupMember item = participants.get(position);

            holder.name.setText(item.getName());

            // random last seen time, in minutes
            int minutes = random.nextInt();
            // Keeps the random value in 0 to 59; for example 17 gives "17" followed by the
            // localized minutes-ago text.
            minutes = Math.abs(minutes) % 60;
            String text = null;
            // Multiples of 6 (0, 6, up to 54) show "online", which is 10 of the 60 possible
            // values. A new value is drawn on every bind, so a row can change when scrolled back
            // into view.
            if (minutes % 6 == 0) {
                text = holder.name.getContext().getString(R.string.online);
            } else {
                text = minutes + " " + holder.name.getContext().getString(R.string.minutes_ago);
            }
            holder.about.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return participants != null ? participants.size() : 0;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public void setParticipants(List<GroupMember> participants) {
        this.participants = participants;
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {

        TextView name, about;

        public ParticipantViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            about = itemView.findViewById(R.id.tvAbout);
        }
    }
}
