/*
 * Shared UI helpers: keyboard control, pixel and density conversions, opening links, chat date and
 * time labels, random colours, finding the first unseen status entry, a network check and
 * link-span restyling. The date helpers compare a date with today and yesterday by year and day of
 * year. Otherwise they use one of four static SimpleDateFormat patterns built once with the
 * default locale, and formatTime picks the 24- or 12-hour pattern from AppSettingsManager. Most
 * helpers catch exceptions and return a fallback instead of throwing.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.model.StatusEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class UiUtils {

    /**
     * These patterns are shared by all calls, and their locale is fixed when the class loads, so a
     * later locale change does not reach them.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMMM dd, hh:mm a", Locale.getDefault());
    private static SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    public static void hideKeyboard(Activity activity, View view){
        if(activity==null||view==null){
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Unlike in hideKeyboard, the view here is only checked for null; toggleSoftInput with
     * SHOW_FORCED shows the keyboard if it is hidden and hides it if it is shown.
     */
    public static void toggleKeyboard(Activity activity, View view) {
        if(activity==null||view==null){
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The density is truncated, so 2.75 gives 2 and any value below 1 gives 0.
     */
    public static int getDensity(Context context) {
        int result = 1;
        if(context==null){
            return 1;
        }
        float density = context.getResources().getDisplayMetrics().density;
        result = (int) density;
        return  result;
    }

    /**
     * This reads the system display metrics, so it returns the full display width rather than the
     * width of this app's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * A null or empty url does nothing; if starting the activity fails, for example when no app
     * handles the URI, the exception is printed and ignored.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The result is truncated: 26dp at density 2.625 is 68.25, returned as 68. The context must
     * not be null.
     */
    public static int dpToPx(int dp, Context context) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return pixels;
    }

    public static String getDateLabel(Context context, Date date, boolean withFullDate) {
        String todayLabel = "Today";
        String yesterdayLabel = "Yesterday";

        if (context != null) {
            todayLabel = context.getString(R.string.today);
            yesterdayLabel = context.getString(R.string.yesterday);
        }
        if (date == null) return todayLabel;

        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            Calendar c2 = Calendar.getInstance();
            Calendar c3 = Calendar.getInstance();
            // Subtracting a day through Calendar carries across the year end, so on January 1 a
            // date of December 31 of the previous year is labelled yesterday.
            c3.add(Calendar.DATE, -1);

            if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
                return todayLabel;
            } else if (c1.get(Calendar.YEAR) == c3.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c3.get(Calendar.DAY_OF_YEAR)) {
                return yesterdayLabel;
            }
            else {
                // Any other date, whether older or in the future, gets the full date only when
                // withFullDate is set; otherwise it also gets the today label.
                if (withFullDate) {
                    return dateFormat.format(date);
                } else {
                    return todayLabel;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            return todayLabel;
        }
    }

    public static String getChatTimestamp(Context context, Date date) {

        String todayLabel = "Today";
        String yesterdayLabel = "Yesterday";

        if (context != null) {
            todayLabel = context.getString(R.string.today);
            yesterdayLabel = context.getString(R.string.yesterday);
        }

        String result;
        // A null date leaves c1 at the current time, so it takes the today branch.
        Calendar c1 = Calendar.getInstance();
        if (date != null) {
            c1.setTime(date);
        }
        Calendar c2 = Calendar.getInstance();
        Calendar c3 = Calendar.getInstance();
        c3.add(Calendar.DATE, -1);

        if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR)==c2.get(Calendar.DAY_OF_YEAR)) {
            result = todayLabel + ", " + formatTime(context, date);
        } else if(c1.get(Calendar.YEAR)==c3.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR)==c3.get(Calendar.DAY_OF_YEAR)) {
            result = yesterdayLabel + ", " + formatTime(context, date);
        } else {
            // Older and future dates use "MMMM dd, hh:mm a", which is always 12-hour whatever the
            // time setting formatTime reads.
            result = dateTimeFormat.format(date);
        }
        return result;
    }

    public static String formatTime(Context context, Date date) {
        try {
            // "10:10" is returned whenever the setting lookup or the formatting throws.
            if (AppSettingsManager.getInstance().isTwentyFourHourTime(context)) {
                return timeFormat24.format(date);
            } else {
                return timeFormat12.format(date);
            }
        } catch(Exception e){
            e.printStackTrace();
            return "10:10";
        }
    }

    public static int randomColor() {
        int color = Color.rgb(100, 100, 100);
        try {
            Random rnd = new Random();
            // Alpha 175 keeps the colour partly transparent, and each channel runs 0 to 199, so
            // the colour is never near white; the grey set above is returned only if this line
            // throws.
            color = Color.argb(175, rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200));
        } catch(Exception e){
            e.printStackTrace();
        }
        return color;
    }

    /**
     * The found index is also stored on the status through setUnreadIndex.
     */
    public static int findFirstUnreadIndex(StatusWithEntries status) {
        int index = 0;
        // A null status or null entry list gives 0, and the status is not updated.
        if (status == null || status.getEntries() == null) {
            return index;
        }

        // Ends at the list size when no entry matches
        for (; index < status.getEntries().size(); index++) {
            StatusEntry entry = status.getEntries().get(index);
            // The first non-null entry that is not seen ends the scan; null entries are
            // skipped.
            if (entry != null && !entry.isSeen()) {
                break;
            }
        }

        status.setUnreadIndex(index);
        return index;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // This is true whenever the system reports an active network, whatever its connected
            // state; any exception leaves it false.
            result = activeNetwork != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void replaceUrlSpans(Spannable spannable) {
        try {
            // The span array is taken before the loop, so the replacement spans added below are
            // not visited again. getSpans also matches subclasses, so a second call replaces
            // NoUnderlineUrlSpan instances with new ones over the same ranges.
            URLSpan urls[] = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan span : urls) {
                Spannable spanText = (Spannable) spannable;
                int start = spanText.getSpanStart(span);
                int end = spanText.getSpanEnd(span);
                spanText.removeSpan(span);
                span = new NoUnderlineUrlSpan(span.getURL());
                // The new span covers the same start and end as the removed one, with flags 0.
                spanText.setSpan(span, start, end, 0);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
