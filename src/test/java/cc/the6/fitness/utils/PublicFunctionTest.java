/*
 * Checks how PublicFunction.getIntent turns a JSON payload into an Intent. The "type" field picks
 * the target activity, and the value that type carries is passed on as a string extra. An
 * application context gets FLAG_ACTIVITY_NEW_TASK, while an Activity context does not. A
 * "movement" payload that carries only a url gives null.
 */
package cc.the6.fitness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.the6.fitness.TestEnv;
import cc.the6.fitness.ui.MovementListActivity;
import cc.the6.fitness.ui.SearchResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The navigation rules that push payloads and common/qr answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PublicFunctionTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void typePicksTheScreenAndHandsOnItsValue() throws Exception {
        // The application context is not an Activity, so the intent built from it is expected to
        // carry the new-task flag.
        Context app = RuntimeEnvironment.getApplication();
        Intent category = PublicFunction.getIntent(app, new JSONObject(
                "{\"type\":\"category\",\"info\":{\"category_id\":\"2\",\"name\":\"腿部\"}}"));
        assertEquals(MovementListActivity.class.getName(), category.getComponent().getClassName());
        // The info object comes back as a JSON string extra, so it is parsed again to read
        // category_id.
        assertEquals("2", new JSONObject(category.getStringExtra("info")).getString("category_id"));
        // a service or the application starts it in a task of its own; a screen does not
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, category.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // A real Activity that Robolectric builds and sets up, to cover the context that needs no
        // new task.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Intent search = PublicFunction.getIntent(screen, new JSONObject("{\"type\":\"search\",\"keyword\":\"深蹲\"}"));
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("深蹲", search.getStringExtra("keyword"));
        // Masking with the flag leaves 0 when NEW_TASK is absent, whatever other flags the intent
        // has.
        assertEquals(0, search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // the type without the value it needs names no target
        assertNull(PublicFunction.getIntent(app, new JSONObject("{\"type\":\"movement\",\"url\":\"http://localhost:8090/\"}")));
    }
}
