package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for the Xiaomi MiPush SDK's command result.
 */
public class MiPushCommandMessage {

    private final String mCommand;
    private final List<String> mCommandArguments;

    /**
     * Unlike the SDK's command message, this one carries no result code.
     */
    public MiPushCommandMessage(String command, List<String> commandArguments) {
        mCommand = command;
        mCommandArguments = commandArguments;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }
}
