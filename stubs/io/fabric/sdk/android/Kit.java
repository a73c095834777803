// Stand-in for Fabric (Fabric is shut down and its library is not served): a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
