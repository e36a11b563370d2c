/*
 * Tests the settings screen opened from the mine tab: signing out, the image cache size and its
 * clearing, the version text, and the about link from the init config. Push binding is checked by
 * handing ECPIntentService a client id and polling with TestEnv.waitFor until the server shows the
 * binding, both before and after sign-out. openSetting builds MainActivity through
 * MineFragmentTest and turns the intent it starts into the screen, so each call gives a new
 * SettingActivity.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPIntentService;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.User;

import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void signOutForgetsTheTrainerAndUnbindsPush() throws Exception {
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // A per-user client id, so the binding checked belongs to this user only.
        String device = "cid" + user.getId();
        // Reporting a client id through the service is what binds this device to the signed-in
        // user.
        Robolectric.setupService(ECPIntentService.class).onReceiveClientId(RuntimeEnvironment.getApplication(), device);
        assertTrue(TestEnv.waitFor(TestEnv.pushBound(device, user.getId())));
        SettingActivity setting = openSetting();

        setting.findViewById(R.id.logout).performClick();

        assertNull(ConfigManager.getUser());
        // Sign-out drops the user but keeps the mobile as the remembered account.
        assertEquals(user.getMobile(), ConfigManager.getAccount(RuntimeEnvironment.getApplication()));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // After sign-out the device's binding holds an empty user id.
        assertTrue(TestEnv.waitFor(TestEnv.pushBound(device, "")));
    }

    @Test
    public void showsCacheSizeAndVersionAndClearsTheCache() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // Loads one picture from the test server so the image cache is not empty; the wait below
        // polls until the reported size is no longer 0Byte.
        ImageLoader.instance().displayImage(new ImageView(RuntimeEnvironment.getApplication()), "http://localhost:8090/img/cache.png");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0Byte".equals(ImageLoader.instance().getCacheSize(RuntimeEnvironment.getApplication()));
            }
        }));
        final SettingActivity setting = openSetting();
        // The screen shows the same size the loader reports for the screen's context.
        assertEquals(ImageLoader.instance().getCacheSize(setting), text(setting, R.id.size));
        assertEquals("v1.0.0", text(setting, R.id.verInfo));

        setting.findViewById(R.id.cache_layout).performClick();
        // Clearing may finish after the click, so the size text is polled until it reads 0Byte; a
        // newly opened screen then reads the same.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0Byte".equals(text(setting, R.id.size));
            }
        }));
        assertEquals("0Byte", text(openSetting(), R.id.size));
    }

    @Test
    public void aboutOpensThePageNamedByInit() throws Exception {
        // The about URL comes from the init config, so that config is loaded first.
        TestEnv.loadConfig();
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        SettingActivity setting = openSetting();

        setting.findViewById(R.id.about_layout).performClick();

        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8090/page/about", page.getStringExtra("url"));
    }

    /** SettingActivity as the mine tab's "设置" opens it. */
    private static SettingActivity openSetting() {
        MainActivity main = MineFragmentTest.openMine().get();
        MineFragmentTest.mine(main).findViewById(R.id.setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
