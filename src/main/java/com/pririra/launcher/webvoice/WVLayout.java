/*
 * Shows a web page in a WebView inside an inflated frame and passes user actions on to a Handler.
 * The constructor inflates the layout and wires three clickable toolbar areas to onClick. It
 * configures the WebView from the launching Intent and registers a WVReceiver that is given this
 * layout. Connect and disconnect callbacks both start WVBackupService with whatever data
 * setWVBackupServiceData last stored. loadBackupUrl resizes the view from that data and posts its
 * URL. destroy releases the receiver and WebView and nulls context, so any method that reads
 * context or webView must not run after it.
 */
package com.pririra.launcher.webvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pririra.launcher.jsg.JSCallFun;

import ocs.WVIntentData;
import ocs.WVDataType;
import ocs.WVBackupServiceData;
import ocs.WVBackupService;
import ocs.WVChromeClient;
import ocs.StringDecoder;
import ocs.StringChecks;
import ocs.WVWebViewClient;
import ocs.WVReceiver;
import ocs.WVConnectionListener;
import ocs.TextDecoder;

import util.LogUtil;
import util.ResourceUtil;

@SuppressLint("NewApi")
public class WVLayout extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener, WVConnectionListener {

    private final String logTag = StringDecoder.decode("");
    private final String prefixText = TextDecoder.decode("");
    
	private WebView webView;
	private RelativeLayout rootLayout;
	private FrameLayout container;
	private RelativeLayout toolbarLeft;
	private RelativeLayout toolbarCenter;
	private RelativeLayout toolbarRight;	
	
	private WVReceiver receiver;
	
	private Context context;
	private Intent intent;
	private WVChromeClient chromeClient = null;
	/**
	 * Target of sendMessage; while null, toolbar commands are silently dropped.
	 */
	private Handler eventHandler;
	/**
	 * Always this after construction, exposed through listenerOf and cleared by destroy only when
	 * a receiver was registered.
	 */
	private WVConnectionListener listener;
	
	/**
	 * Recomputed by both setHeightPercent and loadBackupUrl before each resize, so it holds the
	 * last computation.
	 */
	private int availableHeight;
	
	/**
	 * Multiplied by the density truncated to an int, not the exact density, so on a 2.625 density
	 * screen it subtracts 92 px rather than about 121.
	 */
	private int offsetDp = 46;
	
    /**
     * May be null; both connection callbacks pass it to WVBackupService.start unchanged.
     */
    private WVBackupServiceData backupData = null;

    
    public WVLayout(Context context, WVChromeClient gcmwwcc, Intent intent, Handler handler) {
        super(context);

        // With no context the constructor stops here, leaving every view, receiver and listener
        // field null.
        if(context == null) {
        	return;
        }
        
        this.context = context;
        this.intent = intent;
        this.chromeClient = gcmwwcc;

        // Inflated without attaching and then added, so the findViewById calls below search inside
        // this container.
        container = (FrameLayout) LayoutInflater.from(this.context).inflate(ResourceUtil.getIdentifier(
        		this.context, StringDecoder.decode(""), TextDecoder.decode("")), this, false);
        addView(container);
        
        toolbarLeft = (RelativeLayout) findViewById(ResourceUtil.getIdentifier(this.context, StringDecoder.decode(""), TextDecoder.decode("")));
        toolbarLeft.setClickable(true);
        toolbarLeft.setOnClickListener(this);
        
        toolbarCenter = (RelativeLayout) findViewById(ResourceUtil.getIdentifier(this.context, StringDecoder.decode(""), TextDecoder.decode("")));
        toolbarCenter.setClickable(true);
        toolbarCenter.setOnClickListener(this);
        
        toolbarRight = (RelativeLayout) findViewById(ResourceUtil.getIdentifier(this.context, StringDecoder.decode(""), TextDecoder.decode("")));
        toolbarRight.setClickable(true);
        toolbarRight.setOnClickListener(this);
        
        webView = (WebView) findViewById(ResourceUtil.getIdentifier(this.context, StringDecoder.decode(""), TextDecoder.decode("")));
        // The client receives this layout, which it can read through the static accessors at the
        // end of the class.
        webView.setWebViewClient(new WVWebViewClient(this));
    	if(chromeClient != null) {
    		webView.setWebChromeClient(chromeClient);
    	}
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        
        // Page script gets a JSCallFun bound to the context under the decoded interface name.
        webView.addJavascriptInterface(
        		new JSCallFun(this.context), StringDecoder.decode(""));
        
        webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed content mode and third-party cookie settings exist only from API 21, so older
        // devices keep the defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptCookie(true);
        	cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

    	// The URL comes from the Intent only when its type is WITH_VALUE; otherwise the decoded
    	// default is kept.
    	WVIntentData wvs = new WVIntentData(this.intent);
    	WVDataType wvt = wvs.getType();
    	
    	String url = TextDecoder.decode("");
    	if(wvt == WVDataType.WITH_VALUE) {
    		url = wvs.getValue();
    	}
    	LogUtil.d(logTag, new StringBuilder().insert(0, prefixText).append(url).toString());
    	
		// One specific URL gets a hardware layer and any other a software layer, applied only
		// above API 11.
		if(StringDecoder.decode("").equals(url)) {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			}
		} else {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
		}
    	
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Fixing text zoom at 100 keeps the system font scale from resizing page text.
			webView.getSettings().setTextZoom(100);
		}
		
		String uaStr = webView.getSettings().getUserAgentString();
		// The page sees the platform user agent with two decoded segments appended.
		webView.getSettings().setUserAgentString(new StringBuilder().insert(0, uaStr)
				.append(TextDecoder.decode("")).append(StringDecoder.decode("")).toString());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(this);
		
        // A null handler leaves eventHandler unset until setHandler supplies one.
        if(handler != null) {
        	eventHandler = handler;
        }

        listener = this;
        
        // Registered here and unregistered only in destroy, so each constructed layout must be
        // destroyed to release it.
        receiver = new WVReceiver(this);
        this.context.registerReceiver(receiver, 
        		new IntentFilter(TextDecoder.decode("")));
    }

    
    /**
     * Returns 0 on extra-large screens or when the dimension resource cannot be found; otherwise
     * its pixel size.
     */
    private int getStatusBarHeight() {
        int result = 0;
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier(StringDecoder.decode(""),
            		TextDecoder.decode(""), StringDecoder.decode(""));
            if(resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Same lookup rules as getStatusBarHeight; its result is used here only in log output.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier(TextDecoder.decode(""), StringDecoder.decode(""), TextDecoder.decode(""));
            if(resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
    
    public void destroy() {
    	if(receiver != null) {
    		// Unregistering before context is nulled below is required, since the call needs the
    		// context.
    		context.unregisterReceiver(receiver);
    		listener = null;
    	}
    	eventHandler = null;
    	context = null;
    	if(webView!=null) {
    		// The WebView is destroyed before the reference is dropped so its native resources are
    		// released.
    		webView.destroy();
    	}
    	webView = null;
    	rootLayout = null;
    	toolbarLeft = null;
    	toolbarCenter = null;
    	toolbarRight = null;
    	container = null;
    }
    
    @Override
    public void onWvDisconnect() {
    	LogUtil.d(logTag, TextDecoder.decode(""));
    	// Starts the backup service exactly as onWvConnect does, with backupData possibly null.
    	WVBackupService.start(backupData);
    }
    
    public WebView getWebview() {
    	return webView;
    }
    
    @Override
    public void onClick(View v) {
    	int viewId = v.getId();
     
    	// The three ids are looked up again on every click; a match on any of them sends command
    	// 1000 with no payload.
    	if (viewId == ResourceUtil.getIdentifier(context, TextDecoder.decode(""), StringDecoder.decode("")) ||
    			viewId == ResourceUtil.getIdentifier(context, TextDecoder.decode(""), StringDecoder.decode("")) ||
    			viewId == ResourceUtil.getIdentifier(context, TextDecoder.decode(""), StringDecoder.decode(""))) {
        	sendCommand(1000);
    	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		    // Focus is requested on both press and release so the touched view holds focus when
		    // input arrives.
		    if (!v.hasFocus())
		        v.requestFocus();
		    break;
    	}
    	// Returning false lets the WebView still handle the touch for scrolling and links.
    	return false;
    }

    private boolean hasSoftKeys() {
        boolean result = false;
        int id = context.getResources().getIdentifier(StringDecoder.decode(""),
        		TextDecoder.decode(""), StringDecoder.decode(""));
        // A found resource flag decides; without it, soft keys are assumed when the device lacks a
        // hardware back key or a hardware home key.
        if(id > 0) {
            result = context.getResources().getBoolean(id);
        } else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            result = !hasBackKey || !hasHomeKey;
        }
        return result;
    }
    
	/**
	 * Sizes the page as a percentage of the screen height left after the fixed offset and status
	 * bar.
	 */
	public void setHeightPercent(String heightPercent) {
		LogUtil.d(TextDecoder.decode(""), 
				new StringBuilder().insert(0, StringDecoder.decode(""))
						.append(heightPercent).toString());
		
		DisplayMetrics dm = new DisplayMetrics();
        final WindowManager mWindowManager = (WindowManager) context.getSystemService(TextDecoder.decode(""));
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        // Example: height 1920, density 3.0, status bar 72 gives 1920 - 138 - 72 = 1710 available,
        // and 50 percent gives a 855 px WebView.
        int height = dm.heightPixels;
        
        float scale = context.getResources().getDisplayMetrics().density;
        int dps = (int)scale; 
        
		
		availableHeight = height - (offsetDp * dps) - getStatusBarHeight();
    	
		int heightPer = 0;
    	// An empty argument takes the decoded default; a non-numeric one makes parseInt throw
    	// NumberFormatException.
    	if(StringChecks.isEmpty(heightPercent)) {
    		heightPer = Integer.parseInt(StringDecoder.decode(""));
    	} else {
    		heightPer = Integer.parseInt(heightPercent);
    	}
    	// Values above the decoded ceiling are clamped and values of zero or less are replaced
    	// before any height is computed.
    	if(heightPer > Integer.parseInt(TextDecoder.decode(""))) {
    		heightPer = Integer.parseInt(StringDecoder.decode(""));
    	} else if(heightPer <= 0) {
    		heightPer = Integer.parseInt(TextDecoder.decode(""));
    	}
		
		// Dividing by 100.0 keeps the fraction; integer division would turn 50 into 0.
		float percentage = (float) (heightPer / 100.0);
		int popupHeight = (int) (availableHeight * percentage);

		LogUtil.d(StringDecoder.decode(""), new StringBuilder().insert(0, TextDecoder.decode("")).append(height).toString());
		LogUtil.d(StringDecoder.decode(""), new StringBuilder().insert(0, TextDecoder.decode(""))
				.append(availableHeight).toString());
		LogUtil.d(StringDecoder.decode(""), new StringBuilder().insert(0, TextDecoder.decode(""))
				.append(popupHeight).toString());
        LogUtil.d(StringDecoder.decode(""), new StringBuilder().insert(0, TextDecoder.decode(""))
                .append(this.getNavigationBarHeight()).toString());
		
		// Below 100 the container wraps a WebView of fixed pixel height; exactly 100 makes both
		// fill the parent; any other value leaves the layout params as they were.
		if(heightPer < 100) {
	    	LayoutParams params = (LayoutParams) container.getLayoutParams();
	    	params.height = LayoutParams.WRAP_CONTENT;
	    	container.setLayoutParams(params);
			
	    	RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
	    	rParams.height = popupHeight;
	    	webView.setLayoutParams(rParams);
	    	
		} else if(heightPer == 100) {
	    	LayoutParams params = (LayoutParams) container.getLayoutParams();
	    	params.height = LayoutParams.MATCH_PARENT;
	    	container.setLayoutParams(params);
			
	    	RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
	    	rParams.height = LayoutParams.MATCH_PARENT;
	    	webView.setLayoutParams(rParams);	    	
		} 
	}
	
	public void setContainerVisible(boolean visible) {
		if(visible) {
			container.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the container but keeps its space in the layout, unlike GONE.
			container.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setHandler(Handler handler) {
		this.eventHandler = handler;
	}
	
    public void setWVBackupServiceData(WVBackupServiceData backupData) {
    	// A null argument clears the stored data; a non-null one must have non-null info, because
    	// it is logged first.
    	if(backupData == null) {
    		LogUtil.d(logTag, TextDecoder.decode(""));
    		this.backupData = null;
    	} else {
    		LogUtil.d(logTag, new StringBuilder().insert(0, TextDecoder.decode(""))
    				.append(backupData.getInfo().toString()).toString());
    		this.backupData = backupData;
    	}
    }

	@Override
	public void onWvConnect() {
		LogUtil.d(logTag, TextDecoder.decode(""));

		WVBackupService.start(backupData);
	}
	
	private void sendMessage(int command, Object obj) {
		// Messages are dropped while no handler is set, including after destroy.
		if(eventHandler == null) {
			return;
		}
		
		// Message.obtain reuses a pooled message carrying the command as what and obj as its
		// object.
		Message newMessage = Message.obtain(eventHandler, command, obj);
		eventHandler.sendMessage(newMessage);
	}
	
	private void sendCommand(int command) {
		sendMessage(command, null);
	}	
	
	/**
	 * These static accessors let code holding a WVLayout read its private fields; after destroy
	 * they return null for context, webView and possibly listener.
	 */
	public static Context contextOf(WVLayout wVLayout) {
		return wVLayout.context;
	}

	public static Intent intentOf(WVLayout wVLayout) {
		return wVLayout.intent;
	}

	public static WebView webViewOf(WVLayout wVLayout) {
		return wVLayout.webView;
	}

	public static WVConnectionListener listenerOf(WVLayout wVLayout) {
		return wVLayout.listener;
	}

	public void loadBackupUrl(WVBackupServiceData backupData) {
    	String url = backupData.getInfo().getUrl();
    	// Nothing is loaded or resized when the info carries no URL.
    	if(StringChecks.isEmpty(url)) {
    		return;
    	}

    	LogUtil.d(logTag, new StringBuilder().insert(0, TextDecoder.decode(""))
    			.append(backupData.getInfo().toString()).toString());

    	// Only URLs starting with one of the two decoded prefixes are loaded; others return before
    	// any resize.
    	if(!(url.startsWith(StringDecoder.decode("")) || url.startsWith(TextDecoder.decode("")))) {
    		return;
    	}
    	
		DisplayMetrics dm = new DisplayMetrics();
        final WindowManager mWindowManager = (WindowManager) context.getSystemService(StringDecoder.decode(""));
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        
        float scale = context.getResources().getDisplayMetrics().density;
        int dps = (int)scale; 
        
		// Same available-height arithmetic as setHeightPercent, so both methods size the view
		// identically for the same percent.
		availableHeight = height - (offsetDp * dps) - getStatusBarHeight();
    	
		// The percent comes from the backup info instead of a caller argument, with the same
		// empty, ceiling and non-positive handling.
		String hgtPer = backupData.getInfo().getHeightPercent();
		int heightPer = 100;
    	if(StringChecks.isEmpty(hgtPer)) {
    		heightPer = Integer.parseInt(TextDecoder.decode(""));
    	} else {
    		heightPer = Integer.parseInt(hgtPer);
    	}
    	if(heightPer > Integer.parseInt(StringDecoder.decode(""))) {
    		heightPer = Integer.parseInt(TextDecoder.decode(""));
    	} else if(heightPer <= 0) {
    		heightPer = Integer.parseInt(StringDecoder.decode(""));
    	}
		
		float percentage = (float) (heightPer / 100.0);
		int popupHeight = (int) (availableHeight * percentage);

		LogUtil.d(TextDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
				.append(height).toString());
		LogUtil.d(TextDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
				.append(availableHeight).toString());
		LogUtil.d(TextDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
				.append(popupHeight).toString());		
        LogUtil.d(TextDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
                .append(this.getNavigationBarHeight()).toString());
		
		if(heightPer < 100) {
	    	LayoutParams params = (LayoutParams) container.getLayoutParams();
	    	params.height = LayoutParams.WRAP_CONTENT;
	    	container.setLayoutParams(params);
			
	    	RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
	    	rParams.height = popupHeight;
	    	webView.setLayoutParams(rParams);
	    	
		} else if(heightPer == 100) {
	    	LayoutParams params = (LayoutParams) container.getLayoutParams();
	    	params.height = LayoutParams.MATCH_PARENT;
	    	container.setLayoutParams(params);
			
	    	RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
	    	rParams.height = LayoutParams.MATCH_PARENT;
	    	webView.setLayoutParams(rParams);	    	
		} 
	
		// The touch listener is set again so the focus handling in onTouch stays attached before
		// the new page loads.
		webView.setOnTouchListener(this);
		// resumeTimers resumes JavaScript timers for all WebViews in the process, in case they
		// were paused elsewhere.
		webView.resumeTimers();

		// Text after the separator is posted as the request body
		int index = url.indexOf(TextDecoder.decode(""));
		// Without a separator the whole URL is posted with no body.
		if(index < 0) {
	    	webView.postUrl(url, null);
		} else {
	    	String u = url.substring(0, index);
	    	String p = url.substring(index + 1);
	    	// The body starts one character after the first match and is converted to bytes with
	    	// the platform default charset.
	    	webView.postUrl(u, p.getBytes());
		}
    }
}
