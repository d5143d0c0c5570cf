/*
 * Shows the entries of one status in a list under a header with the name, picture, entry count and
 * a split border. statusId selects the source: null loads the user's own status, otherwise that
 * status's id. loadStatus obtains LiveData from ChatRepository, and observeStatus swaps the
 * observed source and calls refreshUi on each emission. The host switches statuses through
 * onStatusChanged and onStatusRemoved. Row clicks edit the seen count or delete an entry through
 * the repository.
 */
package com.norvador.whatsmock.fragment;

import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.StatusEntryAdapter;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.TutorialHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the entries of one status, or of my status when none is chosen,
 * and lets the user change seen counts and delete entries.
 */

public class StatusEntryFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private RecyclerView statusList;
    private StatusEntryAdapter adapter;

    private SplitBorderLayout statusBorder;
    private CircleImageView profileImage;
    private TextView nameView, lastMessageView;

    /**
     * Holds the latest value emitted by the observed LiveData. It stays null until the first
     * emission and is read by the header binding and by clearEntries.
     */
    private StatusWithEntries statusData;
    /**
     * Null means "show my status"; otherwise the id of the status whose entries are shown.
     */
    private Long statusId = null;
    /**
     * Kept so that switching to another status can detach the previous source's observers.
     */
    private LiveData<StatusWithEntries> observedData;

    /**
     * The id is stored only when non-null, so a missing STATUS_ID key, read in onCreate, means the
     * user's own status.
     */
    public static Fragment newInstance(String title, Long statusId) {
        StatusEntryFragment fragment = new StatusEntryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", title);
        if (statusId != null) {
            bundle.putLong("STATUS_ID", statusId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("STATUS_ID")) {
                this.statusId = bundle.getLong("STATUS_ID");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_entry, null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        this.statusList = view.findViewById(R.id.rvStatusEntry);
        statusList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        this.statusBorder = view.findViewById(R.id.rlProfilePicContainer);
        this.profileImage = view.findViewById(R.id.civProfilePic);
        this.nameView = view.findViewById(R.id.tvName);
        this.lastMessageView = view.findViewById(R.id.tvLastMessage);

        view.findViewById(R.id.ivAddButton).setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty and is filled by refreshUi. This fragment acts as both the
        // click and the long-click listener for the rows.
        adapter = new StatusEntryAdapter(new ArrayList<StatusEntry>(), this, this);
        statusList.setAdapter(adapter);

        // Loading starts only after the adapter exists, because refreshUi does nothing while the
        // adapter is null.
        loadStatus();
    }

    private void loadStatus() {

        // With no id my status is loaded, otherwise the status with the given id.
        LiveData<StatusWithEntries> liveData;
        if (statusId == null) {
            liveData = ChatRepository.StatusRepository.loadMyStatus(getContext());
        } else {
            liveData = ChatRepository.StatusRepository.loadStatus(getContext(), statusId);
        }
        observeStatus(liveData);

    }

    private void observeStatus(LiveData<StatusWithEntries> liveData) {

        // Observed with the fragment as lifecycle owner; the status shown before stops being
        // observed, so only the chosen status fills the page.
        if (observedData != null) {
            observedData.removeObservers(this);
        }
        observedData = liveData;
        liveData.observe(this, new Observer<StatusWithEntries>() {
            @Override
            public void onChanged(StatusWithEntries status) {
                // A null emission is kept; refreshUi then still binds the header with its "my
                // status" defaults.
                statusData = status;
                refreshUi();

                // The home "create a status" hint is offered only while no status exists.
                if(statusData != null && statusData.getEntries() != null
                        && statusData.getEntries().size() != 0) {
                    TutorialHelper.getInstance().setInterceptEnabled(false);
                }else{
                    TutorialHelper.getInstance().setInterceptEnabled(true);
                }
            }
        });
    }

    private void refreshUi() {
        if (adapter != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statusData != null) {
                        // Runs before the header binding, which reads getUnreadIndex for the
                        // border's seen count.
                        UiUtils.findFirstUnreadIndex(statusData);
                        if (statusData.getContact() != null) {
                            // When my status is shown, this adopts its status id, so later
                            // onStatusChanged calls compare against the status actually
                            // displayed.
                            statusId = statusData.getContact().getId();
                        }
                        // The list and header update together, so the count text always matches
                        // the rows shown.
                        adapter.setEntries(statusData.getEntries());
                        adapter.notifyDataSetChanged();
                    }
                    bindStatusHeader();
                }
            });
        }
    }

    private void bindStatusHeader() {
        if (statusData != null) {
            String statusCountText = "";
            // For example, 3 entries give the text "3 " plus the status-added string, a border
            // split into 3 parts and a seen count taken from the unread index. Null or empty
            // entries give the no-status text and no border.
            if (statusData.getEntries() != null && statusData.getEntries().size() > 0) {
                statusCountText = statusData.getEntries().size() + " " + lastMessageView.getContext().getString(R.string.status_added);
                lastMessageView.setText(statusCountText);
                statusBorder.setTotalSplits(statusData.getEntries().size());
                statusBorder.setShowBorder(true);
                statusBorder.setSeen(statusData.getUnreadIndex());

            } else {
                lastMessageView.setText(R.string.no_status_added);
                statusBorder.setTotalSplits(0);
                statusBorder.setSeen(0);
                statusBorder.setShowBorder(false);
            }

            // A contact with a name gets "Name (status)" and its own picture. A contact with a
            // null name is treated as the user's own status and reads the same my_profile_pic.png
            // as the settings screen. A null contact leaves the picture untouched.
            String name = profileImage.getContext().getString(R.string.my_status);
            if (statusData.getContact() != null) {
                if (statusData.getContact().getName() != null) {
                    name = statusData.getDisplayName() + " (" + profileImage.getContext().getString(R.string.status) + ")";
                    String path = statusData.getProfilePicPath();

                    if (!TextUtils.isEmpty(path)) {
                        MediaStorage.loadImage(path, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, profileImage, true);
                        // Contact pictures loaded from storage are drawn without a border width.
                        profileImage.setBorderWidth(0);
                    } else {
                        profileImage.setImageResource(R.drawable.default_user);
                    }
                } else if (getContext() != null) {
                    if (PermissionManager.getInstance().hasReadStoragePermission(getContext())) {

                        String path = MediaStorage.getInstance().getFilePath("my_profile_pic.png",
                                null, MediaStorage.FolderType.PROFILE, false);

                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            // Files of 50 bytes or less fall back to the default image; larger
                            // ones are decoded at 150x150 instead of full size.
                            if (file.exists() && file.length() > 50) {
                                Bitmap bitmap = MediaStorage.loadBitmapFromPath(path, 150, 150);
                                profileImage.setImageBitmap(bitmap);
                            } else {
                                profileImage.setImageResource(R.drawable.default_user);
                            }
                        } else {
                            profileImage.setImageResource(R.drawable.default_user);
                        }
                    } else {
                        profileImage.setImageResource(R.drawable.default_user);
                    }
                }
            }
            this.nameView.setText(name);
        } else {

            this.nameView.setText(nameView.getContext().getString(R.string.my_status));
            lastMessageView.setText(nameView.getContext().getString(R.string.no_status_added));
            statusBorder.setTotalSplits(0);
            statusBorder.setShowBorder(false);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ibDelete:
                // Rows carry their entry as the view tag; a view with no tag is ignored.
                StatusEntry entry = (StatusEntry) view.getTag();
                if (entry != null) {
                    confirmDelete(entry);
                }
                break;

            case R.id.tvSeenCount:
                entry = (StatusEntry) view.getTag();
                if(entry != null){
                    showSeenCountDialog(entry);
                }

                break;
        }
    }

    private void showSeenCountDialog(final StatusEntry entry) {
        try {
            if (getActivity() != null) {
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                // Number input with at most 5 characters keeps the value at 99999 or below, so
                // Integer.valueOf in updateSeenCount cannot overflow.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                input.setPadding(20, 20, 20, 20);
                // Appending after clearing the text leaves the cursor after the current count.
                input.setText("");
                input.append(String.valueOf(entry.getViewCount()));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.enter_seen_count)); // Specify the dialog's title

                // Set the positive button to do the following when the user touches it
                builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty input leaves the count unchanged. There is no cancel button, so
                        // the dialog is dismissed only by back or by touching outside it.
                        if (!TextUtils.isEmpty(input.getText().toString())) {
                            String seenCountText = input.getText().toString();
                            updateSeenCount(entry, seenCountText);
                        }
                    }
                });


                builder.setView(input).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the entered seen count on the entry
     */
    private void updateSeenCount(StatusEntry entry, String seenCountText) {
        if (getActivity() != null) {
            try {
                // Text that cannot be parsed is caught and logged, and no update is written.
                entry.setViewCount(Integer.valueOf(seenCountText));
                ChatRepository.StatusRepository.updateEntry(getActivity(), entry);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }


    private void confirmDelete(final StatusEntry entry) {
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle(R.string.remove_status)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEntry(entry);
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
     * Removes the database row first, then the media file from the status's subfolder.
     */
    private void deleteEntry(final StatusEntry entry) {
        try {
            ChatRepository.StatusRepository.deleteEntry(getActivity(), entry);
            // Media files sit in a subfolder named after the entry's status id, for example "12"
            // for status 12.
            MediaStorage.getInstance().deleteFromSubfolder(entry.getImageName(),
                    String.valueOf(entry.getStatusId()), MediaStorage.FolderType.STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the status's media folder when write permission is held and the id is
     * non-zero, then deletes the shown entries.
     */
    public void clearEntries() {
        // Does nothing before the first emission. The folder cleanup is skipped when write
        // permission is missing or the contact id is 0.
        if (statusData != null) {

            if (PermissionManager.getInstance().hasWriteStoragePermission(getActivity())) {
                if (statusData.getContact() != null && statusData.getContact().getId() != 0) {
                    MediaStorage.clearSubfolderAsync(String.valueOf(statusData.getContact().getId()), MediaStorage.FolderType.STATUS);
                }
            }
            if (statusData.getEntries() != null && statusData.getEntries().size() > 0) {
                ChatRepository.StatusRepository.saveEntries(getActivity(), statusData.getEntries());
            }
        }
    }

    public void onStatusChanged(StatusWithEntries statusItem) {


        // The id stays null for a null contact or a contact without a name, matching the way the
        // header treats the user's own status.
        Long id = null;
        // A null status resets to my status and reloads unconditionally.
        if (statusItem == null) {
            statusId = null;
            loadStatus();
        } else {
            // Statuses whose contact has no name map to a null id, the same as the user's own status.
            if (statusItem.getContact() != null && statusItem.getContact().getName() != null) {
                id = statusItem.getContact().getId();
            }

            // Suppose status 7 is shown: an item with id 7 causes no reload, while id 9 reloads. A
            // null id always reloads, even when the user's own status is already shown, because
            // refreshUi may have set statusId to that status's non-null id.
            if (id == null || !id.equals(statusId)) {
                statusId = id;
                if (adapter != null) {

                    // Clears the old rows so the previous status's entries are not shown while
                    // the new ones load.
                    adapter.setEntries(null);
                    adapter.notifyDataSetChanged();
                }

                loadStatus();
            }
        }
    }

    public void onStatusRemoved(StatusWithEntries statusItem) {

        // A null, contactless or nameless item never resets the view, because its id stays null.
        Long id = null;

        if (statusItem != null && statusItem.getContact() != null && statusItem.getContact().getName() != null) {
            id = statusItem.getContact().getId();
        }

        // Only removal of the status currently shown resets the view to my status.
        if (id != null && id.equals(statusId)) {
            //Reload current
            onStatusChanged(null);
        }
    }

    /**
     * Returns null until a status loads. Once refreshUi adopts the shown status's contact id, it
     * returns that id even when the user's own status is shown.
     */
    public Long getStatusId() {
        return statusId;
    }
}
