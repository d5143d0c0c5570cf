/*
 * Stand-in for record-view's RecordButton (record-view 2.0.1 is not served here): an ImageView,
 * usable from XML layouts. While listening for records (the default) it passes its touches to its
 * RecordView (down, move, up, cancel); when not listening it behaves as a plain button whose
 * clicks go to the OnRecordClickListener.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RecordButton extends ImageView {

    private RecordView recordView;
    private boolean listenForRecord = true;
    private OnRecordClickListener onRecordClickListener;

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listenForRecord && onRecordClickListener != null) {
                    onRecordClickListener.onClick(v);
                }
            }
        });
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    /** true: a press starts a recording; false: a press is an ordinary click. */
    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!listenForRecord || recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onActionDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onActionMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionCancel(this);
                break;
            default:
                break;
        }
        return true;
    }
}
