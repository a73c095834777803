/*
 * Push provider whose type is fixed at construction and decides both getType and the preference
 * key it stores IDs under; setRegistrationId stores an ID, then reports it to Leanplum, and
 * updateRegistrationId feeds it getRegistrationId's fixed single-space value.
 */
package com.leanplum;

import com.leanplum.internal.Log;

public class RenririoFakeFcmProvider extends LeanplumCloudMessagingProvider {

    private PushProviderType type;

    public RenririoFakeFcmProvider(PushProviderType type) {
        this.type = type;
    }

    @Override
    public PushProviderType getType() {
        return type;
    }

    @Override
    protected String getSharedPrefsPropertyName() {
        // FCM maps to "registration_id"; any other type, HMS included, maps to
        // "hms_registration_id".
        return type == PushProviderType.FCM
                ? "registration_id"
                : "hms_registration_id";
    }

    @Override
    public String getRegistrationId() {
        return " ";
    }

    @Override
    public void setRegistrationId(String registrationId) {
        Log.i("[RenririoFakeFcmProvider]/setRegistrationId: " + registrationId);
        Log.d("Registering for fake_%s push notifications with ID %s", getType(), registrationId);
        // The ID is stored locally before Leanplum receives it, first as this type's registration,
        // then as a received token.
        storeRegistrationId(registrationId);
        Log.d("Sending registration ID to backend.");
        Leanplum.setRegistrationId(getType(), registrationId);
        Leanplum.onTokenReceived(registrationId);
    }

    @Override
    public void unregister() {
        Log.i("[RenririoFakeFcmProvider]/unregister");
    }

    @Override
    public void updateRegistrationId() {
        Log.i("[RenririoFakeFcmProvider]/updateRegistrationId");
        // Always re-registers with the single-space string, running the full store-and-report
        // path.
        setRegistrationId(getRegistrationId());
    }

}
