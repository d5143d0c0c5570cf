/*
 * Shows the stored call log as a list, narrowed by the shared search query, and lets the user
 * start an outgoing or incoming mock call from a row. Data moves from the repository's LiveData
 * into calls, then through filterCalls into filteredCalls and the adapter, and refreshCallList
 * redraws on the UI thread. While attached, the fragment observes SearchBus and AppObservable, so
 * a new query re-filters the list and an app-wide notification redraws it. onCreate must run
 * before any filtering because it creates filteredCalls, and the views must be bound before
 * loadCalls sets the adapter.
 */
package com.norvador.whatsmock.fragment;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.CallLogAdapter;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.observers.SearchBus;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CallLogFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, CallReceiveDialog.CallScheduleListener, Observer {

    private TextView emptyText;
    private RecyclerView callLogList;
    /**
     * Latest list delivered by the LiveData. It is null until the first delivery and may be null
     * after one.
     */
    List<CallLog> calls;
    /**
     * Reused result list that the adapter receives; each filter pass clears and refills it rather
     * than replacing it.
     */
    List<CallLog> filteredCalls;
    private CallLogAdapter adapter;

    /**
     * The title goes into the arguments bundle under FRAGMENT_TITLE, so it is kept when the
     * framework recreates the fragment.
     */
    public static Fragment newInstance(String title) {
        CallLogFragment fragment = new CallLogFragment();

        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filteredCalls = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so this call does not apply the root's layout_* attributes
        // from the XML.
        View root = inflater.inflate(R.layout.fragment_calls, null);

        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists because the observation is bound to
        // getViewLifecycleOwner.
        loadCalls();
    }

    private void bindViews(View root) {
        emptyText = root.findViewById(R.id.tvNoCallLogs);
        callLogList = root.findViewById(R.id.rvCallLog);
        callLogList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    }

    private void loadCalls() {
        // The returned LiveData drives every later refresh.
        observeCalls(ChatRepository.CallLogRepository.loadCallLog(getContext()));
    }


    private void observeCalls(LiveData<List<CallLog>> callLogs) {
        // The adapter starts empty and gets rows only through filterCalls. Both row listeners are
        // this fragment: a click opens the call menu and a long press opens the delete menu.
        adapter = new CallLogAdapter(new ArrayList<>(), this, this);
        callLogList.setAdapter(adapter);
        callLogs.observe(getViewLifecycleOwner(), new android.arch.lifecycle.Observer<List<CallLog>>() {
            @Override
            public void onChanged(List<CallLog> callLogs) {
                // A null delivery and an empty one are treated alike: the tint is enabled, and
                // filterCalls then produces no rows.
                if (callLogs == null || callLogs.size() == 0) {
                    TutorialHelper.getInstance().setTintEnabled(true);
                } else {
                    TutorialHelper.getInstance().setTintEnabled(false);
                }
                CallLogFragment.this.calls = callLogs;
                // The current query is applied again on each delivery, so a database change does
                // not undo an active search.
                filterCalls(SearchBus.getInstance().getQuery());


            }
        });
    }

    /**
     * Keeps the calls whose name contains the query, ignoring case. For example, the query "jo"
     * keeps "John" and "Majo" and drops entries with an empty name. An empty or null query keeps
     * every call.
     */
    private void filterCalls(String query) {
        filteredCalls.clear();
        if (!TextUtils.isEmpty(query)) {
            if (calls != null && calls.size() > 0) {
                for (CallLog call : calls) {
                    if (!TextUtils.isEmpty(call.getName())
                            && call.getName().toLowerCase().contains(query.toLowerCase())) {
                        //add call to filter result if its name matches the query
                        filteredCalls.add(call);
                    }
                }

            }
        } else {
            if (calls != null) {
                filteredCalls.addAll(calls);
            }
        }
        // The adapter is updated only while the fragment is visible, so a pass made while it is
        // hidden changes filteredCalls but not the rows on screen.
        if (isVisible() && adapter != null) {
            adapter.updateCalls(filteredCalls);
            refreshCallList();
        }

    }

    private void refreshCallList() {
        // Skipped when there is no adapter yet or the fragment is detached, since runOnUiThread
        // needs the activity. Posting to the UI thread lets this run when it is called off the
        // main thread.
        if (adapter != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                        if (calls != null && calls.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        }
    }

    @Override
    public void onClick(View v) {

        // Only the row root reacts, and only when the row carries its CallLog as the view tag.
        switch (v.getId()) {
            case R.id.rlContactRoot:
                if (v.getTag() instanceof CallLog) {
                    final CallLog callLog = (CallLog) v.getTag();
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.inflate(R.menu.call_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.optMakeCall:
                                    startOutgoingCall(callLog);
                                    break;
                                // The receive option opens CallReceiveDialog with this fragment as
                                // its CallScheduleListener. The incoming screen opens later, in
                                // onCallScheduled.
                                case R.id.optReceiveCall:
                                    DialogFragment dialog = CallReceiveDialog.newInstance(callLog.getContactId(), CallLogFragment.this);
                                    dialog.show(getFragmentManager(), CallReceiveDialog.class.getSimpleName());

                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();


                }
                break;
        }

    }


    @Override
    public boolean onLongClick(View view) {

        if (view.getTag() instanceof CallLog) {
            final CallLog callLog = (CallLog) view.getTag();
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.inflate(R.menu.call_log_item_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.optRemoveCallLog:
                            // Only the stored entry is deleted here. Nothing is removed from the
                            // adapter, so the row goes away only when the LiveData delivers a new
                            // list.
                            ChatRepository.CallLogRepository.deleteCallById(getContext(), callLog.getId());
                            break;
                    }
                    // Returning false reports the item as not handled, but the deletion has
                    // already been started.
                    return false;
                }
            });
            popup.show();
        }

        // The long press is consumed, so releasing it does not also click the row.
        return true;
    }

    /**
     * Both call screens receive only a contact id under CONTACT_ID. Outgoing calls take it from
     * the row's log entry, and incoming calls take it from the dialog's callback.
     */
    private void startOutgoingCall(CallLog callLog) {
        Bundle extras = new Bundle();
        extras.putLong("CONTACT_ID", callLog.getContactId());
        Navigator.openCallScreen(getActivity(), extras);
    }

    private void startIncomingCall(long contactId) {
        Bundle extras = new Bundle();
        extras.putLong("CONTACT_ID", contactId);
        Navigator.openReceivedCallScreen(getActivity(), extras);
    }

    @Override
    public void onAttach(Context context) {
        // Registered before super.onAttach and removed in onDetach, so the two singletons
        // reference this fragment, and notify it, only while it is attached.
        SearchBus.getInstance().addObserver(this);
        AppObservable.getInstance().addObserver(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        SearchBus.getInstance().deleteObserver(this);
        AppObservable.getInstance().deleteObserver(this);
        super.onDetach();
    }


    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof SearchBus) {
            String text = ((SearchBus) o).getQuery();
            filterCalls(text);
        } else if (o instanceof AppObservable) {
            refreshCallList();
        }
    }

    @Override
    public void onCallScheduled(long contactId, boolean now) {
        // A receive call starts the incoming call screen only when now is true; otherwise
        // nothing happens here.
        if (now)
            startIncomingCall(contactId);

    }
}
