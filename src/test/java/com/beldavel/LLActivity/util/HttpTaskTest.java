/*
 * Sends HttpRequests through HttpTask to the /echo path of the local HTTPS server. The server
 * replies with the method, path, raw query, headers sorted and lowercased, and body. Each test
 * checks the code and body given to the complete listener.
 */
package com.beldavel.LLActivity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldavel.LLActivity.UnityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.HttpsStandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private static final String ECHO = HttpsStandIn.GAME_SERVER_URL + "/echo";

    @Before
    public void startServerAndGame() throws Exception {
        HttpsStandIn.start();
        UnityGame.launch();
    }

    @Test
    public void sendsGetWithQueryAndHeadersAndPostWithBody() throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("a", "1");
        options.put("b", "2");
        // A LinkedHashMap keeps the option order, so the query comes out as a=1&b=2.
        String get = send(new HttpRequest(ECHO, options, Collections.singletonMap("X-Game", "demo"), null, 5000, 5000));
        assertTrue(get, get.startsWith("200\nGET /echo\nquery: a=1&b=2\n"));
        // The platform header is not in the request, so HttpTask adds it; header names arrive
        // lowercased from the echo.
        assertTrue(get, get.contains("\nplatform: android\n") && get.contains("\nx-game: demo\n"));

        // A body makes the request a POST; -1 timeouts keep the connection defaults.
        String post = send(new HttpRequest(ECHO, null, null, "score=10".getBytes(), -1, -1));
        assertTrue(post, post.startsWith("200\nPOST /echo\n") && post.endsWith("\nbody: score=10\n"));
    }

    @Test
    public void notModifiedAnswersFromTheCacheOfOkRepliesOnly() throws Exception {
        String ok = send(new HttpRequest(ECHO + "?page=1", null, null, null, -1, -1));
        // With a matching If-None-Match the server sends 304 and no body, yet the listener gets
        // the earlier 200 body with code 304.
        assertEquals(ok.replaceFirst("^200", "304"), send(new HttpRequest(ECHO + "?page=1", null,
                Collections.singletonMap("If-None-Match", HttpsStandIn.etag("/echo?page=1")), null, -1, -1)));

        String missing = HttpsStandIn.GAME_SERVER_URL + "/missing";
        assertEquals("404\nNo such path: /missing\n", send(new HttpRequest(missing, null, null, null, -1, -1)));
        // The 404 was not kept, so its 304 arrives with an empty body.
        assertEquals("304\n", send(new HttpRequest(missing, null,
                Collections.singletonMap("If-None-Match", HttpsStandIn.etag("/missing")), null, -1, -1)));
    }

    // The code and the body that the listener gets, on two lines.
    private static String send(HttpRequest request) throws Exception {
        String[] reply = new String[1];
        // get waits at most ten seconds for the task, then the main looper is idled so the
        // listener has set the reply before it is read.
        new HttpTask().setCompleteListener((code, body) -> reply[0] = code + "\n" + body)
                .execute(request).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }
}
