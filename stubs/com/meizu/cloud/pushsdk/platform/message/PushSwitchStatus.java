package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu (Flyme) push SDK's PushSwitchStatus (never delivered here).
 */
public class PushSwitchStatus {
}
