package common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Device / user registration sent to the push receiver server.
 */
@Getter
@Setter
public class PushRegistInfo implements Serializable {
	private String cuid = "";
	private String cname = "";
	private String appId = "";
	private String deviceId = "";
	private String phoneNum = "";
	private String pnsid = "";
	private String psid = "";
	private String oldPsid = "";
	private String receivertServerUrl = "";
	private String upnsServerUrl = "";
	private String upnsRestartInterval = "";
	private String serverPolicy = "";
	private String version = "";
}
