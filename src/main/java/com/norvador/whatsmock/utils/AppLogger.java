/*
 * Writes log messages to Logcat and, when file logging is on, appends them to a text file on
 * external storage; it can also show a toast. Each log method checks its own static flag, logs
 * under the fixed tag from getTag, then hands the same tagged line to appendToLog, which writes
 * only when fileLogging is set. The flags are static booleans and default to false. Every public
 * method returns its message argument unchanged, so a call can wrap a string inline.
 */
package com.norvador.whatsmock.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class AppLogger {

    // error logs
    private static boolean errorEnabled;

    private static boolean warningEnabled;

    // info logs
    private static boolean infoEnabled;

    // debug logs
    private static boolean debugEnabled;

    private static boolean verboseEnabled;

    // file logs
    private static boolean fileLogging;

    /**
     * A null context skips the toast. Any throwable from building or showing it is caught and
     * printed, so a failed toast never reaches the caller.
     */
    public static String showToast(Context context, String message) {

        if (context == null) {
            return message;
        }

        try {

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }

        return message;
    }

    public static String logDebug(String message) {

        if (debugEnabled) {

            Log.d(getTag(), message);
            appendToLog(getTag() + " : " + message);
        }

        return message;
    }

    public static String logError(String message) {

        if (errorEnabled) {

            Log.e(getTag(), message);
            appendToLog(getTag() + " : " + message);
        }

        return message;
    }

    public static String logInfo(String message) {

        if (infoEnabled) {

            Log.i(getTag(), message);
            appendToLog(getTag() + " : " + message);
        }

        return message;
    }

    /**
     * Static synchronized methods lock on the class, so lines written from different threads are
     * not interleaved in the file.
     */
    private static synchronized void appendToLog(String message) {

        if (!fileLogging) {

            return;
        }

        writeLineToFile(message);
    }

    private static synchronized void writeLineToFile(String message) {

        try {

            // The file is reopened in append mode on every call. Each entry is written as two
            // newlines, the text, then a line separator, so entries end up separated by blank
            // lines.
            FileWriter fstream = new FileWriter(Environment.getExternalStorageDirectory() + File.separator + "Logger.txt", true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("\n\n" + message);
            out.newLine();
            out.close();
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }
    }

    public static String getTag() {
        return "CCUNIQUE";
    }

    /**
     * The context is ignored; the message is returned as given.
     */
    public static String echo(Context context, String message) {

        return message;
    }
}
