/*
 * Holds the tracker's settings and device facts in one process-wide instance created on the first
 * getInstance call. The constructor reads the device model and OS version. Then initialize loads
 * the app's manifest metadata and version code, looks up the advertising ID and copies it to dk,
 * and records screen size and network type. Each step catches and reports its own failures through
 * TrackerCommonHelper.dispatchError so later steps still run. The other fields start empty or at
 * defaults and change only through the setters, and the getters return the fields as stored.
 */
package app.tracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.ads.AdvertisingIdHelper;
import app.session.SessionDto;

/**
 * SDK의 동작을 설정하기 위한 클래스로서 Singleton Pattern을 활용하였다.
 */
public class TrackerManagerHelper {

	// 싱글톤
	private volatile static TrackerManagerHelper managerHelper;

	// Context
	private Context context = null;

	/**
	 * Set only through the varargs setProjectNumbers and returned as that same array.
	 */
	private String[] projectNumbers = null;
	private String activityName = null;
	/**
	 * Starts true and changes only through setShouldDispatchExecution.
	 */
	private boolean shouldDispatchExecution = true;
	private String registrationID = null;

	private String mNo = null;                   				// 사용자 멤버 식별자
	private String dNo = null;													// 디바이스 식별자
	private String advertisingId = null;        						// 광고식별자
	
	/**
	 * Copied from advertisingId in initialize, so it is null whenever the advertising ID lookup
	 * fails.
	 */
	private String dk = null;													// 디바이스 키
	/**
	 * Read from the MTRACKER_SDK_KEY metadata entry, null when absent; it is set before the later
	 * initialize steps, so their error reports carry it.
	 */
	private String ak = null;													// 어플리케이션 키
	private String ct = null;
	private String lan = null;													// 언어
	private String model = null;												// 디바이스 모델 명
	private String telecom = null;											// 통신사 이름
	/**
	 * Stays null when ACCESS_NETWORK_STATE is not granted; otherwise "0" when neither mobile nor
	 * wifi is up or the check throws.
	 */
	private String network = null;											// 네트워크 상태(1: 3,4G, 2: wifi)
	private String osVer  = null;                    					// 안드로이드 버전
	private String sex = null; 													// 성별
	private String ac = null;
	private String orderTag = null;											// 구매 주문 태그
	private String price = null; 														// 구매금액
	private String quantity = null; 													// 구매상품 수량
	private String referrer = null;
	private String deepLinkURL = null;
	private String pixelId = null;
	private String productId = null;
	private String actionType = null;
	
	private String currency = null;

	/**
	 * Read with getInt and no fallback, so a missing MTRACKER_DEVICE_INFO_FLAG entry gives 0;
	 * mTrackerPlaytimeFlag works the same way.
	 */
	private int mTrackerDeviceInfoFlag = 0;
	/**
	 * Thirty minutes, 1,800 seconds, kept when MTRACKER_SESSION_TIME is absent because it is
	 * passed as getInt's fallback.
	 */
	private int sessionTimeSec = 30 * 60;
	private int mTrackerPlaytimeFlag = 0;
	private int displayW = 0;
	private int displayH = 0;
	private int memberType = 0;
	private int age = 0;
	/**
	 * Five seconds unless MTRACKER_CHERRY_PICKER_TIME overrides it, through the same fallback
	 * pattern.
	 */
	private int cherryPickerTimeSec = 5;
	private int registeredVersion = 0;
	/**
	 * versionCode of the installed package, read in initialize; registeredVersion is written only
	 * by its setter.
	 */
	private int currentVersion = 0;
	
	
	// playtime 체크를 위한 값
	private long startPlayTimeNs = 0;
	/**
	 * Written and read only through its accessors; this class does no play-time arithmetic.
	 */
	private long playTimeSec = 0;
	
	private SessionDto sessionDto = null;

	/**
	 * 생성자를 외부에서 접근하지 못하도록 막는다.
	 */
	private TrackerManagerHelper(final Context mContext) {
		// Keeps the context given to the first getInstance call for the life of the instance;
		// initialize runs here, so every field it fills is ready before getInstance returns.
		this.context = mContext;
		model = Build.MODEL;
		osVer = Build.VERSION.RELEASE;
		
		initialize(this.context);
	}
	
	private void initialize(final Context context) {

		try {
			// package manager 설정
			final PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled; if the app has no metadata
			// bundle, metaData is null and the first getString throws. The rest of this block,
			// including currentVersion, is then skipped.
			final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if(ai != null) {
				ak = (String)ai.metaData.getString("MTRACKER_SDK_KEY");
				mTrackerDeviceInfoFlag = ai.metaData.getInt("MTRACKER_DEVICE_INFO_FLAG");
				sessionTimeSec =  ai.metaData.getInt("MTRACKER_SESSION_TIME", sessionTimeSec);

				mTrackerPlaytimeFlag = ai.metaData.getInt("MTRACKER_PLAYTIME_FLAG");
				cherryPickerTimeSec =  ai.metaData.getInt("MTRACKER_CHERRY_PICKER_TIME", cherryPickerTimeSec);
			}

			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if(pi != null) {
				currentVersion = pi.versionCode;
			}

		} catch (Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerManagerHelper.initMTrackerManagerHelper setPackageManager:", e, this);
		}

		// Advertising Id.
		try {
			boolean availablePlayService = TrackerCommonHelper.checkPlayServices(context);

			if(!availablePlayService) {
				// A missing Play services install is only reported; the advertising ID lookup
				// below is still tried.
				TrackerCommonHelper.dispatchError("MTrackerManagerHelper.setAdvertisingId isGooglePlayServiceAvailable is false", null, this);
			}
			
			final AdvertisingIdHelper.AdvertisingIdInfo adInfo = AdvertisingIdHelper.getAdvertisingIdInfo(context);
			
			// A null result leaves advertisingId, and so dk, null.
			if (adInfo != null) {
				advertisingId = adInfo.getId();
			}

		} catch (Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerManagerHelper.initMTrackerManagerHelper setAdvertisingIdInfo:", e, this);
		}

		// 디바이스 키 설정
		try {
			dk = advertisingId;
		} catch (Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerManagerHelper.initMTrackerManagerHelper makeDk:", e, this);
		}
		
		//window metrics 설정 및 network type
		setWindowMetrics(context);
		// Runs after setWindowMetrics; each has its own try, so a failure in one leaves the other
		// unaffected.
		setConnectivityState(context);
	}
	

    /**
     * Checks for connectivity and sets the instance variable
     */
	private void setConnectivityState(final Context context) {
		try {
			boolean isConnected = false;
			boolean hasWifi = false;

			// Without ACCESS_NETWORK_STATE the method returns before touching network, which keeps
			// its null value.
			boolean allowNetwork = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
					== PackageManager.PERMISSION_GRANTED);

			if (!allowNetwork) {
				return;
			}

			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				final NetworkInfo mobile = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				isConnected = mobile != null && mobile.isConnectedOrConnecting();
				final NetworkInfo localWifi = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// If no wifi NetworkInfo exists, this throws and the catch sets "0".
				hasWifi = localWifi.isConnectedOrConnecting();
			}

			// Mobile is checked first, so with both mobile and wifi up network becomes "1".
			if (isConnected) {
				network = "1"; // inserted "1" (WAN)
			} else if (hasWifi) {
				network = "2"; // inserted "2" (WIFI)
			} else {
				network = "0"; // inserted "0" (nomal)
			}

		} catch( Exception e ){
			network = "0"; // inserted "0" (nomal)
			TrackerCommonHelper.dispatchError("MTrackerManagerHelper.setConnectivityManager",e, this);
		}

	}
	
	/**
     * Gets the window metrics
     */
	private void setWindowMetrics(final Context context) {
		try {
			final WindowManager windowManager =
				(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			if (windowManager != null) {
				final DisplayMetrics displayMetrics = new DisplayMetrics();
				// Pixel size of the default display; both values stay 0 if the window service is
				// missing or this throws.
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				displayW = displayMetrics.widthPixels;
				displayH = displayMetrics.heightPixels;
			}

		} catch(Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerManagerHelper.setWindowManager",e, this);
		}
	}
	
	/**
	 * 인스턴스를 반환하며, 없으면 생성한다.
	 */
	public static TrackerManagerHelper getInstance(final Context context) {
		// Double-checked locking on the volatile field: the unlocked check keeps later calls
		// cheap, and the locked one stops two threads from both constructing. Later calls ignore
		// their context argument and return the first instance.
		if (managerHelper == null) {

			synchronized (TrackerManagerHelper.class) {
				if (managerHelper == null) {
					managerHelper = new TrackerManagerHelper(context);
				}
			}
		}
		
		return managerHelper;
	}	
	
	public String getAc() {
		return ac;
	}
	
	public String getAction_type() {
		return actionType;
	}

	public String getActivityName() {
		return activityName;
	}	

	public String getAdvertisingId() {
		return advertisingId;
	}	

	public int getAge() {
		return age;
	}

	public String getAk() {
		return ak;
	}

	public int getCherryPickerTimeSec() {
		return cherryPickerTimeSec;
	}

	public Context getContext() {
		return context;
	}	

	public String getCt() {
		return ct;
	}

	public String getCurrency() {
		return currency;
	}	

	public int getCurrentVersion() {
		return currentVersion;
	}	

	public String getDNo() {
		return dNo;
	}	

	public String getDeepLinkURL() {
		return deepLinkURL;
	}	

	public int getDisplayH() {
		return displayH;
	}

	public int getDisplayW() {
		return displayW;
	}

	public String getDk() {
		return dk;
	}
	
	public String getLan() {
		return lan;
	}

	public String getMNo() {
		return mNo;
	}

	public int getMTrackerDeviceInfoFlag() {
		return mTrackerDeviceInfoFlag;
	}

	public int getMTrackerPlaytimeFlag() {
		return mTrackerPlaytimeFlag;
	}

	public int getMemberType() {
		return memberType;
	}

	public String getModel() {
		return model;
	}

	public String getNetwork() {
		return network;
	}	

	public String getOrderTag() {
		return orderTag;
	}	

	public String getOsVer() {
		return osVer;
	}

	public String getPixel_id() {
		return pixelId;
	}

	public long getPlayTimeSec() {
		return playTimeSec;
	}

	public String getPrice() {
		return price;
	}

	public String getProduct_id() {
		return productId;
	}

	public String[] getProjectNumbers() {
		return projectNumbers;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getReferrer() {
		return referrer;
	}

	public String getRegistrationID() {
		return registrationID;
	}

	public SessionDto getSessionDto() {
		return sessionDto;
	}

	public int getSessionTimeSec() {
		return sessionTimeSec;
	}

	public String getSex() {
		return sex;
	}	

	public boolean getShouldDispatchExecution() {
		return shouldDispatchExecution;
	}

	public long getStartPlayTimeNs() {
		return startPlayTimeNs;
	}

	public String getTelecom() {
		return telecom;
	}
	
	/**
	 * Returns the value given to setRegisteredVersion, or 0 before any call.
	 */
	public int getrRegisteredVersion() {
		return registeredVersion;
	}	

	public void setAc(String ac) {
		this.ac = ac;
	}

	public void setAction_type(String action_type) {
		this.actionType = action_type;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDNo(String dNo) {
		this.dNo = dNo;
	}

	public void setDeepLinkURL(String deepLinkURL) {
		this.deepLinkURL = deepLinkURL;
	}	

	public void setMNo(String mNo) {
		this.mNo = mNo;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public void setOrderTag(String orderTag) {
		this.orderTag = orderTag;
	}

	public void setPixel_id(String pixel_id) {
		this.pixelId = pixel_id;
	}

	public void setPlayTimeSec(long playTimeSec) {
		this.playTimeSec = playTimeSec;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProduct_id(String product_id) {
		this.productId = product_id;
	}

	/**
	 * Varargs: when called with an array, that same array is kept, so later changes to it show
	 * here.
	 */
	public void setProjectNumbers(String... projectNumbers) {
		this.projectNumbers = projectNumbers;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setRegisteredVersion(int registeredVersion) {
		this.registeredVersion = registeredVersion;
	}

	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;
	}

	public void setSessionDto(SessionDto sessionDto) {
		this.sessionDto = sessionDto;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setShouldDispatchExecution(boolean shouldDispatchExecution) {
		this.shouldDispatchExecution = shouldDispatchExecution;
	}

	public void setStartPlayTimeNs(long startPlayTimeNs) {
		this.startPlayTimeNs = startPlayTimeNs;
	}	

	@Override
	public String toString() {
		// Array fields print through Object.toString, so projectNumbers shows an identity string
		// rather than its elements; currentVersion appears here though it has no setter.
		return "MTrackerManagerHelper [context=" + context
				+ ", projectNumbers=" + projectNumbers
				+ ", activityName=" + activityName
				+ ", shouldDispatchExecution=" + shouldDispatchExecution
				+ ", registrationID=" + registrationID
				+ ", registeredVersion=" + registeredVersion
				+ ", currentVersion=" + currentVersion
				+ ", mNo=" + mNo
				+ ", dNo=" + dNo
				+ ", "
				+ ", startPlayTimeNs=" + startPlayTimeNs
				+ ", sessionDto=" + sessionDto
				+ ", playTimeSec=" + playTimeSec
				+ ", advertisingId=" + advertisingId
				+ ", dk=" + dk
				+ ", ak=" + ak
				+ ", mTrackerDeviceInfoFlag=" + mTrackerDeviceInfoFlag
				+ ", sessionTimeSec=" + sessionTimeSec
				+ ", mTrackerPlaytimeFlag=" + mTrackerPlaytimeFlag
				+ ", lan=" + lan
				+ ", displayW=" + displayW
				+ ", displayH=" + displayH
				+ ", model=" + model
				+ ", telecom=" + telecom
				+ ", network=" + network
				+ ", osVer=" + osVer
				+ ", memberType=" + memberType
				+ ", age=" + age
				+ ", sex=" + sex
				+ ", ac=" + ac
				+ ", orderTag=" + orderTag
				+ ", price=" + price
				+ ", quantity=" + quantity
				+ ", referrer=" + referrer
				+ ", cherryPickerTimeSec=" + cherryPickerTimeSec
				+ "]";
	}	
}
