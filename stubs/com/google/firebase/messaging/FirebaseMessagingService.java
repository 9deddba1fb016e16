// Stand-in for the Firebase SDK's FirebaseMessagingService (stubs/): Google Play services and the FCM
// server can't run here, so the host (a test) calls onNewToken and onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
