package common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The push configuration read from the asset XML (passed to the UPNS service as extra
 * push_config_info). Every string has a non-null default: callers compare without null checks.
 */
@Getter
@Setter
public class PushConfig implements Serializable {
	private String pushType = "";
	private String propertyPushType = "";
	private String securityIndexes = "";
	private String pushPage = "";
	private String receiverServerUrl = "";
	private String upnsServerUrl = "";
	private String logServerUrl = "";
	private String timeout = "";
	private String deviceType = "mobile";
	private String version = "4.0";
	private String customerCode = "";
	private String serverPolicy = "user";
	private String gcmSenderId = "";
	private String upnsServiceType = "inapp";
	private String agentApkName = "";
	private String agentPackageName = "";
	private String upnsClassPath = "";
	private String upnsRestartInterval = "60";
	private String receiveConfirmType = "auto";
	private boolean usePermission = false;
	private boolean allowGuest = true;
	@Getter(lombok.AccessLevel.NONE)
	@Setter(lombok.AccessLevel.NONE)
	private boolean isSecurityIndexes = false;
	@Getter(lombok.AccessLevel.NONE)
	private boolean fileLog = false;
	@Getter(lombok.AccessLevel.NONE)
	private boolean dataEnc = false;

	public boolean getAllowGuest() {
		return allowGuest;
	}

	public boolean getIsFileLog() {
		return fileLog;
	}

	public boolean getIsDataEnc() {
		return dataEnc;
	}

	public void setIsSecurityIndexes(boolean isSecurityIndexes) {
		this.isSecurityIndexes = isSecurityIndexes;
	}
}
