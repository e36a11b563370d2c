package cc.the6.fitness;

import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement server, a clean start, waiting for its answers, a trainer. */
public final class TestEnv {
    private static int sCount;

    private TestEnv() {
    }

    /** Starts the server once, and forgets the signed-in trainer, the push id and the screens' shared map. */
    public static void reset() throws Exception {
        StubServer.start();
        Field user = ConfigManager.class.getDeclaredField("mUser");
        user.setAccessible(true);
        user.set(null, null);
        ECPApplication.mHashMap.clear();
        ConfigManager.mClientid = null;
    }

    /** Runs the main looper while answers come in, until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for the given time, for answers that should not change anything. */
    public static void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A mobile number that no test has used in this run. */
    public static String newMobile() {
        return "13" + String.format("%09d", (System.currentTimeMillis() * 100 + sCount++) % 1000000000L);
    }

    /** The last code that the server sent by text message to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        InputStream in = new URL("http://localhost:8090/_test/sms?mobile=" + mobile).openStream();
        try {
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next().trim() : "";
        } finally {
            in.close();
        }
    }

    /** Signs up a new trainer through UserManager, as RegActivity does, and keeps them signed in. */
    public static User signUp(String mobile, String pwd) throws Exception {
        final Object[] result = new Object[1];
        UserManager.instance().getAuthCode(1, mobile, listener(result));
        waitFor(done(result));
        result[0] = null;
        UserManager.instance().register(mobile, smsCode(mobile), pwd, listener(result));
        waitFor(done(result));
        if (!(result[0] instanceof User)) {
            throw new AssertionError("sign-up failed: " + result[0]);
        }
        ConfigManager.setUser((User) result[0], true);
        return (User) result[0];
    }

    private static Callable<Boolean> done(final Object[] result) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        };
    }

    private static <T> ContentListener<T> listener(final Object[] result) {
        return new ContentListener<T>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(T t) {
                result[0] = t == null ? "" : t;
            }

            @Override
            public void onError(String msg) {
                result[0] = "error: " + msg;
            }
        };
    }
}
