/*
 * A service with no behaviour of its own: onBind returns null, so a client that binds gets no
 * interface, and no other lifecycle method is overridden.
 */
package cc.the6.fitness;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's core service, which the app hands to PushManager.initialize. The
 * push SDK is not rebuilt, so this service does nothing and binds nothing.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
