/*
 * Drives the ShoppingCart from getInstance through push, pop and clearAll, and counts the
 * MovementInfo events it posts to the default EventBus. setUp empties the cart before registering
 * this test as subscriber, so each test starts with an empty cart and a zero count. tearDown
 * unregisters it so the default bus stops delivering to a finished test.
 */
package cc.the6.fitness.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.MovementInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: the cart utility (no caller in the app): kept by id, each change announced on the EventBus. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {
    private final ShoppingCart mCart = ShoppingCart.getInstance();
    private int mEvents;

    @Subscribe
    public void onEvent(MovementInfo info) {
        mEvents++;
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // The cart is cleared before registering, so any event clearAll posts here is not counted
        // in mEvents.
        mCart.clearAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static JSONObject movement(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name);
    }

    @Test
    public void pushPopAndClearKeepTheCartByIdAndAnnounceEachChange() throws Exception {
        assertTrue(mCart.push(movement("1", "俯卧撑")));
        assertTrue(mCart.push(movement("3", "深蹲")));
        assertEquals(2, mCart.getTotalCount());
        assertTrue(mCart.pop(movement("1", "俯卧撑")));
        assertEquals("深蹲", mCart.getShoppingList().get(0).optString("name"));
        mCart.clearAll();
        assertEquals(0, mCart.getTotalCount());
        // Four events in all: two pushes, one pop and one clearAll.
        assertEquals(4, mEvents);
    }

    @Test
    public void sameIdTwiceOrAbsentIdChangesNothing() throws Exception {
        mCart.push(movement("1", "俯卧撑"));
        // Same id "1" under another name: the count stays 1, the first name remains, and no event
        // is posted.
        mCart.push(movement("1", "别的名字"));
        assertFalse(mCart.pop(movement("9", "不在车里")));
        assertEquals(1, mCart.getTotalCount());
        assertEquals("俯卧撑", mCart.getShoppingList().get(0).optString("name"));
        // Only the first push posted; the duplicate push and the pop of absent id "9" each
        // returned without an event.
        assertEquals(1, mEvents);
    }
}
