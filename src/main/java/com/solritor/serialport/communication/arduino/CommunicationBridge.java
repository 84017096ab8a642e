package com.solritor.serialport.communication.arduino;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Serial bridge service that MainActivity starts and binds on each resume. SERVICE_CONNECTED is
 * true from the service's creation until it is destroyed.
 */
public class CommunicationBridge extends Service {
    public static boolean SERVICE_CONNECTED = false;

    private final IBinder mBinder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        SERVICE_CONNECTED = true;
    }

    @Override
    public IBinder onBind(Intent iIntent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        SERVICE_CONNECTED = false;
        super.onDestroy();
    }
}
