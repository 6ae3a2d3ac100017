// Stand-in for the zxing scanner view (com.mylhyl:zxingscanner, not served): the members the app calls.
package com.mylhyl.zxing.scanner;

/** How the scanner view looks: the viewfinder frame, its corners, the laser line and the tip. */
public final class ScannerOptions {

    int laserLineHeight = 2;
    int laserLineColor = 0xFF00FF00;
    String tipText = "";
    boolean scanFullScreen;
    boolean viewfinderHide;
    double cameraZoomRatio;
    int frameWidth = 200;
    int frameHeight = 200;
    int frameCornerLength = 15;
    int frameTopMargin;
    int frameCornerWidth = 2;
    int frameCornerColor = 0xFF00FF00;
    boolean frameCornerInside;
    boolean frameCornerHide;
    float frameStrokeWidth = 1f;
    int frameStrokeColor = 0xFFFFFFFF;
    int frameOutsideColor = 0x60000000;

    private ScannerOptions() {
    }

    public static final class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setLaserLineHeight(int dp) {
            options.laserLineHeight = dp;
            return this;
        }

        public Builder setLaserLineColor(int color) {
            options.laserLineColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setScanFullScreen(boolean fullScreen) {
            options.scanFullScreen = fullScreen;
            return this;
        }

        public Builder setViewfinderHide(boolean hide) {
            options.viewfinderHide = hide;
            return this;
        }

        public Builder setCameraZoomRatio(double ratio) {
            options.cameraZoomRatio = ratio;
            return this;
        }

        /** In dp. */
        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        public Builder setFrameCornerLength(int dp) {
            options.frameCornerLength = dp;
            return this;
        }

        public Builder setFrameTopMargin(int dp) {
            options.frameTopMargin = dp;
            return this;
        }

        public Builder setFrameCornerWidth(int dp) {
            options.frameCornerWidth = dp;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setFrameCornerInside(boolean inside) {
            options.frameCornerInside = inside;
            return this;
        }

        public Builder setFrameCornerHide(boolean hide) {
            options.frameCornerHide = hide;
            return this;
        }

        public Builder setFrameStrokeWidth(float dp) {
            options.frameStrokeWidth = dp;
            return this;
        }

        public Builder setFrameStrokeColor(int color) {
            options.frameStrokeColor = color;
            return this;
        }

        public Builder setFrameOutsideColor(int color) {
            options.frameOutsideColor = color;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
