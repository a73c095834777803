// Stand-in for Leanplum's push provider kinds (Leanplum's SDK is not served in a version with this API).
package com.leanplum;

public enum PushProviderType {
    FCM,
    HMS
}
