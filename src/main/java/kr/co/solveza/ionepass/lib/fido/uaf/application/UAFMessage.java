/*
 * Gson-mapped pair of a UAF protocol message string and free-form additional data, converted
 * through the shared GJson.gson instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

public class UAFMessage {

    public static UAFMessage fromJSON(String jsonString) {
        return GJson.gson.fromJson(jsonString, UAFMessage.class);
    }

    /**
     * Typed Object, so reading it back from JSON yields Gson's generic types rather than the class
     * that was stored.
     */
    public Object additionalData;
    public String uafProtocolMessage;

    public UAFMessage() {
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    public void setAdditionalData(Object obj) {
        additionalData = obj;
    }

    public void setUafProtocolMessage(String uafProtocolMessage) {
        this.uafProtocolMessage = uafProtocolMessage;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

}
