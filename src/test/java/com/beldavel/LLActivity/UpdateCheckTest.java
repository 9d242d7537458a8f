/*
 * Checks LLActivityIsNeedToUpdate against the store page served by HttpsStandIn. Each case sets
 * the store version, launches the game, can override the installed versionName, then reads the
 * answer. Versions compare part by part as numbers, and an unreachable store gives false.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpsStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String PACKAGE = "com.beldavel.LLActivity";

    @Before
    public void startStore() throws Exception {
        HttpsStandIn.start();
    }

    @Test
    public void comparesTheManifestVersionWithTheStorePage() throws Exception {
        assertTrue(needsUpdate(null, "2.0"));
        assertFalse(needsUpdate(null, "1.0"));
    }

    @Test
    public void unreachableStoreNeedsNoUpdate() throws Exception {
        // With the server stopped, the connection fails, and a higher store version still gives
        // false.
        HttpsStandIn.stop();
        assertFalse(needsUpdate(null, "2.0"));
    }

    @Test
    public void comparesVersionPartsAsNumbers() throws Exception {
        // Compared as text, "1.9" sorts after "1.10". Compared as numbers, 9 < 10, so 1.9
        // installed against 1.10 in the store needs an update.
        assertTrue(needsUpdate("1.9", "1.10"));
        assertFalse(needsUpdate("1.10", "1.9"));
    }

    // installed null keeps the manifest's versionName.
    private static boolean needsUpdate(String installed, String inStore) throws Exception {
        HttpsStandIn.setAppVersion(PACKAGE, inStore);
        LLActivity activity = UnityGame.launch().get();
        if (installed != null) {
            // versionName is changed after launch through the shadow package manager, so the check
            // reads the overridden version.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionName = installed;
        }
        return LLActivity.LLActivityIsNeedToUpdate();
    }
}
