/*
 * Drives ECPIntentService directly with push events and checks what it does. A client id must end
 * up bound on the server to the signed-in trainer. A JSON payload with a title in n, a text in c,
 * and a target in type and id (or in url) must become a notification whose intent opens
 * UrlActivity at the matching page. Bad payloads must show nothing, and notification slots must
 * repeat after twenty. The service and the shadow notification manager are made fresh for each
 * test after TestEnv.reset.
 */
package cc.the6.fitness;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import cc.the6.fitness.module.User;
import cc.the6.fitness.ui.UrlActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: push messages (client id binding, payload → notification → the screen it names). */
@RunWith(RobolectricTestRunner.class)
public class ECPIntentServiceTest {
    private ECPIntentService mService;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the service is made, so no trainer, client id or shared map is
        // left over from an earlier test.
        TestEnv.reset();
        mService = Robolectric.setupService(ECPIntentService.class);
        mNotifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bindsClientIdToTheSignedInTrainer() throws Exception {
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // nanoTime makes the id new on each run, so an earlier binding on the server cannot
        // satisfy the check.
        String clientId = "cid" + System.nanoTime();
        mService.onReceiveClientId(mService, clientId);
        // The binding travels through a server request, so the check polls the server's test hook
        // until the trainer's id shows up.
        assertTrue(TestEnv.waitFor(TestEnv.pushBound(clientId, user.getId())));
    }

    @Test
    public void payloadShowsNotificationThatOpensItsScreen() throws Exception {
        push("{\"n\":\"新文章\",\"c\":\"训练后的拉伸\",\"type\":\"article\",\"id\":\"2\"}");
        assertEquals(1, mNotifications.size());
        Notification n = mNotifications.getNotification(0);
        assertEquals("新文章", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("训练后的拉伸", n.extras.getString(Notification.EXTRA_TEXT));

        // Android 12+ refuses a PendingIntent that says neither immutable nor mutable
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Android 8+ shows no notification without a channel that the app has made
        assertNotNull(n.getChannelId());
        assertNotNull(notificationManager().getNotificationChannel(n.getChannelId()));
        // Sending fires the notification's intent, and Robolectric records the started activity on
        // the application.
        n.contentIntent.send();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), next.getComponent().getClassName());
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, next).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.web_view);
        // The page load is polled for up to 10 s, since the URL is loaded only after the activity
        // is set up. The article id 2 appears at the end of the path.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "http://localhost:8090/liaocheng/article/2".equals(shadowOf(web).getLastLoadedUrl());
            }
        }));
    }

    @Test
    public void malformedPayloadOrNoTargetShowsNothing() throws Exception {
        // In order: truncated JSON, a payload with neither type nor url, and one with an unknown
        // type.
        push("{\"n\":\"新文章\"");
        push("{\"n\":\"新文章\",\"c\":\"没有目标\"}");
        push("{\"n\":\"新文章\",\"type\":\"unknown\",\"id\":\"2\"}");
        // None of them notifies. push lets exceptions through, so the test also fails if the
        // service throws on any of them.
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void notificationIdsGoRoundTwenty() throws Exception {
        for (int i = 1; i <= 21; i++) {
            // Each payload has only a url target and a numbered title.
            push("{\"n\":\"消息" + i + "\",\"url\":\"http://localhost:8090/page/about\"}");
        }
        // 21 pushes leave 20 notifications, and the 21st stands in slot 0 where the first one was,
        // so slots repeat after twenty.
        assertEquals(20, mNotifications.size());
        assertEquals("消息21", mNotifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("消息20", mNotifications.getNotification(19).extras.getString(Notification.EXTRA_TITLE));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String payload) throws Exception {
        GTTransmitMessage msg = new GTTransmitMessage();
        // The payload goes in as UTF-8 bytes, as a real push message carries it.
        msg.setPayload(payload.getBytes("UTF-8"));
        mService.onReceiveMessageData(mService, msg);
    }
}
