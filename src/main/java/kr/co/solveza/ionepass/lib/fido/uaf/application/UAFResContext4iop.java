/*
 * Response context with device identifiers, a package name and a user name, mapped to and from
 * JSON through GJson.gson; malformed input becomes a checked Exception carrying a fixed message.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFResContext4iop {

    public static UAFResContext4iop fromJSON(String jsonString) {
        try {
            // A null or empty string yields null from Gson rather than an exception, so the result
            // needs a null check.
            return GJson.gson.fromJson(jsonString, UAFResContext4iop.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String deviceId;
    public String deviceType;
    public String pkgName;
    public String userName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Unlike the other context classes here, this always returns false whatever the fields hold,
     * so a caller that skips empty contexts treats this one as filled every time.
     */
    public boolean isEmpty() {
        return false;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
