/*
 * Routes each incoming push to this app's PushService under a wake lock, and consumes the ordered
 * broadcast when it carries a tracker code.
 */
package com.galbetro.mea.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import push.PushService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {

    	// Giving the received intent an explicit component hands its extras straight to
    	// PushService.
    	ComponentName comp = new ComponentName(context.getPackageName(), PushService.class.getName());
    	intent.setComponent(comp);
    	
        startWakefulService(context, intent);
        this.setResultCode(Activity.RESULT_OK); // result 设置
        
    	Bundle bundle = intent.getExtras();
    	
        // Only a non-empty mTrackerCd stops the broadcast; other pushes keep reaching
        // lower-priority receivers.
        if ( bundle.isEmpty() == false && !TextUtils.isEmpty(bundle.getString("mTrackerCd")) ) {
     		this.abortBroadcast(); // abort  
        }
    }
}
