/*
 * Wraps the framework time picker so that Samsung devices on API 21 and 22 get the Holo light
 * dialog theme, and so that exceptions from show and dismiss are printed rather than thrown.
 */
package com.norvador.whatsmock.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;

public class SafeTimePickerDialog extends TimePickerDialog {

    public SafeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minuteOfHour, boolean is24HourView) {
        super(wrapContext(context), callBack, hourOfDay, minuteOfHour, is24HourView);
    }

    /**
     * Has to be static because it is evaluated as an argument to super, before the instance
     * exists; an exception leaves the original context in use.
     */
    private static Context wrapContext(Context context){
        try {
            if (needsLegacyTheme()){
                return new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return context;
    }

    private static boolean needsLegacyTheme(){
        // Matches only Samsung devices on API levels 21 through 22, compared without regard to
        // case.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }


    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
