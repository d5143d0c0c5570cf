/*
 * Lists chats as ChatItem rows, narrowed by the shared search query, and lets the user open a
 * chat, view a profile picture, mark a chat read or unread, edit it, or delete it. The
 * repository's LiveData fills contacts, filterContacts copies matches into filteredContacts and
 * hands them to the adapter, and refreshContactList redraws on the UI thread. While attached, the
 * fragment observes SearchBus to re-filter and AppObservable to redraw. Loading starts from
 * bindViews during onCreateView, so filteredContacts must already exist from onCreate.
 */
package com.norvador.whatsmock.fragment;

import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.AddGroupActivity;
import com.norvador.whatsmock.ContactProfileImageActivity;
import com.norvador.whatsmock.adapters.ChatListAdapter;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.observers.SearchBus;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage.MessageStatus;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.observers.AppObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, Observer {
    /**
     * Reused list given to the adapter; each filter pass clears and refills it.
     */
    List<ChatItem> filteredContacts;
    /**
     * Latest LiveData delivery; null before the first one.
     */
    List<ChatItem> contacts;
    private TextView emptyText;
    private ChatListAdapter adapter;

    private RecyclerView contactList;

    /**
     * The title goes into the arguments bundle under FRAGMENT_TITLE, so it is kept when the
     * framework recreates the fragment.
     */
    public static Fragment newInstance(String title) {
        ContactFragment fragment = new ContactFragment();

        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filteredContacts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the fragment's context and no parent, so this call does not apply the
        // root's layout_* attributes.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_contact, null);
        bindViews(root);

        return root;
    }

    private void bindViews(View root) {
        emptyText = root.findViewById(R.id.tvNoContacts);
        contactList = root.findViewById(R.id.rvContact);
        contactList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        // Loading starts as soon as the list view is bound, so contactList is set before
        // observeContacts attaches the adapter.
        loadContacts();
    }

    private void loadContacts() {
        observeContacts(ChatRepository.loadChatList(getContext()));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlContactRoot:
                try {
                    // Rows carry their ChatItem under the R.id.contact tag key. A missing tag is
                    // ignored, and any other error is printed rather than thrown.
                    ChatItem contact = (ChatItem) view.getTag(R.id.contact);
                    if (contact != null)
                        Navigator.openChatScreen(getActivity(), contact.getContact());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.civProfilePic:
                try {
                    ChatItem contact = (ChatItem) view.getTag(R.id.contact);
                    // Opens the picture with a shared-element transition keyed by the tapped
                    // view's transition name. Because the activity starts it, the result goes to
                    // the activity's onActivityResult, not this fragment's.
                    Intent intent = new Intent(getActivity(), ContactProfileImageActivity.class);
                    intent.putExtra("CONTACT", contact.contact);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, ViewCompat.getTransitionName(view));
                    getActivity().startActivityForResult(intent, 6013, options.toBundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the row root gets this menu. Its tag must be a ChatItem, because the contact is
        // read before the menu is shown.
        if (view.getId() == R.id.rlContactRoot) {
            final ChatItem chatItem = (ChatItem) view.getTag(R.id.contact);
            final Contact contact = chatItem.getContact();
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.inflate(R.menu.contact_item_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.optMarkAsRead:
                            // The in-memory item is changed and redrawn at once only when it has a
                            // last message. The status is written to the repository either way.
                            if (chatItem.getLastMessage() != null) {
                                chatItem.setMessageStatus(MessageStatus.SEEN);
                                refreshContactList();
                            }

                            ChatRepository.updateDeliveryStatus(getContext(), contact.getId(), MessageStatus.SEEN);
                            break;
                        case R.id.optMarkAsUnRead:
                            if (chatItem.getLastMessage() != null) {
                                chatItem.setMessageStatus(MessageStatus.DELIVERED);
                                refreshContactList();
                            }
                            ChatRepository.updateDeliveryStatus(getContext(), contact.getId(), MessageStatus.DELIVERED);
                            break;
                        case R.id.optEditContact:
                            // Editing and removal both act on the stored contact, not on the
                            // ChatItem row.
                            openEditor(contact);
                            break;
                        case R.id.optRemoveContact:
                            confirmDelete(contact);

                            break;
                    }
                    // Returning false reports the item as not handled, after its action has
                    // already run.
                    return false;
                }
            });
            popup.show();
        }

        // The long press is consumed, so releasing it does not also click the row.
        return true;
    }

    /**
     * The contact is deleted only after Yes. No, back and a touch outside all leave it untouched.
     */
    private void confirmDelete(final Contact contact) {
        new AlertDialog.Builder(getContext())
                .setCancelable(true).setTitle(R.string.remove_contact).setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteContact(contact);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void deleteContact(final Contact contact) {
        // Removal of the chat's media starts asynchronously first. The chat itself is then removed
        // through the application context, but only if the fragment is still attached.
        MediaStorage.deleteChatFilesAsync(contact);
        if (getActivity() != null) {
            ChatRepository.deleteChat(getActivity().getApplicationContext(), contact);
        }

    }

    /**
     * Passes the whole contact under CONTACT, so Contact must be Parcelable or Serializable for
     * this putExtra call to compile. Errors while starting the activity are printed.
     */
    private void openEditor(Contact contact) {
        try {
            Intent intent;
            // Groups are edited in AddGroupActivity and the others in
            // AddContactActivity.
            if (!contact.isGroup()) {
                intent = new Intent(getActivity(), AddContactActivity.class);
            } else {
                intent = new Intent(getActivity(), AddGroupActivity.class);
            }
            intent.putExtra("CONTACT", contact);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers to default handling; the row menus here are PopupMenus handled in onLongClick.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {


        return super.onContextItemSelected(item);
    }

    private void observeContacts(LiveData<List<ChatItem>> contacts) {
        // The adapter starts empty and gets rows only through filterContacts. Both row listeners
        // are this fragment.
        adapter = new ChatListAdapter(new ArrayList<ChatItem>(), this, this);
        contactList.setAdapter(adapter);
        contacts.observe(getViewLifecycleOwner(), new android.arch.lifecycle.Observer<List<ChatItem>>() {
            @Override
            public void onChanged(List<ChatItem> contacts) {
                ContactFragment.this.contacts = contacts;
                // The empty label and the tutorial flag are set from the full list before
                // filtering, so a search with no matches leaves the label hidden.
                if (contacts == null || contacts.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    TutorialHelper.getInstance().setEnabled(true);

                } else {
                    emptyText.setVisibility(View.GONE);
                    TutorialHelper.getInstance().setEnabled(false);
                }


                // The current query is applied again on each delivery, so a database change does
                // not undo an active search.
                filterContacts(SearchBus.getInstance().getQuery());
            }
        });
    }

    /**
     * Keeps the chats whose contact name contains the query, ignoring case. For example, "an"
     * keeps "Anna" and "Ivan" and drops contacts with an empty name. An empty or null query keeps
     * every chat. With a non-empty query, every ChatItem needs a non-null contact.
     */
    private void filterContacts(String query) {
        filteredContacts.clear();
        if (!TextUtils.isEmpty(query)) {
            if (contacts != null && contacts.size() > 0) {
                for (ChatItem chatItem : contacts) {
                    Contact contact = chatItem.getContact();
                    if (!TextUtils.isEmpty(contact.getName())
                            && contact.getName().toLowerCase().contains(query.toLowerCase())) {
                        //add contact to filter result if its name matches the query
                        filteredContacts.add(chatItem);
                    }
                }

            }
        } else {
            if (contacts != null) {
                filteredContacts.addAll(contacts);
            }
        }
        // The adapter is updated whenever it exists, visible or not.
        if (adapter != null) {
            adapter.setItems(filteredContacts);
            refreshContactList();
        }

    }

    /**
     * Skipped before the adapter exists or once detached, since runOnUiThread needs the activity.
     * Errors during the redraw are printed and not passed on.
     */
    private void refreshContactList() {
        if (adapter != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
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
    }

    @Override
    public void onAttach(Context context) {
        // Registered before super.onAttach and removed in onDetach, so notifications reach the
        // fragment only while it is attached.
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
        // A SearchBus change re-filters with its query, while an AppObservable change only redraws
        // with the current items.
        if (o instanceof SearchBus) {
            String text = ((SearchBus) o).getQuery();
            filterContacts(text);
        } else if (o instanceof AppObservable) {
            refreshContactList();
        }
    }
}
