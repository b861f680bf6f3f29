// Stand-in for LauncherListener of the call-launcher SDK (com.pririra.launcher, not served).
package com.pririra.launcher;

public interface LauncherListener {
    void recvLauncherResult(int code, String message);
}
