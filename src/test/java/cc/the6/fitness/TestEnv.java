/*
 * Gives the tests shared static helpers, all built around the Robolectric main looper. reset
 * clears the app's static state. waitFor and settle alternate real sleeps, which let the server's
 * answers arrive on other threads, with idling the looper, which runs the callbacks posted to the
 * main thread. signUp and loadConfig call the managers and block on an Answer. The server's /_test
 * endpoints read back sent codes and push bindings.
 */
package cc.the6.fitness;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement server, a clean start, waiting for its answers, a trainer. */
public final class TestEnv {
    /**
     * Added to the time in newMobile, so two calls in the same millisecond still differ.
     */
    private static int sCount;

    private TestEnv() {
    }

    /** Starts the server once, and forgets the signed-in trainer, the push id and the screens' shared map. */
    public static void reset() throws Exception {
        StubServer.start();
        // mUser is private and static, so it is cleared by reflection with a null target.
        Field user = ConfigManager.class.getDeclaredField("mUser");
        user.setAccessible(true);
        user.set(null, null);
        ECPApplication.mHashMap.clear();
        ConfigManager.mClientid = null;
    }

    /** Runs the main looper while answers come in, until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // The condition is checked right after each idle, so a callback run in that step is
            // seen before the next sleep.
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
        // Time is stepped in 50 ms slices, rounded up. settle(120) runs three slices, and
        // settle(0) runs none.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A mobile number that no test has used in this run. */
    public static String newMobile() {
        // For example, time 1700000000000 with counter 5 gives 170000000000005, then 000000005
        // after the modulo, so the number is 13000000005, always eleven digits.
        return "13" + String.format("%09d", (System.currentTimeMillis() * 100 + sCount++) % 1000000000L);
    }

    /** The last code that the server sent by text message to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        return read("http://localhost:8090/_test/sms?mobile=" + mobile);
    }

    /** The server's test hook answers that uid ("" for none) for the push client id. */
    public static Callable<Boolean> pushBound(final String device, final String uid) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The uid is compared with the trimmed response body.
                return uid.equals(read("http://localhost:8090/_test/push?device_id=" + device));
            }
        };
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The delimiter "\A" matches only the start of input, so the whole body is one token.
            // An empty body gives "".
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next().trim() : "";
        } finally {
            in.close();
        }
    }

    /** Signs up a new trainer through UserManager, as RegActivity does, and keeps them signed in. */
    public static User signUp(String mobile, String pwd) throws Exception {
        Answer<String> code = new Answer<String>();
        UserManager.instance().getAuthCode(1, mobile, code);
        // The code request must finish first, so the server has stored the code before smsCode
        // reads it.
        code.await();
        Answer<User> answer = new Answer<User>();
        UserManager.instance().register(mobile, smsCode(mobile), pwd, answer);
        User user = answer.await();
        // This sets the signed-in trainer that reset later clears through mUser.
        ConfigManager.setUser(user, true);
        return user;
    }

    /** Fills the config caches (tags, stages, comments, body measures, hot keywords) through init, as StartActivity does. */
    public static void loadConfig() throws Exception {
        Answer<JSONObject> config = new Answer<JSONObject>();
        NormalManager.instance().init(config);
        // This blocks until init answers, and fails on an error.
        config.await();
    }

    /** Waits for a condition and fails when it does not come. */
    public static void await(Callable<Boolean> condition) throws Exception {
        if (!waitFor(condition)) {
            throw new AssertionError("timed out");
        }
    }

    /** A manager's answer; await() fails on an error. */
    public static class Answer<T> extends ContentListener<T> {
        /**
         * These are written by the manager's callbacks on the main looper, which await idles on
         * the same thread, so no locking is needed.
         */
        private boolean mDone;
        private T mResult;
        private String mError;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(T result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onError(String msg) {
            mError = msg;
            mDone = true;
        }

        public T await() throws Exception {
            TestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mDone;
                }
            });
            if (mError != null) {
                throw new AssertionError("error: " + mError);
            }
            // A successful answer may still carry a null result, which is returned as is.
            return mResult;
        }
    }
}
