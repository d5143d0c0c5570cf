/*
 * Lists CallSchedule entries as rows showing a title and a time of day. Click and long-click
 * listeners are set on each inflated row, and the schedule is stored as the row's tag for them to
 * read. updateSchedules refills the existing list in place without notifying the adapter.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.models.CallSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallScheduleAdapter extends RecyclerView.Adapter<CallScheduleAdapter.CallScheduleViewHolder> {

    private List<CallSchedule> schedules;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * Shared by all rows: a 12-hour clock with seconds and an AM/PM marker in the device locale,
     * so 14:05:09 formats as 02:05:09 PM in an English locale.
     */
    private SimpleDateFormat timeFormat;

    public CallScheduleAdapter(List<CallSchedule> schedules,
                          View.OnClickListener clickListener,
                          View.OnLongClickListener longClickListener){

        timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

        this.schedules = schedules;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    @Override
    public CallScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(CallScheduleViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    class CallScheduleViewHolder extends RecyclerView.ViewHolder{

        TextView titleView, timeView;

        public CallScheduleViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvName);
            timeView = itemView.findViewById(R.id.tvTime);

        }
    }

    public CallScheduleViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_schedule_list_item, null);
        view.setOnClickListener(itemClickListener);
        view.setOnLongClickListener(itemLongClickListener);

        return new CallScheduleViewHolder(view);
    }

    public void populateViewHolder(CallScheduleViewHolder viewHolder, int position) {
        // Errors while binding are printed and the row is left as it was.
        try{
            CallSchedule schedule = schedules.get(position);
            viewHolder.titleView.setText(schedule.getTitle());
            // getTime is read as epoch milliseconds by the Date constructor; only the time of day
            // is shown, not the date.
            viewHolder.timeView.setText(timeFormat.format(new Date(schedule.getTime())));

            //Save schedule in the holder view, for later
            viewHolder.itemView.setTag(schedule);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return schedules != null ? schedules.size() : 0;
    }

    /**
     * A null list leaves the current schedules untouched; otherwise the old entries are cleared
     * and the new ones copied in.
     */
    public void updateSchedules(List<CallSchedule> list){
        if (list != null) {
            this.schedules.clear();
            this.schedules.addAll(list);
        }
    }
}
