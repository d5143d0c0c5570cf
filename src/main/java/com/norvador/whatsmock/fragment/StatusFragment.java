/*
 * The home status tab. onCreateView binds a fixed "My status" row and a RecyclerView.
 * onViewCreated starts two LiveData observers: one for the user's own status, which drives
 * bindMyStatus and the tutorial flag, and one for the friends' statuses, which showStatuses sorts
 * into unseen and seen groups for StatusListAdapter. Taps on either part go to onClick, which
 * launches StatusViewActivity through openStatus. The user's own row instead opens the editor when
 * it has no entries.
 */
package com.norvador.whatsmock.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.adapters.StatusListAdapter;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Home status tab: the "My status" row on top, then the friends' statuses that have entries,
 * unseen ones first and fully seen ones after the viewed header. A tap opens StatusViewActivity.
 */
public class StatusFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until onCreateView runs; bindMyStatus returns early while it is unset.
     */
    private View myStatusRow;
    private CircleImageView myProfileImage;
    private SplitBorderLayout myStatusBorder;
    private TextView myStatusText;
    private View myAddButton;
    private TextView emptyText;
    private RecyclerView statusList;
    private StatusListAdapter adapter;

    /**
     * The "my status" row (refContactId NULL); null until the LiveData delivers.
     */
    private StatusWithEntries myStatus;

    public static Fragment newInstance(String title) {
        StatusFragment fragment = new StatusFragment();

        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_status, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        myStatusRow = root.findViewById(R.id.rlMyStatusRow);
        // Looked up inside the row rather than the root, because the row reuses the list item's
        // view ids.
        myProfileImage = myStatusRow.findViewById(R.id.civProfilePic);
        myStatusBorder = myStatusRow.findViewById(R.id.rlProfilePicContainer);
        // The tvLastMessage view shows the status count here.
        myStatusText = myStatusRow.findViewById(R.id.tvLastMessage);
        myAddButton = myStatusRow.findViewById(R.id.ivAddButton);
        ((TextView) myStatusRow.findViewById(R.id.tvName)).setText(R.string.my_status);
        // onClick recognises this row by identity, not by tag.
        myStatusRow.setOnClickListener(this);

        emptyText = root.findViewById(R.id.tvNoStatusUpdates);
        statusList = root.findViewById(R.id.rvStatusList);
        statusList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filled later through setStatusItems by the friends' observer.
        adapter = new StatusListAdapter(new ArrayList<StatusWithEntries>(), this, this);
        statusList.setAdapter(adapter);

        loadMyStatus();
        loadStatuses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile picture may have been changed in the settings meanwhile.
        bindMyStatus();
    }

    private void loadMyStatus() {
        LiveData<StatusWithEntries> liveData = ChatRepository.StatusRepository.loadMyStatus(getContext());
        // Observed with the view lifecycle, so a recreated view starts a new observer.
        liveData.observe(getViewLifecycleOwner(), new Observer<StatusWithEntries>() {
            @Override
            public void onChanged(StatusWithEntries status) {
                myStatus = status;
                // The home placeholder tutorial "create a status" is offered while my status is
                // empty.
                TutorialHelper.getInstance().setInterceptEnabled(entryCount(myStatus) == 0);
                bindMyStatus();
            }
        });
    }

    private void loadStatuses() {
        LiveData<List<StatusWithEntries>> liveData = ChatRepository.StatusRepository.loadFriendStatuses(getContext());
        liveData.observe(getViewLifecycleOwner(), new Observer<List<StatusWithEntries>>() {
            @Override
            public void onChanged(List<StatusWithEntries> statuses) {
                showStatuses(statuses);
            }
        });
    }

    /**
     * Friends' statuses without entries are left out. A null item is the adapter's viewed header.
     */
    private void showStatuses(List<StatusWithEntries> statuses) {
        // For example, a friend with 3 entries and 2 seen goes to recent; with 3 seen, to viewed;
        // with 0 entries, it is skipped.
        List<StatusWithEntries> recent = new ArrayList<>();
        List<StatusWithEntries> viewed = new ArrayList<>();
        if (statuses != null) {
            for (StatusWithEntries status : statuses) {
                int count = entryCount(status);
                if (count == 0) {
                    continue;
                }
                // A seen count at or above the entry count puts the status in the viewed group.
                if (status.getSeenCount() < count) {
                    recent.add(status);
                } else {
                    viewed.add(status);
                }
            }
        }

        // The order is recent, then a null header, then viewed. For example, 2 recent and 1 viewed
        // give 4 items; with no viewed items there is no header.
        List<StatusWithEntries> items = new ArrayList<>(recent);
        if (viewed.size() > 0) {
            items.add(null);
            items.addAll(viewed);
        }

        adapter.setStatusItems(items);
        // Rebuilt from scratch, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged();
        // The empty text shows only when no friend has an entry; the "My status" row is not
        // counted.
        emptyText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void bindMyStatus() {
        if (myStatusRow == null) {
            return;
        }
        // 0 while myStatus is still null, which shows the empty state.
        int count = entryCount(myStatus);
        if (count > 0) {
            myStatusText.setText(count + " " + getString(R.string.status_added));
            myStatusBorder.setTotalSplits(count);
            myStatusBorder.setShowBorder(true);
            // The number of seen arcs comes from myStatus, which is non-null here because count is
            // above 0.
            myStatusBorder.setSeen(myStatus.getSeenCount());
            // The add badge is shown only when there is nothing to watch.
            myAddButton.setVisibility(View.GONE);
        } else {
            myStatusText.setText(R.string.no_status_added);
            myStatusBorder.setTotalSplits(0);
            myStatusBorder.setSeen(0);
            myStatusBorder.setShowBorder(false);
            myAddButton.setVisibility(View.VISIBLE);
        }

        // Same source as the settings screen: Profile/my_profile_pic.png, skipped at 50 bytes or
        // less.
        myProfileImage.setImageResource(R.drawable.default_user);
        if (getContext() != null && PermissionManager.getInstance().hasReadStoragePermission(getContext())) {
            String path = MediaStorage.getInstance().getFilePath("my_profile_pic.png", null, MediaStorage.FolderType.PROFILE, false);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.length() > 50) {
                    // The file is decoded at 150 by 150.
                    Bitmap bitmap = MediaStorage.loadBitmapFromPath(path, 150, 150);
                    myProfileImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The "My status" row is matched by reference before any tag check.
        if (view == myStatusRow) {
            // With nothing to watch yet, the row opens the status editor, as the floating button
            // does.
            if (entryCount(myStatus) > 0) {
                // The true flag tells the viewer this is the user's own status.
                openStatus(myStatus, true);
            } else if (getActivity() != null) {
                Navigator.openStatusEditor(getActivity(), null);
            }
        } else if (view.getTag() instanceof StatusWithEntries) {
            // Header rows carry a null tag.
            openStatus((StatusWithEntries) view.getTag(), false);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * The viewer resumes at the first unseen entry (all seen: from the start).
     */
    private void openStatus(StatusWithEntries status, boolean isMyStatus) {
        // A missing status or a detached fragment opens nothing.
        if (status == null || status.getStatus() == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), StatusViewActivity.class);
        intent.putExtra("STATUS_ID", status.getStatus().getId());
        intent.putExtra("STATUS_VIEWED_COUNT", UiUtils.findFirstUnreadIndex(status));
        intent.putExtra("IS_MY_STATUS", isMyStatus);
        startActivity(intent);
    }

    /**
     * Null-safe count used by every branch above: a null status or null entries give 0.
     */
    private static int entryCount(StatusWithEntries status) {
        if (status == null || status.getEntries() == null) {
            return 0;
        }
        return status.getEntries().size();
    }
}
