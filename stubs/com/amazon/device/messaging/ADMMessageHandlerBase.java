// Stand-in for Amazon Device Messaging (its library is not served and needs an Amazon device):
// the app's ADM service. Each intent it is started with is handed to the callback the app
// overrides, then the service stops itself.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ADMMessageHandlerBase extends Service {
    private final String name;

    protected ADMMessageHandlerBase(String name) {
        this.name = name;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
                if (intent.hasExtra(ADM.EXTRA_REGISTRATION_ID)) {
                    onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
                } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
                    onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
                } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
                    onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
                }
            } else if (intent != null && ADM.ACTION_RECEIVE.equals(intent.getAction())) {
                onMessage(intent);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
