/*
 * Stand-in for record-view's OnRecordClickListener (record-view 2.0.1 is not served here): gets
 * plain clicks on a RecordButton that is not listening for records.
 */
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {

    void onClick(View v);
}
