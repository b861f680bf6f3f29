package com.obtevia.mcapp.Api;

/**
 * Answer of an AccountApi call, given on the main thread; data is the call's response model.
 */
public interface ApiCallback {
    void callback(Object data);
}
