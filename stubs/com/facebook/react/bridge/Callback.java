// Stand-in for React Native's Callback: the caller playing JS decides where the results go.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
