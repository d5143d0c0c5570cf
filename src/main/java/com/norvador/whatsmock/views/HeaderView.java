/*
 * Shows a name and an optional last-seen line, held by two child text views with ids name and
 * lastSeen. Every constructor and onFinishInflate look them up. Children declared in XML exist
 * only after inflation finishes, so the setters need the lookup in onFinishInflate to have run.
 */
package com.norvador.whatsmock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;

public class HeaderView extends LinearLayout {

    private TextView nameView;
    private TextView lastSeenView;

    public HeaderView(Context context) {
        super(context);
        bindViews();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bindViews();
    }

    /**
     * During construction from XML the children are not yet added, so both fields can stay null
     * until onFinishInflate.
     */
    private void bindViews() {
        nameView = findViewById(R.id.name);
        lastSeenView = findViewById(R.id.lastSeen);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setNameAndLastSeen(String name, String lastSeen){
        nameView.setText(name);
        lastSeenView.setText(lastSeen);

        // Null or empty text hides the line with GONE, which also removes it from layout instead
        // of leaving a blank gap.
        if(TextUtils.isEmpty(lastSeen)){
            lastSeenView.setVisibility(View.GONE);
        } else {
            lastSeenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Size is in raw pixels, not sp, and only the name line changes; the header behavior passes
     * pixel sizes read from dimension resources.
     */
    public void setTextSize(float textSize){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
