// Stand-in for Connect SDK's ServiceCommandError: why a command to a TV failed.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
