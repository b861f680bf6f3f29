/*
 * Handles the install-referrer broadcast by starting InstallReferrerTask with the context and
 * intent, then handing the same intent to each receiver class named in this receiver's manifest
 * meta-data. Each meta-data value must be a fully qualified BroadcastReceiver class name with a
 * no-argument constructor. Any other action is ignored, and any exception goes to
 * TrackerCommonHelper.dispatchError.
 */
package com.galbetro.mea.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.tracker.TrackerCommonHelper;

import referrer.InstallReferrerTask;

import java.util.Iterator;
import java.util.Set;

public class MTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
       		String action = intent.getAction();
       		
       		if ( action.equals("com.android.vending.INSTALL_REFERRER") == true ) {
       			new InstallReferrerTask().execute(context, intent);
       			
                PackageManager pm = context.getPackageManager();
                // The meta-data is read from this receiver's own manifest entry, so adding a
                // forward target only needs a new meta-data item there; the key itself is never
                // used.
                ComponentName cn = new ComponentName(context, "com.galbetro.mea.sdk.MTrackerReceiver");
                ActivityInfo info = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
                
                if ( info != null && info.metaData != null ) {
                    Bundle metaData = info.metaData;
                    Set<String> keys = metaData.keySet();
                    
                    if ( keys != null ) {
                        Iterator<String> itr = keys.iterator();
                        
                        if ( itr != null ) {
                            // Forward the referrer broadcast to every receiver listed in the meta-data
                            while ( itr.hasNext() ) {
                                String key = itr.next();
                                String receiverName = metaData.getString(key);
                                
                                Class<?> receiverClass = Class.forName(receiverName);
                                BroadcastReceiver receiver = (BroadcastReceiver)receiverClass.newInstance();
                                
                                // Targets run synchronously inside this onReceive, one after
                                // another; an exception from one skips the remaining targets,
                                // since the try wraps the whole loop.
                                receiver.onReceive(context, intent);
                            }
                        }
                    }
                }
       		}
        }
        catch ( Exception e ) {
            TrackerCommonHelper.dispatchError("MTrackerReceiver.onReceive", e, null);
        }
    }
}
