// Stand-in for Leanplum's base class of push providers (Leanplum's SDK is not served in a version
// with this API): a provider stores its registration id in the shared preferences of Leanplum's
// context under the property name the provider gives.
package com.leanplum;

import android.content.Context;

public abstract class LeanplumCloudMessagingProvider {
    public static final String PREFERENCES_NAME = "leanplum_push";

    public abstract PushProviderType getType();

    protected abstract String getSharedPrefsPropertyName();

    public abstract String getRegistrationId();

    public abstract void setRegistrationId(String registrationId);

    public abstract void unregister();

    public abstract void updateRegistrationId();

    protected void storeRegistrationId(String registrationId) {
        Context context = Leanplum.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(getSharedPrefsPropertyName(), registrationId)
                .apply();
    }
}
