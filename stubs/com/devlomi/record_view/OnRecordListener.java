/*
 * Stand-in for record-view's OnRecordListener (record-view 2.0.1 is not served here): the
 * hold-to-record callbacks that RecordView reports.
 */
package com.devlomi.record_view;

public interface OnRecordListener {

    /** The record button was pressed. */
    void onStart();

    /** The press was cancelled (slid left past the cancel bound, or the touch was cancelled). */
    void onCancel();

    /** The button was released after being held for recordTime milliseconds (at least 1000). */
    void onFinish(long recordTime);

    /** The button was released after less than one second. */
    void onLessThanSecond();
}
