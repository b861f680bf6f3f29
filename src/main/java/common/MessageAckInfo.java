package common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Receipt / read acknowledgement of one message; status "1" asks for an MQTT PUBACK of
 * msgUniqueKey instead of a server request.
 */
@Getter
@Setter
public class MessageAckInfo implements Serializable {
	private String pnsid = "";
	private String status = "";
	private String msgUniqueKey = "";
	private String psid = "";
	private String appId = "";
	private String cuid = "";
}
