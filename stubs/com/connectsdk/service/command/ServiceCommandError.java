// Stand-in for Connect SDK's ServiceCommandError: why a command to a TV failed.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
