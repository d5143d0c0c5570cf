/*
 * The status editor's list of all statuses. onViewCreated creates the adapter over an empty
 * mutable list, then observes ChatRepository's LiveData of every status and refills the adapter on
 * each change. The adapter stores each status as the tag of its row and delete button, and clicks
 * come back to onClick. A delete goes through a confirmation dialog before the row and its Status
 * image folder are removed. The host is reached only if it implements MyStatusListener when the
 * fragment attaches.
 */
package com.norvador.whatsmock.fragment;

import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.StatusEditorListAdapter;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Status editor page 0: every status ("My status" and the friends' ones). A tap selects a status
 * for the entries page; the delete button removes a friend's status with its entries and images.
 * The host activity is told through MyStatusListener.
 */
public class MyStatusFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Implemented by the host activity; onAttach picks it up from the context.
     */
    public interface MyStatusListener {
        void onStatusSelected(StatusWithEntries statusItem);

        void onStatusDeleted(StatusWithEntries statusItem);
    }

    private RecyclerView statusList;
    private StatusEditorListAdapter adapter;
    private MyStatusListener listener;

    /**
     * The title is stored in the arguments under "FRAGMENT_TITLE".
     */
    public static Fragment newInstance(String title) {
        MyStatusFragment fragment = new MyStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and selections and
        // deletions then go unreported.
        if (context instanceof MyStatusListener) {
            listener = (MyStatusListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callback reaches an activity that has gone.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_status, null);
        statusList = view.findViewById(R.id.rvMyStatusList);
        statusList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setStatuses clears and refills the list passed here, so it has to be a mutable list;
        // this fragment handles both clicks and long clicks.
        adapter = new StatusEditorListAdapter(new ArrayList<StatusWithEntries>(), this, this);
        statusList.setAdapter(adapter);

        // Called after the adapter exists, because onChanged uses it right away.
        loadStatuses();
    }

    private void loadStatuses() {
        LiveData<List<StatusWithEntries>> liveData = ChatRepository.StatusRepository.loadAllStatuses(getContext());
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed, and a
        // recreated view registers a fresh one.
        liveData.observe(getViewLifecycleOwner(), new Observer<List<StatusWithEntries>>() {
            @Override
            public void onChanged(List<StatusWithEntries> statuses) {
                adapter.setStatuses(statuses);
                // setStatuses does not notify the adapter itself, so the whole list is refreshed
                // here.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views without a StatusWithEntries tag are ignored.
        if (!(view.getTag() instanceof StatusWithEntries)) {
            return;
        }
        StatusWithEntries status = (StatusWithEntries) view.getTag();
        // The row and its delete button share this listener and are told apart by view id.
        if (view.getId() == R.id.ibDelete) {
            confirmDelete(status);
        } else if (listener != null) {
            listener.onStatusSelected(status);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks are not consumed.
        return false;
    }

    private void confirmDelete(final StatusWithEntries status) {
        // Only the positive button deletes; Cancel and an outside tap just close the dialog.
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle(R.string.remove_status)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteStatus(status);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Deletes the status row (its entries go with it by the foreign key), then its
     * Status/&lt;statusId&gt; images, and tells the host so the entries page can let go of it.
     */
    private void deleteStatus(StatusWithEntries status) {
        // "My status" (no contact) stays; the adapter shows no delete button for it.
        if (status == null || status.getStatus() == null || status.getStatus().getContactId() == null
                || getActivity() == null) {
            return;
        }
        // Any failure while deleting is printed and swallowed.
        try {
            ChatRepository.StatusRepository.deleteStatus(getActivity(), status.getStatus());
            if (PermissionManager.getInstance().hasWriteStoragePermission(getActivity())) {
                // Without write permission the database row is still removed, but the images stay
                // on disk.
                MediaStorage.clearSubfolderAsync(String.valueOf(status.getStatus().getId()), MediaStorage.FolderType.STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            // The host is told even when the delete above threw.
            listener.onStatusDeleted(status);
        }
    }
}
