package org.welvolia.skottie;

/**
 * Stand-in for the Skottie runner: the native Skia renderer is not built here, so an animation draws
 * nothing; it keeps its view, file, scale type and playing state.
 */
public class SkottieRunner {

    public static class SkottieAnimationImpl implements SkottieAnimation {

        public SkottieView view;
        public String path;
        public int scaleType;
        public boolean playing;

        public SkottieAnimationImpl(SkottieView view, String path) {
            this.view = view;
            this.path = path;
        }

        public void SetScaleType(int scaleType) {
            this.scaleType = scaleType;
        }

        @Override
        public void start() {
            playing = true;
        }

        @Override
        public void stop() {
            playing = false;
        }

        @Override
        public void clean() {
            playing = false;
            view = null;
        }
    }
}
