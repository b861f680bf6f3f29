/*
 * Wraps one request to an ASM: its kind, the ASM version, the authenticator index,
 * request-specific arguments and extensions. Both toJSON and fromJSON use the gson instance
 * inherited from ASMObject, and fromJSON copies each of the five fields from a freshly parsed
 * instance into this one.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message;

import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMObject;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Extension;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;

public class ASMRequest extends ASMObject {
    public Request requestType;        //Type of request i.e. Register, Authenticate, etc.
    public Version asmVersion;        //Supported ASM version
    /**
     * Boxed Short, so a request without an index stays null after parsing instead of becoming 0.
     */
    public Short authenticatorIndex;    //Index for the authenticator to be used
    /**
     * Typed as Object, so toJSON writes the runtime type's fields, but after fromJSON a JSON
     * object here comes back as Gson's generic map rather than AuthenticateIn or DeregisterIn.
     */
    public Object args;                //Arguments for the request
    public Extension[] exts;

    /**
     * Constructor
     **/
    public ASMRequest(String in) {
        super(in);
    }

    /**
     * Getter
     **/
    public Request getRequestType() {
        return requestType;
    }

    public Version getAsmVersion() {
        return asmVersion;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Object getArgs() {
        return args;
    }

    public Extension[] getExts() {
        return exts;
    }

    /**
     * Setter
     **/
    public void setRequestType(Request requestType) {
        this.requestType = requestType;
    }

    public void setAsmVersion(Version asmVersion) {
        this.asmVersion = asmVersion;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * Method
     **/
    @Override
    public String toJSON() {
        return gson.toJson(this);
    }

    @Override
    public void fromJSON(String in) {
        // ASMRequest has no no-argument constructor, so Gson creates this temporary without
        // running the String constructor.
        ASMRequest aio = gson.fromJson(in, ASMRequest.class);
        this.requestType = aio.getRequestType();
        this.asmVersion = aio.getAsmVersion();
        this.authenticatorIndex = aio.getAuthenticatorIndex();
        this.args = aio.getArgs();
        this.exts = aio.getExts();
    }
}
