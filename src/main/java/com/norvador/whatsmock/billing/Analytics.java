/*
 * Sends named Firebase Analytics events, each with a small bundle of string parameters, through
 * one static instance that init creates. The enums turn app concepts into the lowercase strings
 * sent as parameter values. Each static send method first checks isInitialized, then builds a
 * Bundle, logs the event and writes a debug line. Calls made before init are dropped without
 * error, and exceptions such as a null enum argument are printed and swallowed, so no failure
 * reaches the caller.
 */
package com.norvador.whatsmock.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvador.whatsmock.utils.AppLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Null until init runs, which makes every send method return early.
     */
    private static Analytics instance;
    private FirebaseAnalytics firebase;

    /**
     * Value strings go out as the "action" parameter; for example PURCHASED is sent as
     * "purchased".
     */
    public enum ActionType{
        CLICK("click"),
        VIEW("view"),
        PURCHASED("purchased"),
        INSTALLED("installed");

        private final String value;

        ActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values are sent as the "platform" parameter of share events.
     */
    public enum SharePlatform{
        WHATSAPP("whatsapp"),
        GMAIL("gmail"),
        HANGOUTS("hangouts"),
        FACEBOOK("facebook"),
        SHARE_INTENT("share_intent");

        private final String value;

        SharePlatform(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values are sent as the "platform" parameter of event_follow.
     */
    public enum SocialPlatform{
        TWITTER("twitter"),
        FACEBOOK("facebook");

        private final String value;

        SocialPlatform(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant carries a lowercase string value, such as CALL_LOG as "call_log".
     */
    public enum ShareScreen{
        CONTACTS("contacts"),
        CONVERSATION("conversation"),
        CALL_LOG("call_log"),
        STATUS("status");

        private final String value;

        ShareScreen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Used as the "action" parameter of event_auto_conversation.
     */
    public enum TrialEvent{
        TRIAL_STARTED("trial_started"),
        TRIAL_FINISHED("trial_finished");

        private final String value;

        TrialEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Wraps the FirebaseAnalytics object obtained for the given context; the static methods use it
     * only through the shared instance.
     */
    public Analytics(Context context) {
        this.firebase = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Each call replaces the shared instance with a new one built from context; it must run before
     * any send method records anything.
     */
    public static synchronized void init(Context context){
        instance = new Analytics(context);
    }

    /**
     * Logs event_share_app with the platform's value string; a null platform throws inside the try
     * and is only printed.
     */
    public static void sendAppShareAnalytics(Analytics.SharePlatform platform) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("platform", platform.getValue());
            instance.firebase.logEvent("event_share_app", params);

            AppLogger.logDebug("sendAppShareAnalytics() called with: platform = [" + platform + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void sendScreenShareAnalytics(String screen, SharePlatform platform) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("platform", platform.getValue());
            // Null or empty screen names are sent as "N/A", and the debug line applies the same
            // substitution.
            params.putString("screen", !TextUtils.isEmpty(screen)?screen:"N/A");
            instance.firebase.logEvent("event_share_screen", params);

            AppLogger.logDebug("sendScreenShareAnalytics() called with: screen = [" + ((TextUtils.isEmpty(screen))?"N/A":screen)+ "], platform = [" + platform + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The screen is sent exactly as given, with no "N/A" fallback; VideoAdManager calls this with
     * "RewardVideo" and VIEW after a reward.
     */
    public static void sendSupportVideoAnalytics2(String screen, ActionType action) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("screen", screen);
            params.putString("action", action.getValue());
            instance.firebase.logEvent("event_support_video", params);

            AppLogger.logDebug("sendSupportVideoAnalytics() called with: screen = [" + screen + "], action = [" + action + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs sponsored_installs with the app name and the action's value string.
     */
    public static void sendSponsoredInstallsAnalytics(String appName, ActionType action) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("app_name", appName);
            params.putString("action", action.getValue());
            instance.firebase.logEvent("sponsored_installs", params);

            AppLogger.logDebug("sendSponsoredInstallsAnalytics() called with: app name = [" + appName + "], action = [" + action + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sent under the event name event_pro_upgrade with only an "action" parameter.
     */
    public static void sendNoAdsUpgradeAnalytics(ActionType action) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("action", action.getValue());
            instance.firebase.logEvent("event_pro_upgrade", params);

            AppLogger.logDebug("sendNoAdsUpgradeAnalytics() called with: action = [" + action + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs event_auto_conversation with the trial event's value string as "action".
     */
    public static void sendAutoConversationAnalytics(TrialEvent action) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("action", action.getValue());
            instance.firebase.logEvent("event_auto_conversation", params);

            AppLogger.logDebug("sendNoAdsUpgradeAnalytics() called with: action = [" + action + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs event_follow with the social platform's value string.
     */
    public static void sendFollowAnalytics(SocialPlatform socialPlatform) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("platform", socialPlatform.getValue());
            instance.firebase.logEvent("event_follow", params);

            AppLogger.logDebug("sendFollowOnSocialMediaAnalytics() called with: socialMediaPlatform = [" + socialPlatform + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs event_rate with the screen name as given.
     */
    public static void sendRateAnalytics(String screen) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("screen", screen);
            instance.firebase.logEvent("event_rate", params);

            AppLogger.logDebug("sendRateAnalytics() called with: screen = [" + screen + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The boolean becomes "group" when true and "contact" when false.
     */
    public static void sendFirstContactAnalytics(boolean isGroup) {
        try {
            if(!isInitialized()) return;

            Bundle params = new Bundle();
            params.putString("contact", isGroup?"group":"contact");
            instance.firebase.logEvent("event_first_contact", params);

            AppLogger.logDebug("sendCreateFirstContactAnalytics() called with: isGroup = [" + isGroup + "]");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Both the instance and its FirebaseAnalytics object must exist; send methods test this before
     * touching either.
     */
    public static boolean isInitialized(){
        return instance != null && instance.firebase != null;
    }
}
