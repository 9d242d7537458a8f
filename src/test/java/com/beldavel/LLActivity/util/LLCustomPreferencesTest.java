/*
 * Tests LLCustomPreferences' static helpers, which take an Activity and a key. One test stores an
 * int, a boolean, a string and a string set, reads each one back, and then checks that remove
 * drops one key and clear drops all. The other test checks that two different activity classes
 * keep separate values under the same key. Both start by clearing the helpers' static cache.
 */
package com.beldavel.LLActivity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.UnityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LLCustomPreferencesTest {
    // Robolectric gives each test a new application, but the helpers' static cache would still
    // hold the store of the test before.
    @Before
    public void forgetTheStoreOfTheTestBefore() {
        ReflectionHelpers.setStaticField(LLCustomPreferences.class, "sharedPreferences", null);
    }

    @Test
    public void eachKindIsReadBackAndRemoveAndClearTakeThemAway() throws Exception {
        LLActivity game = UnityGame.launch().get();
        // The set is compared by equality, so the order the items come back in doesn't matter.
        Set<String> items = new HashSet<>(Arrays.asList("sword", "shield"));
        LLCustomPreferences.putInt(game, "level", 7);
        LLCustomPreferences.putBoolean(game, "sound", true);
        LLCustomPreferences.putString(game, "name", "hero");
        LLCustomPreferences.putStringSet(game, "items", items);

        assertEquals(7, LLCustomPreferences.getInt(game, "level", 0));
        assertTrue(LLCustomPreferences.getBoolean(game, "sound", false));
        assertEquals("hero", LLCustomPreferences.getString(game, "name", ""));
        assertEquals(items, LLCustomPreferences.getStringSet(game, "items", null));

        LLCustomPreferences.remove(game, "level");
        // A removed key gives back the default passed in, while other keys stay.
        assertEquals(0, LLCustomPreferences.getInt(game, "level", 0));
        assertEquals("hero", LLCustomPreferences.getString(game, "name", ""));
        LLCustomPreferences.clear(game);
        // After clear, each getter returns its default.
        assertEquals("", LLCustomPreferences.getString(game, "name", ""));
        assertEquals(Collections.emptySet(), LLCustomPreferences.getStringSet(game, "items", Collections.emptySet()));
    }

    @Test
    public void eachActivityClassHasItsOwnStore() throws Exception {
        LLActivity game = UnityGame.launch().get();
        // A plain Activity is a second activity class, different from the game's.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        LLCustomPreferences.putString(game, "name", "hero");
        LLCustomPreferences.putString(other, "name", "other");

        // Both values survive under the same key, so neither class's write overwrote the other's.
        assertEquals("hero", LLCustomPreferences.getString(game, "name", ""));
        assertEquals("other", LLCustomPreferences.getString(other, "name", ""));
    }
}
