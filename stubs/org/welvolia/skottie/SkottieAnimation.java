package org.welvolia.skottie;

/**
 * Stand-in for the Skottie runner's animation handle.
 */
public interface SkottieAnimation {

    void start();

    void stop();

    void clean();
}
