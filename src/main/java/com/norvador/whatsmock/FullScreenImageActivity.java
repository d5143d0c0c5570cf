/*
 * Shows one chat message's image full screen, with the sender's name and the message date, and
 * lets the user star or forward that message. The CONTACT and CONVERSATION extras are both
 * required; if either is missing the activity finishes at once and no views are bound. For a video
 * message, the frame is shown behind a play overlay with zoom turned off. Starring changes the
 * message object, updates the icon and writes the change through ChatRepository.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.MediaStorage;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Collections;

public class FullScreenImageActivity extends AppCompatActivity implements View.OnClickListener {

    private Contact contact;
    private ChatMessage conversation;
    private ZoomageView imageView;
    private TextView contactNameView;
    private TextView dateView;
    private RelativeLayout taskBar;
    /**
     * Sender name for incoming group messages. It is set only when the contact is a group and the
     * GROUP_MEMBER extra is present.
     */
    private String groupMemberName;
    private RelativeLayout videoPlayView;
    private ImageButton starButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);
        Intent intent = getIntent();
        if(intent != null) {

            if(intent.hasExtra("CONTACT")) {

                contact = intent.getParcelableExtra("CONTACT");
            }

            if(intent.hasExtra("CONVERSATION")) {

                conversation = intent.getParcelableExtra("CONVERSATION");
            }
        }


        if(contact == null || conversation == null) {

            finish();
        }else {

            // Reading the intent here is safe because contact and conversation can only be
            // non-null if the intent was present.
            if(contact.isGroup() && intent.hasExtra("GROUP_MEMBER")){

                groupMemberName = intent.getStringExtra("GROUP_MEMBER");
            }

            bindViews();
            loadContent();
        }
    }

    private void bindViews() {

        imageView = findViewById(R.id.ivImage);
        contactNameView = findViewById(R.id.tvContactName);
        dateView = findViewById(R.id.tvDate);
        taskBar = findViewById(R.id.rlTaskBar);
        videoPlayView = findViewById(R.id.rlVideoPlay);
        starButton = findViewById(R.id.ibStar);

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibStar).setOnClickListener(this);
        findViewById(R.id.ibForward).setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);
    }

    private void loadContent() {

        try {
            // setTransitionName exists only from API 21, hence the version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                findViewById(R.id.ivImage).setTransitionName("transition_name_conversation_image");
            }
            // A media file is loaded only for image or video messages that name a file. Any other
            // message shows the placeholder.
            if((conversation.getType() == ChatMessage.MessageType.IMAGE || conversation.getType() == ChatMessage.MessageType.VIDEO )&& !TextUtils.isEmpty(conversation.getMediaFile())) {

                // Media files live in a folder named after the contact id. If the path is null,
                // the image view is left empty rather than set to the placeholder.
                String path = MediaStorage.getInstance().getFilePath(conversation.getMediaFile(), String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA, false);
                if(path != null) {

                    File file = new File(path);
                    Glide.with(getApplicationContext()).load(file).apply(new RequestOptions().dontTransform())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    // The postponed enter transition resumes on failure as well as
                                    // on success, so it never waits forever. Returning false
                                    // leaves Glide's own handling of the result in place.
                                    supportStartPostponedEnterTransition();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    supportStartPostponedEnterTransition();
                                    return false;
                                }
                            }).into(imageView);
                }
            }else {

                imageView.setImageResource(R.drawable.conversation_placeholder);
            }

            if(conversation.getDirection() == ChatMessage.MessageDirection.OUTGOING) {

                // Outgoing messages show "You" in place of a name. Incoming group messages show
                // the member name, which can be null.
                contactNameView.setText("You");
            }else {

                if(contact.isGroup()){

                    contactNameView.setText(groupMemberName);
                }else {

                    contactNameView.setText(contact.getName());
                }

            }

            if(conversation.getDate() != null){
                // Uses a 12-hour clock with no AM/PM marker. The date view becomes visible only
                // when the message has a date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, hh:mm", Locale.getDefault());
                String dateText = dateFormat.format(conversation.getDate());
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(dateText);
            }

            if(conversation.getType() == ChatMessage.MessageType.VIDEO) {

                videoPlayView.setVisibility(View.VISIBLE);
                // For a video, only a still image is shown, so zoom and touch are turned off under
                // the play overlay.
                imageView.setZoomable(false);
                imageView.setEnabled(false);
            }

            updateStarIcon(conversation.isStarred());
        }catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibStar:
                try {
                    // The icon is updated before the change is written. The single message is
                    // wrapped in a mutable list because updateMessages takes a list.
                    boolean starred = !conversation.isStarred();
                    updateStarIcon(starred);
                    conversation.setStarred(starred);
                    ChatRepository.updateMessages(getApplicationContext(), new ArrayList<>(Collections.singletonList(conversation)));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibForward:
                try {
                    List<ChatMessage> forwardList = new ArrayList<>();
                    forwardList.add(conversation);
                    Intent intent = new Intent(FullScreenImageActivity.this, ContactForwardListActivity.class);
                    // The raw ArrayList cast lets the list be passed as a Serializable extra.
                    intent.putExtra("FORWARD_MESSAGES", (ArrayList)forwardList);
                    startActivity(intent);

                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void updateStarIcon(boolean star) {

        if(star){

            starButton.setImageResource(R.drawable.ic_star_black_24dp);
        }else {

            starButton.setImageResource(R.drawable.ic_star_border_black_24dp);
        }


    }

    @Override
    public void onBackPressed() {

        // Hides the task bar before the normal back handling finishes the activity.
        taskBar.setVisibility(View.GONE);
        super.onBackPressed();
    }
}
