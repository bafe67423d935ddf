package com.tencent.trtc;

/**
 * Stand-in for the Tencent LiteAV SDK's device manager (com.tencent.liteav.device in the SDK): no
 * camera; keeps the torch and camera choice in public fields.
 */
public class TXDeviceManager {

    public boolean torch;
    public boolean frontCamera = true;

    public void enableCameraTorch(boolean enable) {
        torch = enable;
    }

    public void switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }
}
