package common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A push message one device asks the push receiver server to send.
 */
@Getter
@Setter
public class SendMessageInfo implements Serializable {
	private String cuid = "";
	private String appId = "";
	private String message = "";
	private String sound = "";
	private String sendDate = "";
	private String type = "";
	private String sender = "";
	private String ext = "";
	private String priority = "";
	private String isPublicPush = "";
	private String serviceCode = "";
	private String useBadgeNo = "";
	private String psid = "";
	private String receivertServerUrl = "";
	private String upnsServerUrl = "";
	private String upnsRestartInterval = "";
}
