/*
 * Lets the user have a mock incoming call from one contact start now, after a chosen number of
 * minutes, or at a chosen clock time. The factory stores the contact and listener. onCreate reads
 * the highest saved schedule id once to pick a fresh scheduleCode, and onResume decides whether
 * the timed options are allowed. On OK, scheduleCall registers an RTC_WAKEUP alarm that opens
 * ReceiveCallActivity with the contact id and schedule code and saves a matching ReceiveCall row,
 * and then the listener is told whether the call was immediate. The minute picker and the time
 * picker write into minutes and calendar, and the two labels show those values.
 */
package com.norvador.whatsmock.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.BaseAdActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.ReceiveCall;
import com.norvador.whatsmock.utils.FeatureUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Handles its own radio group, clicks on OK, Cancel and the two value labels, and the result of
 * the time picker it opens.
 */
public class CallReceiveDialog extends ActionDialog
        implements TimePickerDialog.OnTimeSetListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Called after OK once scheduling has run; now is true only when the immediate option was
     * checked, and in that case no alarm or row was created.
     */
    public interface CallScheduleListener{
        void onCallScheduled(long contactId, boolean now);
    }

    //region  UI
    private RadioGroup callGroup;
    private RadioButton nowRadio;
    private RadioButton afterRadio;
    private RadioButton atRadio;
    private TextView afterText;
    private TextView atText;

    //endregion

    //region  Variables
    private long contactId;
    /**
     * Delay for the "after" option; it starts at 10 and the picker keeps it between 1 and 100.
     */
    private int minutes = 10;
    /**
     * Refreshed in onResume, so the OK check uses the value from the latest resume.
     */
    private boolean isPro;
    private CallScheduleListener listener;
    /**
     * 12-hour clock with seconds and AM/PM in the device locale, used only for the label text.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
    /**
     * Target time for the "at" option; bindViews creates it at now plus ten minutes, and onTimeSet
     * overwrites it.
     */
    private Calendar calendar;
    /**
     * Used both as the PendingIntent request code and as the stored schedule id; it starts at 1
     * until the highest stored schedule id arrives.
     */
    private int scheduleCode = 1;
    //endregion



    private void setup(long contactId, CallScheduleListener listener){
        this.contactId = contactId;
        this.listener = listener;
    }

    /**
     * Use this instead of the constructor so the contact and listener are set before the dialog is
     * shown.
     */
    public static CallReceiveDialog newInstance(long contactId, CallScheduleListener listener){
        CallReceiveDialog dialog = new CallReceiveDialog();
        dialog.setup(contactId, listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        skipCancelCallback = false;
        super.onCreate(savedInstanceState);
        // Reads the id once: the observer removes itself after the first value, so later
        // changes do not shift the code.
        final LiveData<Integer> maxScheduleIdData = ChatRepository.ReceiveCallRepository.loadMaxReceiveCallId(getContext());
        maxScheduleIdData.observe(this, new
                Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer maxScheduleId) {
                        if (maxScheduleId != null){
                            // Highest id plus one, so with 4 as the highest the new schedule
                            // gets code 5 and does not replace an earlier alarm.
                            scheduleCode = maxScheduleId+1;
                        }
                        maxScheduleIdData.removeObserver(this);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pro access comes from the ad-free purchase or from one specific other package being
        // installed; checking on each resume picks up a change made while the dialog was in the
        // background.
        isPro = BillingManager.getInstance().hasAdFree(getActivity()) || FeatureUtils.isAppInstalled(getActivity(),
                "com.friend.search_tool_number");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_call_receive, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        callGroup = root.findViewById(R.id.rgCallReceive);
        nowRadio = root.findViewById(R.id.rbCallNow);
        afterRadio = root.findViewById(R.id.rbCallAfter);
        atRadio = root.findViewById(R.id.rbCallAt);
        afterText = root.findViewById(R.id.tvCallAfter);
        atText = root.findViewById(R.id.tvCallAt);

        callGroup.setOnCheckedChangeListener(this);
        root.findViewById(R.id.tvOk).setOnClickListener(this);
        root.findViewById(R.id.tvCancel).setOnClickListener(this);

        afterText.setOnClickListener(this);
        atText.setOnClickListener(this);

        calendar = Calendar.getInstance();
        // default to ten minutes from now
        calendar.setTimeInMillis(System.currentTimeMillis()+600000L);
        updateTimeText();
        updateMinutesText();
    }

    private void updateMinutesText(){
        afterText.setText(minutes + " minutes");
    }

    private void updateTimeText(){
        atText.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvOk:
                // Free users may pick only the immediate option; with either timed option checked
                // and no pro access, the choice is refused.
                boolean validSelection = isPro || !(atRadio.isChecked() || afterRadio.isChecked());
                if (!validSelection){
                    // The upgrade prompt can only be shown from an activity of that type;
                    // otherwise the click does nothing and the dialog stays open.
                    if (getActivity() instanceof BaseAdActivity) {
                        ((BaseAdActivity) getActivity()).showInstallDialog(
                                getString(R.string.this_feature_in_pro_only));
                    }
                    return;
                }
                // The alarm is registered before the listener runs and before the dialog closes.
                scheduleCall();
                if (listener != null){
                    listener.onCallScheduled(contactId, nowRadio.isChecked());
                }

                dismiss();
                break;
            case R.id.tvCallAfter:
                showMinutePicker();
                break;
            case R.id.tvCallAt:
                showTimePicker();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    private void scheduleCall(){
        try {
            // -1 means "no alarm" and stays when the immediate option is checked, so nothing is
            // scheduled or saved in that case.
            long alarmTime = -1;
            if (afterRadio.isChecked()){
                // With 10 minutes this is now plus 600000 ms; at the 100-minute maximum it is
                // 6000000 ms, well inside int range before it is widened to long.
                alarmTime = System.currentTimeMillis() + minutes*60*1000;
            }else if (atRadio.isChecked()){
                // Only hour and minute are changed by the picker; a clock time already past
                // today means that time tomorrow.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                alarmTime = calendar.getTimeInMillis();
            }
            if (alarmTime != -1){
                AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                if(alarmManager != null) {
                    Intent intent = new Intent(getActivity(), ReceiveCallActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putLong("CONTACT_ID", contactId);
                    // The same code goes into the extras and into the request code, which ties the
                    // alarm to its saved row.
                    bundle.putInt("SCHEDULE_CODE", scheduleCode);
                    intent.putExtras(bundle);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code and intent, so distinct codes keep earlier alarms
                    // separate.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), scheduleCode,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm
                    // is due.
                    alarmManager.set(AlarmManager.RTC_WAKEUP,alarmTime,pendingIntent);
                    // The row is saved only after the alarm is set, so a failure in the alarm
                    // steps leaves no row; the exception is printed and OK still goes on to the
                    // listener.
                    saveSchedule(alarmTime);

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the contact, the shared scheduleCode and the trigger time as one ReceiveCall record.
     */
    private void saveSchedule(long time){
        ReceiveCall schedule = new ReceiveCall();
        schedule.setContactId(contactId);
        schedule.setScheduleCode(scheduleCode);
        schedule.setCallDate(time);
        ChatRepository.ReceiveCallRepository.saveReceiveCall(getContext(), schedule);
    }

    private void showTimePicker(){
        // Opens on the hour and minute currently in calendar, in 24-hour mode; the chosen time
        // comes back through onTimeSet.
        TimePickerDialog dialog = new SafeTimePickerDialog(
                getActivity(),
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        );
        dialog.show();
    }

    private void showMinutePicker(){
        final NumberPicker picker = new NumberPicker(getActivity());
        // Limits the delay to between 1 and 100 minutes.
        picker.setMaxValue(100);
        picker.setMinValue(1);
        picker.setValue(minutes);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.receive_after));
        builder.setView(picker);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button stores the value; cancelling keeps the old minutes.
                minutes = picker.getValue();
                updateMinutesText();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateVisibility();
    }

    private void updateVisibility(){
        // Both labels are hidden first, so the immediate option leaves neither one visible.
        atText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);
        if (afterRadio.isChecked()){
            afterText.setVisibility(View.VISIBLE);
        }else if (atRadio.isChecked()){
            atText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Resetting to now means only the hour and minute come from the picker, while seconds and
        // milliseconds stay those of the current moment. For example, picking 09:30 at 14:00 gives
        // 09:30 today, which scheduleCall then moves to tomorrow.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateTimeText();
    }
}
