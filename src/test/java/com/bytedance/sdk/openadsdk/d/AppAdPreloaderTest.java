/*
 * Exercises a_2 through its a(...) overloads and c(), with b replaced by a recorder that fails on
 * any event name other than "app_ad_event" and keeps each event's params. Stored entries are read
 * from the private map field "c" by reflection, keyed by ad id. The test expects one stored entry
 * per ad id with preloading set, a resume call on the host for each ad passed in, one
 * "unsubscribed" event per stored ad, and an empty map after c().
 */
package com.bytedance.sdk.openadsdk.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.a.a.a.a.a.c;
import com.bytedance.sdk.openadsdk.core.d.h;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAdPreloaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<JSONObject> sent = new ArrayList<>();
    private final b events = new b() {
        @Override
        public void a(String event, JSONObject params) {
            assertEquals("app_ad_event", event);
            sent.add(params);
        }
    };
    private int resumed;

    /**
     * Wraps the id as data.ad_id, the key the stored map uses.
     */
    private static JSONObject ad(String id) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("ad_id", id));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, c> stored(a_2 preloader) throws Exception {
        Field field = a_2.class.getDeclaredField("c");
        field.setAccessible(true);
        return (Map<String, c>) field.get(preloader);
    }

    @Test
    public void preloadsOncePerAdAndResumesIt() throws Exception {
        a_2 preloader = a_2.a(events, new h());
        preloader.a(context, ad("ad-1"), null, 1, false);
        c first = stored(preloader).get("ad-1");
        assertTrue(first.preloading);
        preloader.a(context, ad("ad-1"), null, 1, false);
        preloader.a(context, ad("ad-2"), null, 99, false);
        // Only ad-1 is stored, and it is the same entry: the repeated call added nothing, and the
        // ad-2 call with 99 stored nothing.
        assertEquals(Map.of("ad-1", first), stored(preloader));
        // Counts calls to S() on the host.
        com.bytedance.sdk.openadsdk.core.video.d.b host = new com.bytedance.sdk.openadsdk.core.video.d.b(context) {
            @Override
            public void S() {
                resumed++;
            }
        };
        // Clears the flag so the test can see the next call set it again.
        first.preloading = false;
        preloader.a(host, ad("ad-1"));
        assertTrue(first.preloading);
        assertEquals(1, resumed);
        // ad-2 is not stored, yet its host is still resumed.
        preloader.a(host, ad("ad-2"));
        assertEquals(2, resumed);
    }

    @Test
    public void unsubscribesAStoredAdOnceAndClears() throws Exception {
        a_2 preloader = a_2.a(events, new h());
        preloader.a(context, ad("ad-1"), null, 7, true);
        // An unknown id sends no event.
        preloader.a(ad("unknown"));
        assertTrue(sent.isEmpty());
        preloader.a(ad("ad-1"));
        // A second call for the same ad sends nothing more.
        preloader.a(ad("ad-1"));
        assertEquals(1, sent.size());
        assertEquals("unsubscribed", sent.get(0).getString("status"));
        assertEquals("ad-1", sent.get(0).getJSONObject("appad").getString("ad_id"));

        preloader.a(context, ad("ad-3"), null, 7, true);
        // After c() the map is empty, so ad-3 sends no event.
        preloader.c();
        preloader.a(ad("ad-3"));
        assertEquals(1, sent.size());
        assertTrue(stored(preloader).isEmpty());
    }
}
