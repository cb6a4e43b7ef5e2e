package com.applovin.sdk;

/**
 * Stand-in for AppLovin's utilities (the host app brings the real SDK): the size of an ad.
 */
public class AppLovinSdkUtils {

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
