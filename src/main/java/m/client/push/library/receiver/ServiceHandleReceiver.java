/*
 * Controls the push worker and the UPNS job service from several broadcasts: boot and package
 * replacement, screen and user-present events, and the app's own START, STOP and RESTART
 * push-service actions. A persisted UPNS_STOP flag records a stop. STOP sets it, START and boot
 * clear it, and the boot, screen and restart paths do nothing beyond stopping the worker while it
 * is set. When the push config is missing, or its push type is empty or GCM, the receiver sets the
 * flag, stops the worker and returns before handling any action.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import common.LogConfig;
import common.LogHelper;
import common.PushConfig;
import common.PushConstants;

import m.client.push.library.service.UPNSJobService;

import util.PushUtils;
import util.PushWorker;

import push.lib.PushManager;

/**
 * @brief Push 서비스 핸들러 BroadCastReceiver
 * 서비스 시작/중지/재연결 명령과 부팅, 화면 상태 브로드캐스트를 수신하는 리시버
 */
public class ServiceHandleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        PushConfig pushConfigInfo=PushManager.getInstance().getPushConfigInfo(context);
        // Read once at entry, before any branch writes the flag, so the checks below use the
        // stored value from before this broadcast.
        boolean upns_stop=PushUtils.getBoolFromStorage("UPNS_STOP",context,false);

        String local = intent.getStringExtra("LOCAL_BROADCAST");
        LogHelper.v(local);

        try{

            LogHelper.i(intent.getAction());

        }catch(Exception e)

        {}

        // Only a non-GCM push type reaches the action handling below. For example, with push type
        // "GCM", even START_PUSHSERVICE ends in a stop and return.
        if(pushConfigInfo==null || TextUtils.isEmpty(pushConfigInfo.getPushType()) || pushConfigInfo.getPushType().equals("GCM"))
        {
            try
            {
                LogHelper.i(pushConfigInfo==null?"info null":"info : not null");
                LogHelper.i(pushConfigInfo==null?"":pushConfigInfo.getPushType());
                PushUtils.setBoolToStorage("UPNS_STOP", true, context);
                PushWorker.stopWorker(context);
            }

            catch(Exception e)
            {

            }

            // A STOP action here repeats the stop just performed; both paths return without
            // touching UPNSJobService.
            if (intent.getAction().equals(context.getPackageName()+".STOP_PUSHSERVICE")) {
                LogHelper.i("[ServiceHandleReceiver] Stop Intent received!");
                PushWorker.stopWorker(context);
                PushUtils.setBoolToStorage("UPNS_STOP", true, context);
                return;
            }
            return;
        }




        // Both values start at PushConstants.KEEP_ALIVE_INTERVAL and are overwritten from the
        // config below.
        int restartInterval = PushConstants.KEEP_ALIVE_INTERVAL;
        int maxRestartInterval = PushConstants.KEEP_ALIVE_INTERVAL;

        // config 객체에 저장되어 있는 upns 재시작 간격 시간을 읽어 온다.
        try{
            // A non-numeric or null interval falls back to the default. The maximum is always the
            // interval plus 60; for example, "300" gives 300 and 360. Both are only logged in this
            // receiver.
            restartInterval = Integer.parseInt(pushConfigInfo.getUpnsRestartInterval());
        }catch(Exception e){
            restartInterval = PushConstants.KEEP_ALIVE_INTERVAL;
        }
        maxRestartInterval = restartInterval + 60;

        // After boot or app replacement, a stopped service keeps only the worker stop. Otherwise
        // the job service starts with this intent, the worker starts, and the stop flag is
        // cleared.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            LogConfig.i("ServiceHandleReceiver", "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");

            if(upns_stop)
            {
                PushWorker.stopWorker(context);
                return;
            }

            UPNSJobService.getInstance().actionStart(context,intent);
            PushWorker.startWorker(context);
            PushUtils.setBoolToStorage("UPNS_STOP", false, context);
            LogHelper.i("restart interval : "+restartInterval);
            LogHelper.i("max restart interval : "+maxRestartInterval);

        }else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ||
                intent.getAction().equals(Intent.ACTION_SCREEN_ON)){

            // Stop 상태인 때는 startWorker 호출 안함
            if(!upns_stop) {
                // Screen and unlock events only restart the worker while the service is not
                // stopped; they never change UPNS_STOP.
                PushWorker.startWorker(context);
            }else{
                LogHelper.e("service stop");
            }

        }else if(intent.getAction().equals(context.getPackageName()+".START_PUSHSERVICE")){
            // An explicit START ignores the stored stop flag and clears it, unlike the boot path,
            // which respects it.
            PushWorker.startWorker(context);
            LogHelper.i("restart interval : "+restartInterval);
            LogHelper.i("max restart interval : "+maxRestartInterval);
            PushUtils.setBoolToStorage("UPNS_STOP", false, context);

        }else if(intent.getAction().equals(context.getPackageName()+".STOP_PUSHSERVICE")){
            LogHelper.i("[ServiceHandleReceiver] Stop Intent received!");
            // Besides stopping the worker and setting the flag, an explicit STOP also stops
            // UPNSJobService, which the early GCM-type stop does not.
            PushWorker.stopWorker(context);
            LogHelper.i(".STOP_PUSHSERVICE");
            PushUtils.setBoolToStorage("UPNS_STOP", true, context);
            UPNSJobService.getInstance().actionStop();
            LogHelper.i("UPNSJobSerive stop");
        }else if(intent.getAction().equals(context.getPackageName()+".RESTART_PUSHSERVICE")) {
            // UPNS push action reconnect intent
            LogHelper.i("[ServiceHandleReceiver] Reconnect Intent received!");
            // Restart requests are ignored while stopped, apart from stopping the worker again.
            if (upns_stop) {

                PushWorker.stopWorker(context);
                LogHelper.v("upns_stop");
                return;
            }
            // The ACTION extra selects between a reconnect and a reallocation; an empty value or
            // any other string does nothing.
            String extra = intent.getExtras().getString("ACTION");
            if (!TextUtils.isEmpty(extra)) {
                LogConfig.i("ServiceHandleReceiver", "[extra] " + extra);
                if (extra.equals(".RESTART_PUSHSERVICE")) {
                    UPNSJobService.getInstance().actionReconnect(context);
                } else if (extra.equals(".REALLOCATE_PUSHSERVICE")) {
                    UPNSJobService.getInstance().actionReallocate(context);
                }
            }
        }
    }
}
