/*
 * Shows the scheduled incoming calls and lets the user delete them. onCreate binds the views, then
 * loadSchedules attaches an adapter over an empty list and observes the repository's LiveData.
 * Each emission is pushed into the adapter, a redraw is posted, and the empty-state text is
 * toggled. Long-pressing a row whose tag holds a CallSchedule opens a popup. Its remove option
 * cancels that schedule's alarm and deletes the schedule by id through the repository.
 */
package com.norvador.whatsmock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.CallScheduleAdapter;
import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCallScheduleListActivity extends BaseAdActivity implements View.OnClickListener, View.OnLongClickListener {

    private CallScheduleAdapter adapter;
    private RecyclerView callScheduleList;
    private ArrayList<CallSchedule> scheduleList;
    private TextView noCallScheduledText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_call_schedule_list);
        // bindViews must run before loadSchedules, because loadSchedules uses callScheduleList and
        // noCallScheduledText, which are looked up there.
        bindViews();
        loadSchedules();
    }

    /**
     * The adapter starts on a fresh empty list so the RecyclerView has something to bind before
     * the first emission arrives. The observer is tied to this activity as its LifecycleOwner, so
     * LiveData stops delivering once the activity is destroyed.
     */
    private void loadSchedules() {
        scheduleList = new ArrayList<>();
        adapter = new CallScheduleAdapter(scheduleList, this, this);
        callScheduleList.setAdapter(adapter);
        ChatRepository.ReceiveCallRepository.loadReceiveCalls(getApplicationContext()).observe(this, new Observer<List<CallSchedule>>() {
            @Override
            public void onChanged(List<CallSchedule> list) {
                if (list != null && adapter != null) {
                    adapter.updateSchedules(list);
                    refreshList();
                }
                // Visibility is decided apart from the adapter update so a null emission still
                // shows the empty-state text. For example, an emission of 0 schedules leaves the
                // adapter empty and makes the text VISIBLE, while 3 schedules make it GONE.
                if (list == null || list.size() == 0) {
                    noCallScheduledText.setVisibility(View.VISIBLE);
                } else {
                    noCallScheduledText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged is posted to the RecyclerView's message queue rather than called
     * inline, so it runs after the current frame's work. Any exception it throws is printed and
     * not rethrown.
     */
    private void refreshList() {
        if (adapter != null)
            callScheduleList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    private void bindViews() {
        callScheduleList = findViewById(R.id.rvCallSchedule);
        noCallScheduledText = findViewById(R.id.tvCallScheduled);
        callScheduleList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        findViewById(R.id.ibBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only views tagged with a CallSchedule react. Any other view gets no menu, and the long
        // click is reported as not consumed by returning false.
        if (view.getTag() instanceof CallSchedule) {
            final CallSchedule callSchedule = (CallSchedule) view.getTag();
            final PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.call_log_item_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.optRemoveCallLog) {
                        // The alarm is cancelled before the row is deleted, while the CallSchedule
                        // still supplies the contact id and schedule code.
                        cancelAlarm(callSchedule);
                        ChatRepository.ReceiveCallRepository.deleteReceiveCallById(ReceiveCallScheduleListActivity.this.getApplicationContext(), callSchedule.getId());
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
        return false;
    }

    /**
     * AlarmManager.cancel matches by Intent.filterEquals (action, data, type, component,
     * categories) plus the request code, and extras are not compared. So the target class and the
     * scheduleCode request code must match those used when the alarm was set. The bundle contents
     * do not affect which alarm is cancelled.
     */
    private void cancelAlarm(CallSchedule callSchedule) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(ReceiveCallScheduleListActivity.this, ReceiveCallActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("CONTACT_ID", callSchedule.getContactId());
            bundle.putInt("SCHEDULE_CODE", callSchedule.getScheduleCode());
            intent.putExtras(bundle);
            // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused with these
            // extras, so the cancel call targets the same token the alarm holds.
            PendingIntent pendingIntent = PendingIntent.getActivity(ReceiveCallScheduleListActivity.this.getApplicationContext(), callSchedule.getScheduleCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }
}
