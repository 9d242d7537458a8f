/*
 * Tests BeldaVelCallbackProxy: the thread that each HandlerMode delivers on, and what happens when
 * no callback is set. Each call is recorded along with whether it ran on the main looper. The list
 * is a CopyOnWriteArrayList because calls are added from a second thread too.
 */
package com.beldavel.LLActivity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.UnityGame;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy.HandlerMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeldaVelCallbackProxyTest {
    @Test
    public void eachModeCallsOnItsOwnThread() throws Exception {
        UnityGame.launch();
        List<String> calls = new CopyOnWriteArrayList<>();
        ILLLibSetCallback callback = UnityGame.callback(call -> calls.add(call
                + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere")));
        // Set up on the main thread, called from another one.
        BeldaVelCallbackProxy notControl = new BeldaVelCallbackProxy(callback, HandlerMode.NotControl);
        BeldaVelCallbackProxy saveThread = new BeldaVelCallbackProxy(callback, HandlerMode.SaveThread);
        BeldaVelCallbackProxy uiThread = new BeldaVelCallbackProxy(callback, HandlerMode.UiThread);
        Thread other = new Thread(() -> {
            notControl.OnCallback(1);
            saveThread.OnCallback(2);
            uiThread.OnCallback(3);
        });
        other.start();
        other.join();
        // After join, only NotControl has run, directly on the calling thread; the other two calls
        // wait on the main looper's queue.
        assertEquals(Collections.singletonList("OnCallback[1] elsewhere"), calls);

        // Idling runs the queued calls on main: SaveThread goes to the thread the proxy was built
        // on (main here), and UiThread goes to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnCallback[1] elsewhere", "OnCallback[2] on main", "OnCallback[3] on main"), calls);
    }

    @Test
    public void nothingIsCalledWhileNoCallbackIsSet() {
        List<String> calls = new CopyOnWriteArrayList<>();
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(UnityGame.callback(calls::add), HandlerMode.SaveThread);
        proxy.OnCallback("queued before the callback is taken away");
        // The callback is taken away before the queue runs, and the test expects the queued call
        // to be dropped.
        proxy.setCallback(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A proxy built with no callback ignores the call without throwing.
        new BeldaVelCallbackProxy().OnCallback("never set");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aNullModeKeepsTheSaveThreadHandler() {
        List<String> calls = new CopyOnWriteArrayList<>();
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(null, HandlerMode.SaveThread);
        // With a null mode the proxy keeps SaveThread, so the call below is posted and runs only
        // once the looper is idled.
        proxy.setCallback(UnityGame.callback(calls::add), null);
        proxy.OnCallback("posted");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("OnCallback[posted]"), calls);
    }
}
