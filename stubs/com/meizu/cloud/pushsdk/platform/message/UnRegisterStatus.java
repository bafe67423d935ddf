package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu (Flyme) push SDK's UnRegisterStatus (never delivered here).
 */
public class UnRegisterStatus {
}
