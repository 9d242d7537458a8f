package com.beldavel.LLActivity.util;

// Collection of activity request codes for application.
// Here is a collection of activity request codes for all sub elements from library.
public class LLActivityRequestCodes {
    // Values of not used request codes by library.
    // You can use this codes in your Activity.startActivityForResult() for your external (start by you) activity or
    // easy(!) handle result in callback LLActivity.onActivityResult(int requestCode, int resultCode, Intent data).
    public static final int RC_UNUSED = 4999;
    // Values of purchases.
    public static final int RC_PURCHASE = 5000;
    // Values of Google Authentication Service.
    public static final int RC_SIGN_IN_GOOGLE = 5100;
    /**
     * Google codes fill the 5100 block, so any new Google code should take the next free
     * 5100-range value.
     */
    public static final int RC_PROFILE_GOOGLE_PERMISSION = 5101;
    public static final int RC_DRIVE_APP_FOLDER_GOOGLE_PERMISSION = 5102;
    public static final int RC_GAMES_LITE_GOOGLE_PERMISSION = 5103;
    // Values of sharing.
    public static final int RC_SHARING = 5200;
    /**
     * Sharing codes fill the 5200 block, so keep new sharing codes within it to avoid clashing
     * with other features.
     */
    public static final int RC_SHARING_ACTIVITY = 5201;
}
