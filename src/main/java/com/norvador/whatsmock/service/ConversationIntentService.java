/*
 * Static enqueue helpers pack a ChatMessage, or a list of them, into an Intent with an action
 * string and start the service. onHandleIntent dispatches on that action to one private method per
 * operation, and each method calls the DatabaseRepository singleton. Load results go back through
 * a ResultReceiver carried in the Intent, as a Bundle under the same EXTRA_CONVERSATION key. Any
 * Throwable raised while a request is handled is printed and swallowed, so a failed request does
 * not stop later ones.
 */
package com.norvador.whatsmock.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs load, add, update and remove requests for ChatMessage conversations one at a time on a worker
 * thread against DatabaseRepository.
 */
public class ConversationIntentService extends IntentService
{

    /**
     * These action strings must match between the enqueue helpers and onHandleIntent. An Intent
     * with any other action is ignored.
     */
    private static final String ACTION_LOAD_CONVERSATIONS = "com.fakecenter.whatsfakeapp.service.action.LOAD";
    private static final String ACTION_UPDATE_CONVERSATIONS = "com.fakecenter.whatsfakeapp.service.action.UPDATE";
    private static final String ACTION_ADD_CONVERSATION = "com.fakecenter.whatsfakeapp.service.action.ADD";
    private static final String ACTION_REMOVE_CONVERSATIONS = "com.fakecenter.whatsfakeapp.service.action.REMOVE";

    private static final String EXTRA_CONVERSATION = "com.fakecenter.whatsfakeapp.service.extra.CONVERSATION";
    private static final String EXTRA_LOAD_RECEIVER = "com.fakecenter.whatsfakeapp.service.extra.LOAD_RECEIVER";
    /**
     * This extra is read as an int with -1 as the missing value.
     */
    private static final String EXTRA_CONTACT_ID = "com.fakecenter.whatsfakeapp.service.extra.EXTRA_CONTACT_ID";

    public ConversationIntentService()
    {
        // IntentService uses this name for its worker thread.
        super(ConversationIntentService.class.getSimpleName());
    }

    /**
     * Adding sends a single ChatMessage under the same extra key that update and remove use for a
     * list.
     */
    public static void enqueueAdd(Context context, ChatMessage conversation)
    {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction(ACTION_ADD_CONVERSATION);
        intent.putExtra(EXTRA_CONVERSATION, conversation);
        context.startService(intent);
    }

    public static void enqueueUpdate(Context context, ArrayList<ChatMessage> conversations)
    {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction(ACTION_UPDATE_CONVERSATIONS);
        // The list is stored as a parcelable ArrayList. onHandleIntent therefore reads this key
        // with getParcelableArrayListExtra for update and remove, but with getParcelableExtra for
        // add.
        intent.putParcelableArrayListExtra(EXTRA_CONVERSATION, conversations);
        context.startService(intent);
    }

    public static void enqueueRemove(Context context, ArrayList<ChatMessage> conversations)
    {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction(ACTION_REMOVE_CONVERSATIONS);
        intent.putParcelableArrayListExtra(EXTRA_CONVERSATION, conversations);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            if (intent != null)
            {
                final String action = intent.getAction();
                if (ACTION_LOAD_CONVERSATIONS.equals(action))
                {
                    // A missing contact id yields -1, and loadConversations then returns without
                    // querying the database or replying.
                    final int contactId = intent.getIntExtra(EXTRA_CONTACT_ID, -1);
                    // With no receiver, the query still runs but no result is sent.
                    final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_LOAD_RECEIVER);
                    loadConversations(contactId, receiver);
                }
                else if (ACTION_ADD_CONVERSATION.equals(action))
                {
                    // This reads the single message stored by enqueueAdd. A missing extra gives
                    // null, which is passed on unchanged.
                    final ChatMessage conversation = intent.getParcelableExtra(EXTRA_CONVERSATION);
                    addConversation(conversation);
                }

                else if (ACTION_UPDATE_CONVERSATIONS.equals(action))
                {
                    final ArrayList<ChatMessage> conversations = intent.getParcelableArrayListExtra(EXTRA_CONVERSATION);
                    updateConversations(conversations);
                }

                else if (ACTION_REMOVE_CONVERSATIONS.equals(action))
                {
                    final ArrayList<ChatMessage> conversations = intent.getParcelableArrayListExtra(EXTRA_CONVERSATION);
                    removeConversations(conversations);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private void loadConversations(int contactId, ResultReceiver receiver)
    {
        // The receiver gets no reply in this case, so a caller waiting on it receives nothing.
        if(contactId == -1)
        {
            return;
        }

        List<ChatMessage> conversations = DatabaseRepository.getInstance(getApplicationContext()).getConversationsForContact(contactId);
        if(receiver != null)
        {
            Bundle resultData = new Bundle();
            // When the repository returns null, the reply is still RESULT_OK but carries an empty
            // Bundle, so receivers must handle a missing key.
            if(conversations != null)
            {
                // The result is copied because Bundle.putParcelableArrayList takes an ArrayList,
                // while the repository returns a List.
                ArrayList<ChatMessage> messages = new ArrayList<>();
                messages.addAll(conversations);
                resultData.putParcelableArrayList(EXTRA_CONVERSATION, messages);
            }

            receiver.send(Activity.RESULT_OK, resultData);
        }
    }

    private void addConversation(ChatMessage conversation)
    {
        // These three methods pass their argument straight to the repository without checking it.
        DatabaseRepository.getInstance(getApplicationContext()).saveConversation(conversation);
    }

    private void updateConversations(ArrayList<ChatMessage> conversations)
    {
        DatabaseRepository.getInstance(getApplicationContext()).updateConversations(conversations);
    }

    private void removeConversations(ArrayList<ChatMessage> conversations)
    {
        DatabaseRepository.getInstance(getApplicationContext()).deleteConversations(conversations);
    }
}
