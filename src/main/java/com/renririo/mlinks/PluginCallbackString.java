package com.renririo.mlinks;

/**
 * Implemented on the Unity side to receive a single string value, such as the user agent.
 */
public interface PluginCallbackString {
    void Call(String value);
}
