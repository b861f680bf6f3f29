/*
 * Carries the outcome of a relying-party step: a result code, a text and a server status code.
 * SUCCESS is 161 and the listed errors run from 224 to 233. RPClientHelper may also store FIDO
 * client codes here.
 */
package kr.co.solveza.ionepass.lib.core.fido.message;

public class RPResult {

    public final static int SUCCESS = 161;
    public final static int FAIL = 162;

    public final static int ERROR_CHECK_STEP_API = 224;
    public final static int ERROR_INVAILD_PARAMETER = 225;
    public final static int ERROR_HTTP_EXCEPTION = 226;
    public final static int ERROR_NOT_MATCH_FIDO_CLIENT = 227;
    public final static int ERROR_AUTHENTICATION_FAIL_SERVER = 228;
    public final static int ERROR_DO_NOT_UAF_TYPE = 229;
    public final static int ERROR_UNKONW = 233;


    public String mDescription = null;
    public int mResultCode = SUCCESS;
    public int mServerErrorCode = 0;

    /**
     * The third argument is the server status code, not a key name; 0 means no server status
     * applies.
     */
    public RPResult(int code, String description, int errServerCodeKey) {
        mResultCode = code;
        mDescription = description;
        mServerErrorCode = errServerCodeKey;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getErrorCode() {
        return mResultCode;
    }

    public int getServerErrorCode() {
        return mServerErrorCode;
    }
}
