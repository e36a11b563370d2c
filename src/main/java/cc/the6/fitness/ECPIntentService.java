/*
 * Receives push SDK callbacks: records the client id and binds it on the server, and turns each
 * data message into a system notification. The payload bytes are parsed as a JSON object whose n
 * and c fields give the title and text, with fixed fallbacks, and PublicFunction.getIntent picks
 * what opens on tap. A notification is posted only when that call returns an intent. Notification
 * ids rotate through a counter kept in shared preferences, so each new message replaces the one
 * posted twenty messages earlier if that one is still shown.
 */
package cc.the6.fitness;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.PublicFunction;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ECPIntentService extends GTIntentService {

    public ECPIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            JSONObject jo = null;
            try {
                jo = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If the payload is not a JSON object, jo stays null and showNotification returns
            // without posting anything.
            showNotification(jo);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Stored before binding so that ConfigManager.setUser(user, true) can bind the same id
        // again at logout.
        ConfigManager.mClientid = clientid;
        NormalManager.instance().bindGetuiClientID(clientid,
                new ContentListener<String>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    private void showNotification(JSONObject jo) {

        if (jo != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(
                    getApplicationContext());
            // Android 8+ drops a notification that names no channel of the app's own
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        "push", "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("push");
            }

            // optString gives an empty string for a missing key, which the fallback below then
            // replaces.
            String title = jo.optString("n");

            if (StringUtil.isEmpty(title)) {
                title = "撩城在等你";
            }

            String desc = jo.optString("c");
            if (StringUtil.isEmpty(desc)) {
                desc = "你有一条未读通知,点击查看";
            }

            Intent intentGoto = PublicFunction.getIntent(this, jo);
            // With a null intent nothing is posted, although the channel has already been created.
            if (intentGoto != null) {
                PendingIntent contentIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intentGoto, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.push).setAutoCancel(true)
                        .setContentTitle(title).setContentText(desc);

                Notification notification = builder.getNotification();
                // Only the sound uses the system default; the LED colour and the 500 ms on, 500 ms
                // off blink are set by hand below.
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.ledARGB = getResources().getColor(
                        R.color.main_red);
                notification.ledOnMS = 500;
                notification.ledOffMS = 500;
                // notification ids cycle through 0..19
                int msgID = StorageUtil.getIntDataFromSharedPreferences(
                        getApplicationContext(), "liaocPush", "msgID");
                // Posting under an id that is already shown replaces that notification.
                notificationManager.notify(msgID, notification);
                // Example: a stored 19 posts with id 19 and saves 0, so the next message uses id
                // 0.
                if (++msgID >= 20) {
                    msgID = 0;
                }
                StorageUtil.saveIntDataBySharedPreferences(
                        getApplicationContext(), "liaocPush", "msgID", msgID);

            }
        }
    }
}
