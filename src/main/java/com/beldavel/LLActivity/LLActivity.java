/*
 * Runs as the Unity player activity and gives Unity static entry points that reach the live
 * instance through selfInstance. onCreate sets selfInstance, the listener list and the visibility
 * proxy, so those entry points and AddHandler need onCreate to have run first. Lifecycle events
 * and activity results go to registered listeners in the order they were registered. onStop and
 * onRestart report moves to and from the background through the proxy. The instance also shows
 * toasts and popups with up to three buttons, compares the installed version with one read from
 * the Play Store page, and splits the launch referrer into parts for later reads.
 */
package com.beldavel.LLActivity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLActivityRequestCodes;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;

@SuppressWarnings({"all"})
public class LLActivity extends UnityPlayerActivity {
    private static final String TAG = LLActivity.class.getSimpleName();
    //Referrer schemes
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final String ANDROID_APP_SCHEME = "android-app";
    // ProcessReferrer compares this with the authority of an android-app referrer.
    private static final String GOOGLE_QUICK_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    // ProcessReferrer marks a referrer whose authority is this package as not valid.
    private static final String APP_CRAWLER_PACKAGE = "com.google.appcrawler";


    // Assigned in onCreate, so each newly created instance replaces the previous one; it stays
    // null until the first onCreate.
    public static LLActivity selfInstance;

    // Created in onCreate, so AddHandler and RemoveHandler need onCreate to have run first; it is
    // emptied in onDestroy.
    private List<ILLActivityListener> handlers;

    // onCreate replaces this with a fresh proxy, which drops any callback set before;
    // LLActivitySetCallbackChangeVisibleState must therefore be called after onCreate.
    static private BeldaVelCallbackProxy callbackChangeVisibleState;
    //--------------------------------------------------------------------------------------
    //цифры как кнопки в Popup
    static class LLButtonOnPopup {
        /**
         * These are indexes into the button-text and callback arrays of showPopup: index 0 is the
         * positive button, 1 the negative and 2 the neutral.
         */
        public static final int Positive = 0;
        public static final int Negative = 1;
        public static final int Neutral = 2;
    }
    //--------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //полноэкранный режим
        View decorView = getWindow().getDecorView();
        // The flags are ORed onto the current visibility, so flags already set stay on; both the
        // status bar and the navigation bar are hidden, and the layout flags let content draw
        // behind them without resizing.
        int uiOptions = decorView.getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            decorView.setSystemUiVisibility(uiOptions);

        selfInstance = this;
        handlers = new Vector<ILLActivityListener>();

        callbackChangeVisibleState = new BeldaVelCallbackProxy();
        LLCustomDebug.logDebug (TAG, "Start LLActivity");
    }
    @Override
    public Uri getReferrer() {
        // From API 22 the platform supplies the referrer; below that, the same intent extras are
        // read by hand: first a Uri in EXTRA_REFERRER, then a string in EXTRA_REFERRER_NAME, which
        // is parsed.
        if (Build.VERSION.SDK_INT >= 22) {
            return super.getReferrer();
        } else {
            Intent intent = getIntent();
            Bundle bundle =  intent.getExtras();
            if (bundle == null) {
                return null;
            }
            // Bundle.get returns an Object, so the value is cast to Uri.
            Uri uri = (Uri) bundle.get("android.intent.extra.REFERRER");
            if (uri != null) {
                return uri;
            }
            String referrer = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (referrer != null) {
                try {
                    uri = Uri.parse(referrer);
                } catch (ParseException e) {
                    LLCustomDebug.logDebug (TAG,"Uri parsing error: " + e.getMessage());
                    return null;
                }
                return uri;
            }
            return null;
        }
    }
    //--------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LLCustomDebug.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // Handlers are asked in the order they were registered. The first one that returns true
        // ends the loop and super is skipped. For RC_PURCHASE every handler sees the result and
        // super still runs. If no handler returns true, super runs as well.
        for (ILLActivityListener handler : handlers) {
            if (handler.onActivityResult(requestCode, resultCode, data))
                if (requestCode != LLActivityRequestCodes.RC_PURCHASE)//a purchase result is always passed on to the remaining handlers
                {
                    return;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        // Listeners are told about the pause before super runs; onResume tells them after super
        // has run.
        for (ILLActivityListener handler : handlers) {
            handler.onPause();
        }
        super.onPause();
    }
    //--------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        for (ILLActivityListener handler : handlers) {
            handler.onResume();
        }
    }
    //--------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        // Listeners are notified first, and then the process state is checked. If another activity
        // of this app covers this one, the app is still in the foreground, so no callback fires.
        for (ILLActivityListener handler : handlers) {
            handler.onStop();
        }

        if (isBackgroundRunning(this)){
            LLCustomDebug.logDebug (TAG, "isBackgroundRunning: true");
            isBackground = true;
            callbackChangeVisibleState.OnCallback(false);
        }
        super.onStop();
    }
    //--------------------------------------------------------------------------------------
    boolean isBackground;
    // OnCallback(true) fires only when onStop has set isBackground, so each false report is
    // matched by at most one true report.
    @Override
    protected void onRestart() {
        if (isBackground){
            LLCustomDebug.logDebug (TAG, "isBackgroundRunning: false");
            isBackground = false;
            callbackChangeVisibleState.OnCallback(true);
        }
        super.onRestart();
    }
    //--------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // After the list is cleared, any later lifecycle call finds no handlers to notify.
        for (ILLActivityListener handler : handlers) {
            handler.onDestroy();
        }
        handlers.clear();
        super.onDestroy();
    }
    //--------------------------------------------------------------------------------------
    public static LLActivity getSelfInstance() {
        // Returns null until the first onCreate has run.
        return selfInstance;
    }
    //--------------------------------------------------------------------------------------
    public void AddHandler(ILLActivityListener handler) {
        // Duplicates are not checked, so a handler added twice is called twice for each event.
        handlers.add(handler);
    }
    public void AddHandler(ActivityListener handler) {
        // Vector<ILLActivityListener>.add only accepts this argument because ActivityListener is a
        // subtype of ILLActivityListener.
        handlers.add(handler);
    }
    //--------------------------------------------------------------------------------------
    public void RemoveHandler(ILLActivityListener handler) {
        // Vector.remove takes out only the first matching entry, so a handler added twice must be
        // removed twice.
        handlers.remove(handler);
    }
    //--------------------------------------------------------------------------------------
    //IMPERSSION
    //--------------------------------------------------------------------------------------
    //referrerInfo - host or package name taken from referrer
    String referrerInfo = "";
    //referrerScheme - scheme that's type of referrer
    String referrerScheme = "";
    //referrerString - full path from referrer
    String referrerString = "";
    //isReferrerInfoValid - set true if referrer valid
    boolean isReferrerInfoValid = false;
    // Only the scheme and the validity flag are reset. When there is no referrer, referrerInfo and
    // referrerString keep their values from the previous call and the flag reads false. A scheme
    // other than the three constants, such as ftp, leaves the flag true with an empty scheme and
    // an unchanged referrerInfo.
    public void ProcessReferrer(){
        Uri referrerUri = getReferrer();
        referrerScheme = "";
        isReferrerInfoValid = false;
        if (referrerUri != null) {
            referrerString = referrerUri.toString();
            isReferrerInfoValid = true;
            // getScheme returns null for a relative referrer string, so the constants are compared
            // first; such a referrer stays valid with an empty scheme.
            if (HTTP_SCHEME.equals(referrerUri.getScheme()) || HTTPS_SCHEME.equals(referrerUri.getScheme())) {
                referrerInfo = referrerUri.getHost();
                referrerScheme = referrerUri.getScheme();
            } else if (ANDROID_APP_SCHEME.equals(referrerUri.getScheme())) {
                referrerInfo = referrerUri.getHost();
                referrerScheme = referrerUri.getScheme();
                String referrerTmp = referrerUri.getAuthority();
                //look for google search referrer
                if (GOOGLE_QUICK_SEARCH_PACKAGE.equals(referrerTmp)){
                    referrerInfo = referrerTmp;
                    referrerScheme = referrerUri.getScheme();
                }
                //app crawler
                else if (APP_CRAWLER_PACKAGE.equals(referrerTmp)){
                    // The host and scheme were assigned above, so only the flag marks a crawler
                    // referrer as not valid.
                    isReferrerInfoValid = false;
                    return;
                }
                else {
                    referrerInfo = referrerTmp;
                    referrerScheme = referrerUri.getScheme();
                }
            }

        }
    }
    //--------------------------------------------------------------------------------------
    private static boolean isBackgroundRunning(Context context) {
        // Returns false only when some process at IMPORTANCE_FOREGROUND lists this app's package.
        // A missing ActivityManager or a null process list counts as background.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null){
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
            if (runningProcesses == null) return true;
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.pkgList != null){
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                LLCustomDebug.logDebug (TAG, "isBackgroundRunning: false");
                                return false;
                            }
                        }
                    }

                }
            }
        }
        return true;
    }

    private void showToast(String str) {
        // The static instance is used instead of this, so the toast is bound to the current
        // activity.
        Toast.makeText(LLActivity.selfInstance, str,Toast.LENGTH_SHORT).show();
    }
    //--------------------------------------------------------------------------------------
    void showPopup(final String title, final String msg, boolean is_cancelable, final String[] arr_btn, final ILLLibSetCallback[] arr_callback, final boolean isBoldAcceptButton) {
        // All buttons share one listener, which picks the callback from the clicked button's id.
        final DialogInterface.OnClickListener dialogClickListener = getDialogClickListener(arr_callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(is_cancelable);
        if (msg != null) builder.setMessage(msg);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        // A null or empty text gives no button, and entries past index 2 match no case and are
        // ignored.
        int size_arr_btn = (arr_btn != null) ? arr_btn.length : 0;
        for (int i = 0; i < size_arr_btn; i++) {
            if (arr_btn[i] != null && !arr_btn[i].isEmpty()) {
                switch (i) {
                    case LLButtonOnPopup.Positive:
                        builder.setPositiveButton(arr_btn[i], dialogClickListener);
                        break;
                    case LLButtonOnPopup.Negative:
                        builder.setNegativeButton(arr_btn[i], dialogClickListener);
                        break;
                    case LLButtonOnPopup.Neutral:
                        builder.setNeutralButton(arr_btn[i], dialogClickListener);
                        break;
                }
            }
        }
        AlertDialog alertDialog = builder.create();
        // The dialog creates its buttons only when it is shown, so the positive button is styled
        // here. Removing the transformation method stops any all-caps text style from the theme.
        alertDialog.setOnShowListener(new AlertDialog.OnShowListener() {
            @Override
            public void onShow (DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    int typeFace = isBoldAcceptButton ? Typeface.BOLD : Typeface.NORMAL;
                    button.setTransformationMethod(null);
                    button.setTypeface(Typeface.DEFAULT, typeFace);
                }
            }
        });
        alertDialog.show();
    }
    //--------------------------------------------------------------------------------------
    private DialogInterface.OnClickListener getDialogClickListener(final ILLLibSetCallback[] callbacks) {
        // All three proxies are created even when fewer callbacks are given; a null or short array
        // leaves the rest without a callback.
        final BeldaVelCallbackProxy positiveCallback, neutralCallback, negativeCallback;
        positiveCallback = new BeldaVelCallbackProxy();
        neutralCallback = new BeldaVelCallbackProxy();
        negativeCallback = new BeldaVelCallbackProxy();

        int size_arr_callback = (callbacks != null) ? callbacks.length : 0;
        // Indexes follow LLButtonOnPopup, so callbacks[1] belongs to the negative button, and
        // entries past index 2 are ignored.
        for (int i = 0; i < size_arr_callback; i++) {
            switch (i){
                case LLButtonOnPopup.Positive: positiveCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Negative: negativeCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Neutral: neutralCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
            }
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // id is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL,
                // not an LLButtonOnPopup index.
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LLCustomDebug.logDebug (TAG, "BUTTON_POSITIVE click");
                        positiveCallback.OnCallback();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        LLCustomDebug.logDebug (TAG, "BUTTON_NEGATIVE click");
                        negativeCallback.OnCallback();

                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        LLCustomDebug.logDebug (TAG, "BUTTON_NEUTRAL click");
                        neutralCallback.OnCallback();
                        break;
                }
            }
        };
        return dialogClickListener;
    }
//------------------------------------------------------------------------------------------------------------------------------------

    String currentAppVersion = "";
    // Both versions are caches in which empty means not fetched yet; once a lookup succeeds, its
    // value is reused for the life of this instance.
    String onlineAppVersion = "";
    // The dot-separated parts are compared in turn, as numbers where both are digits ("1.10" is
    // newer than "1.9") and as text otherwise; with all shared parts equal the shorter one is
    // older. When the online lookup fails it returns the current version, which makes the result
    // false.
    private boolean isNeedToUpdate() {
        String[] current = getCurrentAppVersion().split("\\."), online = getOnlineAppVersion().split("\\.");
        // Example: current "2.0" against online "2.0.1" finds both shared parts equal, then 2
        // parts < 3 parts, so it returns true.
        for (int i = 0; i < Math.min(current.length, online.length); i++) {
            // BigInteger keeps long runs of digits from overflowing, which an int parse would not.
            int order = current[i].matches("\\d+") && online[i].matches("\\d+")
                    ? new BigInteger(current[i]).compareTo(new BigInteger(online[i]))
                    : current[i].compareTo(online[i]);
            if (order != 0) return order < 0;
        }
        return current.length < online.length;
    }

    private String getCurrentAppVersion(){
        // A failed lookup returns "1.0" without caching it, so the next call tries again.
        if (currentAppVersion.isEmpty()){
            try {
                currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                LLCustomDebug.logDebug (TAG,"Fail to get online current app version: " + e.getMessage());
                return "1.0";
            }
        }
        LLCustomDebug.logDebug (TAG,"Current version: " + currentAppVersion);
        return currentAppVersion;
    }

    private String getOnlineAppVersion(){
        if (onlineAppVersion.isEmpty()){
            try {
                // The request runs on the calling thread and blocks it for up to the 3000 ms
                // timeout. The version is the own text of the first element the CSS path selects.
                // Any failure, including a missing element, falls back to the current version
                // without caching, so the next call fetches again.
                onlineAppVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (Exception e) {
                LLCustomDebug.logDebug (TAG,"Fail to get online app version: " + e.getMessage());
                return getCurrentAppVersion();
            }
        }
        LLCustomDebug.logDebug (TAG,"Online version: " + onlineAppVersion);
        return onlineAppVersion;
    }
//------------------------------------------------------------------------------------------------------------------------------------
    //METHODS FOR UNITY
    //--------------------------------------------------------------------------------------
    public static void LLActivitySetDebugEnable(boolean value) {
        // This switch is global and applies to all logging through LLCustomDebug.
        LLCustomDebug.setEnable(value);
    }
    //--------------------------------------------------------------------------------------
    public static void LLActivitySetCallbackChangeVisibleState(ILLLibSetCallback callback) {
        // callbackChangeVisibleState is created in onCreate, so this needs onCreate to have run,
        // and a later onCreate drops the callback.
        callbackChangeVisibleState.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }
    //--------------------------------------------------------------------------------------
    public static void LLActivityShowToast(String str) {
        // Does nothing while no instance exists.
        if (getSelfInstance() != null) getSelfInstance().showToast(str);
    }
    //--------------------------------------------------------------------------------------
    public static void LLActivityShowPopup(String title, String msg, boolean is_cancelable, String[] button, ILLLibSetCallback callbackPositive, ILLLibSetCallback callbackNegative, ILLLibSetCallback callbackNeutral, boolean isBoldAcceptButton) {
        if (getSelfInstance() != null) {
            // The array order matches the LLButtonOnPopup indexes that showPopup and
            // getDialogClickListener use.
            ILLLibSetCallback[] arr_callback = {callbackPositive, callbackNegative, callbackNeutral};
            getSelfInstance().showPopup(title, msg, is_cancelable, button, arr_callback, isBoldAcceptButton);
        }
    }
    //--------------------------------------------------------------------------------------
    //проверить, нужно ли обновление
    public static boolean LLActivityIsNeedToUpdate() {
        // Returns false while no instance exists. Otherwise it may block on the Play Store
        // request.
        if (getSelfInstance() != null) return getSelfInstance().isNeedToUpdate();
        return false;
    }
    //--------------------------------------------------------------------------------------
    //IMPERSSION FOR UNITY
    //read and parse the referrer of the activity
    public static void LLActivityProcessReferrer(){
        // The instance is dereferenced without a check, so this needs onCreate to have run, and
        // the getters below read what this call leaves.
        getSelfInstance().ProcessReferrer();
    }
    //get referrer info such host name
    public static String LLActivityGetReferrerInfo(){
        // Before any ProcessReferrer call the string getters return "" and the validity getter
        // returns false.
        return getSelfInstance().referrerInfo;
    }
    //get referrer scheme name
    public static String LLActivityGetReferrerScheme(){
        return getSelfInstance().referrerScheme;
    }
    //get full referrer string
    public static String LLActivityGetReferrerString(){
        return getSelfInstance().referrerString;
    }
    //true if we got referrer info
    public static boolean LLActivityGetIsReferrerInfoValid(){
        // Read this first: when it is false, the info and string may still hold the values from an
        // earlier call.
        return getSelfInstance().isReferrerInfoValid;
    }
}
