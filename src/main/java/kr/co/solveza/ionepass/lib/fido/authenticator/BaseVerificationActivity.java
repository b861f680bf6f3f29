/*
 * Base screen for local user verification that hands each of its actions to an IOnePassAuthManager
 * created in onCreate. Subclasses implement the two abstract callbacks, and the manager reports
 * back through the listener field, which forwards errors and successful checks to them. The helper
 * methods only delegate to manager, which is null until onCreate runs, so none of them may be
 * called before that.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator;

import app.auth.verify2.PinLockGuard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import kr.co.solveza.ionepass.lib.core.IOnePassAuthManager;

public abstract class BaseVerificationActivity extends Activity {

	public final String TAG = BaseVerificationActivity.class.getSimpleName();

	public IOnePassAuthManager manager = null;

	public abstract void onVerificationError(String errCode, String errMsg);
	public abstract void onVerificationSuccess();
	
	/**
	 * This is created as a field initializer, so it already exists when onCreate passes it to the
	 * manager's constructor.
	 */
	public IOnePassAuthManager.OnIOnePassAuthManagerListener listener = new IOnePassAuthManager.OnIOnePassAuthManagerListener() {
		@Override
		public void onError(String errCode, String errMsg) {
			onVerificationError(errCode, errMsg);
		}

		@Override
		public void onCheckSuccess() {
			onVerificationSuccess();
		}
	};
	
	public void checkLock() {
		manager.checkLock();
	}
	
	public void cancel() {
		manager.cancel();
	}
	
	public void cancelWithFinish() {
		manager.cancelWithFinish();
	}
	
	public void error() {
		manager.error();
	}
	
	public void errorWithFinish() {
		manager.errorWithFinish();
	}
	
	public void nonexistentFingerprint() {
		manager.nonexistentFingerprint();
	}
	
	public void nonexistentFingerprintWithFinish() {
		manager.nonexistentFingerprintWithFinish();
	}
	
	public void changeAuthType(int changeAuthType) {
		manager.changeAuthType(changeAuthType);
	}
	
	public int getUserSelectVerification() {
		return manager.getUserSelectVerification();
	}

	public void setResult(byte[] result) {
		manager.setResult(result);
	}
	
	public void setResultHandler(byte[] result) {
		manager.setResultHandler(result);
	}
	
	public void setResultHandler(final byte[] result, int delayTime) {
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. After delayTime milliseconds it calls manager.setResult, not setResultHandler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.setResult(result);
			}
		}, delayTime);
	}

	public boolean isShowFailCount() {
		return manager.isShowFailCount();
	}
	
	public IOnePassAuthManager getManager() {
		return manager;
	}

	public PinLockGuard getAuthFailManager() {
		return  manager.getAuthFailManager();
	}

	public int getOpType() {
		return manager.getOpType();
	}

	public String getAuthUserId() {
		return manager.getUserId();
	}

	public String getCustomerCd() {
		return manager.getCustomerCd();
	}

	/**
	 * 실패횟수
	 */
	public int getFailCount(){
		return manager.getFailCount();
	}

	/**
	 * 실패시간
	 */
	public long getFailDate(){
		return  manager.getFailDate();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new IOnePassAuthManager(this, listener);
	}
	
	@Override
	public void onBackPressed() {
		// The manager is told to cancel before the default back handling finishes the activity.
		cancel();
		super.onBackPressed();
	}
}
