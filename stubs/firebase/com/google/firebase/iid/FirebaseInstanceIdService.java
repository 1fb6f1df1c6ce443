// Stand-in for Firebase Cloud Messaging's token service: the service that the app extends, called
// with onTokenRefresh when a new token is handed out.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
