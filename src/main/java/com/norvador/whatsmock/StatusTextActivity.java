/*
 * Lets the user compose a text status over a coloured background, then captures the edit field as
 * a bitmap and stores it with the text as a StatusEntry. The target status id arrives as an intent
 * extra, and the font list is filtered once in onCreate. Control runs from the send button through
 * saveStatusImage to the asynchronous bitmap save, whose onSaved callback calls saveStatusText,
 * which writes the entry and closes the screen. bgColor and fontPath are shared state: the colour
 * and font buttons update them and saveStatusText reads them.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.room.db.ChatRepository.StatusRepository;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.FontUtils;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.AutoResizeEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Editor for a text status. The typed text is rendered to a bitmap, saved asynchronously, and then
 * stored as a StatusEntry through onSaved.
 */
public class StatusTextActivity extends AppCompatActivity
        implements View.OnClickListener, MediaStorage.SaveBitmapTask.SaveListener {
    private EmojiPopup emojiPopup;
    private AutoResizeEditText statusEditText;
    private RelativeLayout rootLayout;
    private int bgColor;
    /**
     * Position of the next font changeFont will apply; changeFont keeps it below
     * fontEntries.size() through the modulo and the reset to 0 after a removal.
     */
    private int fontIndex = 0;
    /**
     * Stays null until a font is applied; a null path is stored as is, and StatusViewActivity then
     * falls back to sans-serif.
     */
    private String fontPath;

    /**
     * -1 means no id was passed, and onCreate closes the screen in that case.
     */
    private Long statusId = -1L;
    private List<FontUtils.FontEntry> fontEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_text);
        try {
            // Writing the status image needs storage access, so it is requested up front; any
            // failure here is only logged and the screen stays open.
            if(!PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext()))
                PermissionManager.getInstance().requestWriteStoragePermission(this, "", 1);
        }catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if(intent != null) {
            statusId = intent.getLongExtra("STATUS_ENTRY_ID", -1L);
        }
        // finish() only schedules the close, so the rest of onCreate, including font loading and
        // initViews, still runs.
        if(statusId ==-1) {
            AppLogger.logError("Status ID not found");
            finish();
        }
        // Load fonts
        try {
            fontEntries = FontUtils.getFontEntries();
            if(fontEntries != null && fontEntries.size() > 0) {
                // Walks backwards so removing an entry does not shift the ones not yet visited. An
                // entry is dropped if its name matches none of the supported families or its file
                // is missing; the continue skips the file check for an entry already removed.
                for (int i = fontEntries.size() -1; i>=0; i--) {
                    FontUtils.FontEntry entry = fontEntries.get(i);
                    if (!isSupportedFont(entry)) {
                        // Remove non supported fonts
                        fontEntries.remove(entry);
                        continue;
                    }
                    File file = new File(entry.path);
                    if (!file.exists()) {
                        fontEntries.remove(entry);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibEmojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootLayout, statusEditText);
                break;
            case R.id.fabSend:
                // Only non-empty text is saved; empty text shows a toast and leaves the button
                // enabled for another try.
                if(!TextUtils.isEmpty(statusEditText.getText())) {
                    // One save per screen: a second tap would store the status twice.
                    v.setEnabled(false);
                    saveStatusImage();
                } else {
                    AppLogger.showToast(getApplicationContext(), getString(R.string.status_cannot_be_empty));
                }
                break;
            case R.id.ibChangeFont:
                changeFont();
                break;
            case R.id.ibChangeBGColor:
                // A new random colour is painted on both the layout and the field, so the captured
                // bitmap and the stored bgColor match what is shown.
                bgColor = UiUtils.randomColor();
                rootLayout.setBackgroundColor(bgColor);
                statusEditText.setBackgroundColor(bgColor);
                break;
        }
    }

    @Override
    public void onSaved(String filePath) {
        saveStatusText(filePath);
    }

    /**
     * Matches by case-sensitive substring of the name, so a name such as "sans-serif-light" passes
     * on "sans"; a null entry or null name is rejected.
     */
    private boolean isSupportedFont(FontUtils.FontEntry fontEntry) {
        if(fontEntry == null || fontEntry.name == null)
            return false;

        if(fontEntry.name.contains("casual"))
            return true;

        if(fontEntry.name.contains("cursive"))
            return true;

        if(fontEntry.name.contains("monospace"))
            return true;

        if(fontEntry.name.contains("roboto"))
            return true;

        if(fontEntry.name.contains("sans"))
            return true;

        if(fontEntry.name.contains("serif"))
            return true;

        return false;
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rlRoot);
        statusEditText = findViewById(R.id.etStatusText);
        findViewById(R.id.ibEmojiButton).setOnClickListener(this);
        findViewById(R.id.ibChangeFont).setOnClickListener(this);
        findViewById(R.id.ibChangeBGColor).setOnClickListener(this);
        findViewById(R.id.fabSend).setOnClickListener(this);
        // The starting colour is random, so bgColor holds a value to save even if the colour
        // button is never tapped.
        bgColor = UiUtils.randomColor();
        rootLayout.setBackgroundColor(bgColor);
        statusEditText.setBackgroundColor(bgColor);
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).build(statusEditText);
    }

    private void saveStatusImage() {
        try {
            // The cursor is hidden so it is not drawn into the captured bitmap; saveStatusText
            // turns it back on and disables the drawing cache once the save has called back.
            statusEditText.setCursorVisible(false);
            statusEditText.setDrawingCacheEnabled(true);
            Bitmap bitmap = statusEditText.getDrawingCache();
            if(bitmap != null) {
                bitmap = MediaStorage.scaleBitmap(bitmap, 300);
            }
            // The image is saved under the status id in the STATUS folder, the same name and
            // folder StatusViewActivity loads from; this activity is the listener, so onSaved
            // continues the flow.
            MediaStorage.getInstance().saveBitmap(bitmap, String.valueOf(statusId), MediaStorage.FolderType.STATUS, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry keeps the background colour, the chosen font file path and the status id.
     * StatusViewActivity reads them back the same way.
     */
    private void saveStatusText(String imagePath) {
        // imagePath is the path handed back by the bitmap save through onSaved.
        StatusEntry message = new StatusEntry();
        message.setText(statusEditText.getText().toString());
        message.setBgColor(bgColor);
        message.setTimestamp(new Date());
        message.setType(StatusEntry.ContentType.TEXT);
        message.setImageName(imagePath);
        message.setStatusId(statusId);
        message.setFontPath(fontPath);
        statusEditText.setDrawingCacheEnabled(false);
        statusEditText.setCursorVisible(true);
        StatusRepository.saveEntry(getApplicationContext(), message);
        // Closes only after the message is queued; fabSend was disabled at the tap.
        finish();
    }

    /**
     * Each click applies the font at fontIndex and then advances the index, wrapping around. If
     * the file has vanished, the entry is dropped and the index is kept, or wraps to 0 at the end.
     */
    private void changeFont() {
        if(fontEntries !=null && fontEntries.size() >0) {
            FontUtils.FontEntry fontEntry = fontEntries.get(fontIndex);
            File file = new File(fontEntry.path);
            if(file.exists()) {
                statusEditText.setTypeface(Typeface.createFromFile(file));
                fontIndex = (fontIndex + 1) % fontEntries.size();
                // Remembered so saveStatusText can persist it as the font path.
                fontPath = fontEntry.path;
            } else {
                fontEntries.remove(fontEntry);
                if (fontIndex >= fontEntries.size()) fontIndex = 0;
            }
        }
    }
}
