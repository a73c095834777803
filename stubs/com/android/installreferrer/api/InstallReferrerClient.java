// Stand-in for the Play Install Referrer library (it asks the Play Store app, which these machines
// lack). The static fields play the Play Store: the referrer it recorded for this install, how it
// answers a connection, and how many connections it drops before answering.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    /** The Play Store side, set by a test or run. */
    public static volatile String storeReferrer;
    public static volatile int storeResponse = InstallReferrerResponse.OK;
    public static volatile int connectionsToDrop;
    /** Counts startConnection calls. */
    public static volatile int connectionAttempts;

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connectionAttempts++;
        if (connectionsToDrop > 0) {
            connectionsToDrop--;
            listener.onInstallReferrerServiceDisconnected();
            return;
        }
        connected = storeResponse == InstallReferrerResponse.OK;
        listener.onInstallReferrerSetupFinished(storeResponse);
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected)
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        return new ReferrerDetails(storeReferrer);
    }
}
