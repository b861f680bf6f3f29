// Stand-in for PririraConstants of the call-launcher SDK (com.pririra.launcher, not served).
// The stand-in LauncherLinker talks to no server; the address only points at this device.
package com.pririra.launcher;

public final class PririraConstants {
    public static final String PRIRIRA_PRODUCTION_SERVER = "http://127.0.0.1";

    private PririraConstants() {
    }
}
