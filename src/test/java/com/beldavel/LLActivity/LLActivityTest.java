/*
 * Robolectric tests that drive LLActivity the way the game does. Each test launches the manifest's
 * launcher activity through UnityGame.launch. It then calls the static entry points, or steps the
 * lifecycle through the ActivityController, and checks what the shadows recorded: the log, the
 * toast, the dialog or the system UI flags. Listeners and UnityGame.callback turn each call into
 * text in a shared list, so one assertEquals checks both which calls happened and their order. The
 * static entry points act on the latest launched activity, which the first test checks through
 * getSelfInstance.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLActivityRequestCodes;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest {
    @Test
    public void launcherStartsFullscreenAndBecomesTheInstance() throws Exception {
        LLActivity activity = UnityGame.launch().get();

        assertSame(activity, LLActivity.getSelfInstance());
        // Only these five fullscreen bits are compared, so the masked value still matches if the
        // activity sets other visibility flags as well.
        int fullscreen = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(fullscreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullscreen);
    }

    @Test
    public void debugSwitchGatesTheLog() throws Exception {
        // The debug flag is static and is set before launch, so the start message is the first
        // line logged under the library's tag.
        LLActivity.LLActivitySetDebugEnable(true);
        UnityGame.launch();
        assertEquals("Start LLActivity", ShadowLog.getLogsForTag("beldavel.LLActivity").get(0).msg);

        // The log is cleared so that the second launch is judged by its own output alone.
        ShadowLog.clear();
        LLActivity.LLActivitySetDebugEnable(false);
        UnityGame.launch();
        assertTrue(ShadowLog.getLogsForTag("beldavel.LLActivity").isEmpty());
    }

    @Test
    public void listenersGetResultsInOrderAndTheLifecycle() throws Exception {
        ActivityController<LLActivity> game = UnityGame.launch();
        LLActivity activity = game.get();
        List<String> calls = new ArrayList<>();
        // The cast makes this call bind to the ILLActivityListener parameter type, while the
        // second listener goes through the call without a cast.
        activity.AddHandler((ILLActivityListener) new Listener("first", calls));
        Listener second = new Listener("second", calls);
        activity.AddHandler(second);

        // In the expected list, request code 1 reaches only the first listener, while RC_PURCHASE
        // (5000) reaches both in the order they were added.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(LLActivityRequestCodes.RC_PURCHASE, Activity.RESULT_OK, null);
        // Both listeners get pause and then resume, each in the order they were added.
        game.pause().resume();
        // After removal, only the first listener receives the pause, stop and destroy that follow.
        activity.RemoveHandler(second);
        game.pause().stop().destroy();
        // A result after destroy adds nothing: the expected list ends at "first destroy".
        activity.onActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("first result 1", "first result 5000", "second result 5000",
                "first pause", "second pause", "first resume", "second resume",
                "first pause", "first stop", "first destroy"), calls);
    }

    @Test
    public void visibilityCallbackOnGoingToBackgroundAndBack() throws Exception {
        ActivityController<LLActivity> game = UnityGame.launch();
        List<String> calls = new ArrayList<>();
        LLActivity.LLActivitySetCallbackChangeVisibleState(UnityGame.callback(calls::add));
        // The process list shows the app's package in the foreground, so the full
        // background-and-back cycle below is expected to give no visibility callback.
        ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo();
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        foreground.pkgList = new String[]{game.get().getPackageName()};
        ActivityManager manager = game.get().getSystemService(ActivityManager.class);

        shadowOf(manager).setProcesses(Collections.singletonList(foreground));
        game.pause().stop().restart().resume();
        // The main looper is idled so that any callback posted to it would run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        // With no process listed, stopping gives OnCallback[false], and restarting then adds
        // OnCallback[true].
        shadowOf(manager).setProcesses(Collections.emptyList());
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("OnCallback[false]"), calls);
        game.restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnCallback[false]", "OnCallback[true]"), calls);
    }

    @Test
    public void toastShowsTheText() throws Exception {
        UnityGame.launch();
        LLActivity.LLActivityShowToast("Level up");
        assertEquals("Level up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupShowsItsTextsAndEachButtonCallsItsOwnCallback() throws Exception {
        UnityGame.launch();
        List<String> calls = new ArrayList<>();
        // Three button texts fill positive, negative and neutral in that order, each with its own
        // callback. Both boolean flags are on here.
        LLActivity.LLActivityShowPopup("Title", "Message", true, new String[]{"Ok", "No", "Later"},
                UnityGame.callback(call -> calls.add("positive")), UnityGame.callback(call -> calls.add("negative")),
                UnityGame.callback(call -> calls.add("neutral")), true);
        // The dialog is looked up only after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(popup).getTitle().toString());
        assertEquals("Message", shadowOf(popup).getMessage().toString());
        Button positive = popup.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ok", positive.getText().toString());
        // No transformation method means the label is shown as passed, with no all-caps change.
        assertNull(positive.getTransformationMethod());
        assertEquals(Typeface.BOLD, positive.getTypeface().getStyle());
        assertEquals("No", popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Later", popup.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // The buttons are clicked out of order, so a callback that followed click order instead of
        // its own button would fail the list check. Idling after each click lets its callback run.
        for (int button : new int[]{AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            popup.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("neutral", "positive", "negative"), calls);

        // With both flags off, a null title and no callbacks, the popup still shows, and its
        // positive button uses the normal style instead of bold.
        LLActivity.LLActivityShowPopup(null, "Message", false, new String[]{"Ok"}, null, null, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        Button plain = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Typeface.NORMAL, plain.getTypeface().getStyle());
    }

    @Test
    public void referrerGivesHostOrPackageAndWhetherItIsValid() {
        // Each result is info|scheme|string|valid. For a web URI the info is its host.
        assertEquals("example.com|https|https://example.com/page|true",
                referrer(Intent.EXTRA_REFERRER, Uri.parse("https://example.com/page")));
        // For an android-app URI the info is the package name, and the string is the whole URI.
        assertEquals("com.google.android.googlequicksearchbox|android-app|android-app://com.google.android.googlequicksearchbox|true",
                referrer(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.google.android.googlequicksearchbox")));
        // An android-app referrer with this other package is not reported as valid.
        assertFalse(referrer(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.google.appcrawler")).endsWith("true"));
        // A plain name in EXTRA_REFERRER_NAME fills only the info; scheme and string stay empty.
        assertEquals("||com.example.app|true", referrer(Intent.EXTRA_REFERRER_NAME, "com.example.app"));
        // With no referrer at all, every field is empty and valid is false.
        assertEquals("|||false", referrer(null, null));
    }

    // Launches with the referrer in the given extra (none when null) and reads what the getters give.
    private static String referrer(String extra, Object value) {
        // The activity class is named directly here instead of found through the launcher lookup,
        // so the chosen extra rides on this intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (value instanceof Uri) {
            intent.putExtra(extra, (Uri) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        LLActivity activity = Robolectric.buildActivity(LLActivity.class, intent).setup().get();
        if (value == null) {
            // The host's own referrer, which the platform would give, is taken away too.
            ReflectionHelpers.setField(Activity.class, activity, "mReferrer", null);
        }
        // The getters are read only after LLActivityProcessReferrer has run on the newly set-up
        // activity.
        LLActivity.LLActivityProcessReferrer();
        return LLActivity.LLActivityGetReferrerInfo() + "|" + LLActivity.LLActivityGetReferrerScheme() + "|"
                + LLActivity.LLActivityGetReferrerString() + "|" + LLActivity.LLActivityGetIsReferrerInfoValid();
    }

    /**
     * Records every callback as "name event" into the shared list, and reports every result as
     * handled by returning true.
     */
    private static final class Listener implements ActivityListener {
        private final String name;
        private final List<String> calls;

        Listener(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add(name + " result " + requestCode);
            return true;
        }

        @Override
        public void onResume() {
            calls.add(name + " resume");
        }

        @Override
        public void onPause() {
            calls.add(name + " pause");
        }

        @Override
        public void onStop() {
            calls.add(name + " stop");
        }

        @Override
        public void onDestroy() {
            calls.add(name + " destroy");
        }
    }
}
