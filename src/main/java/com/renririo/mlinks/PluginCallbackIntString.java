package com.renririo.mlinks;

/**
 * Implemented on the Unity side. MLinksPlugin calls it with the data source (link or push) and the
 * new value.
 */
public interface PluginCallbackIntString {
    void Call(int type, String data);
}
