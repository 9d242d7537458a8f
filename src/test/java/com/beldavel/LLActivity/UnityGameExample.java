/*
 * Walks through the library end to end as a game would use it, printing each outcome to standard
 * output. It starts the HTTPS server with a store version of 1.1, launches the game, turns on
 * debug logging and sets a visibility callback. It then shows a toast, shows a two-button popup
 * and clicks "Yes". Finally it reads the referrer and asks whether an update is needed.
 */
package com.beldavel.LLActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpsStandIn;

// The start: Robolectric launches the manifest's launcher activity, then this does what a game's
// scripts do, calling the static entry points in turn and printing what comes back.
// Run it alone with: mvn -B test -Dtest=UnityGameExample
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void run() throws Exception {
        // Robolectric's log lines go to the same output as the printed results, so the library's
        // debug messages show in between them.
        ShadowLog.stream = System.out;
        // The Play Store stand-in shows a newer version than the manifest's 1.0.
        HttpsStandIn.setAppVersion("com.beldavel.LLActivity", "1.1");
        // The server must be running before LLActivityIsNeedToUpdate reads the store page below.
        HttpsStandIn.start();
        UnityGame.launch();

        LLActivity.LLActivitySetDebugEnable(true);
        LLActivity.LLActivitySetCallbackChangeVisibleState(
                UnityGame.callback(call -> System.out.println("visibility callback: " + call)));

        LLActivity.LLActivityShowToast("Hello from the game");
        System.out.println("toast shows: " + ShadowToast.getTextOfLatestToast());

        // Only two button texts and a null neutral callback are given, so only the positive and
        // negative buttons are shown.
        LLActivity.LLActivityShowPopup("Rate us", "Do you like the game?", true, new String[]{"Yes", "Later"},
                UnityGame.callback(call -> System.out.println("Yes callback: " + call)),
                UnityGame.callback(call -> System.out.println("Later callback: " + call)), null, true);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("popup shows: " + shadowOf(popup).getTitle() + " / "
                + ((TextView) popup.findViewById(android.R.id.message)).getText() + " / "
                + popup.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ", "
                + popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the "Yes" callback print before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        LLActivity.LLActivityProcessReferrer();
        System.out.println("referrer info: '" + LLActivity.LLActivityGetReferrerInfo() + "', scheme: '"
                + LLActivity.LLActivityGetReferrerScheme() + "', string: '"
                + LLActivity.LLActivityGetReferrerString() + "', valid: "
                + LLActivity.LLActivityGetIsReferrerInfoValid());

        // A store version of 1.1 against the installed 1.0 is the case that UpdateCheckTest
        // expects to give true.
        System.out.println("need to update: " + LLActivity.LLActivityIsNeedToUpdate());
        // Stopping clears the server, so a later start builds it anew on the same port.
        HttpsStandIn.stop();
    }
}
