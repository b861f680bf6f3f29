/*
 * Holds one row of configtbl in memory: a byte-array token, a short index and a second byte-array
 * token. The setters store the array references as given, so the caller and the object share the
 * same arrays. toString prints each array's byte values through Arrays.toString.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import java.util.Arrays;

public class ASMConfig {

    /**
     * Set and get pass the same array reference with no copy, so later changes to it by the caller
     * show through this object.
     */
    public byte[] asmToken;
    public short authIndex;
    public byte[] uvToken;

    public byte[] getAsmToken() {
        return asmToken;
    }

    public short getAuthIndex() { return authIndex; }

    public byte[] getUvToken() {
        return uvToken;
    }

    public void setAsmToken(byte[] asmToken) {
        this.asmToken = asmToken;
    }

    public void setAuthIndex(short authIndex) {
        this.authIndex = authIndex;
    }

    public void setUvToken(byte[] uvToken) {
        this.uvToken = uvToken;
    }

    @Override
    public String toString() {
        return "ASMConfig [asmToken=" + Arrays.toString(asmToken)
                + ", authIndex=" + authIndex
                + ", uvToken=" + Arrays.toString(uvToken) + "]";
    }

}
