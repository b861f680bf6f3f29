/*
 * Hosts one UAF client operation. onCreate reads the customer code, the user-verification choice
 * and the user id from the launching intent, then initializes the ASM layer. onResume passes the
 * intent to UAFProcessor.processRequest once the ASM state is ready, and onActivityResult passes
 * returned results to UAFProcessor.processResult. Failure paths finish with RESULT_CANCELED and an
 * intent that carries UAFIntentType UAF_OPERATION_RESULT and an errorCode. The static clientstate
 * works as a one-shot gate so each initialization processes the request once.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient;

import app.fido.client.UAFProcessor;
import app.fido.log.FidoLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMList;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMManager;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;

import org.json.JSONException;
import org.json.JSONObject;

public class FidoClientActivity extends Activity {
	/**
	 * Set in onCreate. ASMSelectorActivity casts it to forward results, and showDialog finishes
	 * it.
	 */
	public static Activity procAct;
	public static final int ACCESS_ACCEPTED_STATE = 164;
	public static final int ACCESS_REJECTION_STATE = 163;

	/**
	 * Set back to ACCESS_ACCEPTED_STATE on the failure exits. Nothing in this class assigns the
	 * rejection value.
	 */
	public static int ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;
	public String uafType;
	/**
	 * Gate for onResume: initFidoClient opens it through turnOnClient, and onResume closes it
	 * right before processRequest.
	 */
	public static boolean clientstate;
	public String m_CustomerCd ;
	public int m_UserSelectVerification ;
	public String m_UserId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_client_main );
		procAct = this;
		m_CustomerCd = getIntent().getStringExtra( "customerCd" );
		// Defaults to 0 when the extra is absent. It is passed to ASMManager.init and
		// processResult, and a result intent can replace it.
		m_UserSelectVerification = getIntent().getIntExtra( "userSelectVerification", 0);
		m_UserId = getIntent().getStringExtra( "userId" );
		initFidoClient();
	}

	
	/**
	 * Called from onCreate and again after the user changes verification method. It reopens the
	 * gate, then wipes ASM and processor state so ASMManager.init starts from empty state.
	 */
	private void initFidoClient(){

		//Bulk Test
		SharedPreferences sp = getSharedPreferences( "bulk", Activity.MODE_PRIVATE );
		// The banner is logged only when the stored "bulkcnt" is 0, which is also the value for a
		// missing key.
		int bulkmode = sp.getInt( "bulkcnt", 0 );
		if(bulkmode==0){
			FidoLogger.logPlain( "========================bulk test mode=======================" );
			FidoLogger.logPlain( "reg ---> auth ---> auth ---> transaction ---> dereg ---> reg ---> opensettings" );
			FidoLogger.logPlain( "bulk mode : " + bulkmode );
			FidoLogger.logPlain( "CustomerCd : " + m_CustomerCd );
			FidoLogger.logPlain( "UserSelectVerification : " + m_UserSelectVerification );
		}
		FidoLogger.logPlain( "" );
		turnOnClient();

		// FIDO Client 이전에 사용되었던 모든 데이터 지운다.
		ASMManager.clear();
		UAFProcessor.reset();

		// Must come after the clear and reset above so the new run does not see state from an
		// earlier one.
		ASMManager.init( this, m_CustomerCd,m_UserSelectVerification, m_UserId );

		FidoLogger.logTagged( FidoClientActivity.class, "FIDO Client onCreate" );
		FidoLogger.logPlain( "FIDO Client onCreate" );
	}


public static boolean isEnableClient() {
		FidoLogger.logTagged( FidoClientActivity.class, "isEnableClient called client : " + clientstate );
		return clientstate;
	}

	/**
	 * The OK button finishes procAct only when asmlistAct is null. While a selector exists, the
	 * button just closes the dialog.
	 */
	public static void showDialog( Context context, int msgId ) {
		AlertDialog.Builder oBuilder = new AlertDialog.Builder( context, AlertDialog.THEME_HOLO_LIGHT );
		oBuilder.setMessage( msgId );
		oBuilder.setTitle( R.string.dialog_title );
		oBuilder.setCancelable( true );
		oBuilder.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				if ( ASMSelectorActivity.asmlistAct == null ) {
					FidoClientActivity.procAct.finish();
				}
			}
		} );

		AlertDialog oInfoDlg = oBuilder.create();
		oInfoDlg.show();
	}

	public static void turnOffClient() {
		clientstate = false;
		FidoLogger.logTagged( FidoClientActivity.class, "turnOffClient called client : " + clientstate );
	}

	public static void turnOnClient() {
		clientstate = true;
		FidoLogger.logTagged( FidoClientActivity.class, "turnOnClient called client : " + clientstate );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		FidoLogger.logTagged( FidoClientActivity.class, "??????????????????????????????????????시작" );
		FidoLogger.logTagged( FidoClientActivity.class, "MainActivity.onActivityResult() in..." );

		// A null result intent is treated as a generic failure and reported with errorCode 255.
		if ( data == null ) {
			ASMManager.clear();
			UAFProcessor.reset();
			ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

			Intent OperationResultIntent = new Intent();
			OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
			OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
			OperationResultIntent.putExtra("errorCode",(short)255);
			setResult(RESULT_CANCELED, OperationResultIntent);
			finish();
			overridePendingTransition(0, 0);
			return;
		}

		String dataToString = data.toString();
		FidoLogger.logTagged( FidoClientActivity.class, "intent" + dataToString );
		FidoLogger.logTagged( FidoClientActivity.class, "requestCode = " + requestCode );
		FidoLogger.logTagged( FidoClientActivity.class, "resultCode = " + resultCode );
		FidoLogger.logTagged( FidoClientActivity.class, "??????????????????????????????????????끝" );

		// Popup UserVerification
		boolean changeAuthYn = data.getBooleanExtra("changeAuthYn", false);
		// The new verification choice is saved for this customer and user, and the client is
		// reinitialized. The activity stays open, and because initFidoClient reopens the gate, the
		// onResume that Android calls after onActivityResult can process the request again.
		if(changeAuthYn){
			m_UserSelectVerification = data.getIntExtra( "changeAuth", 0 );
			FidoLogger.logTagged( FidoClientActivity.class, "change user verification -->> " + m_UserSelectVerification );
			CustomerDBHelper customerDBHelper = CustomerDBHelper.getInstance( this );
			customerDBHelper.changeCustomerDefVerify( m_CustomerCd, m_UserId, m_UserSelectVerification );
			
			initFidoClient();
			return;
		}
		
		// 초기 display화면 error인경우 처리
		String temp = data.getExtras().getString( "message" );
		// Stays -1 when message does not parse as JSON with an integer statusCode. The
		// JSONException is only printed, and processing continues.
		int statunscd = -1;

		try {
			JSONObject json = new JSONObject( temp );
			statunscd = json.getInt( "statusCode" );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		
		// Status code 6 maps to errorCode 26 and finishes at once. This exit does not clear
		// ASMManager or reset UAFProcessor.
		if(statunscd == 6){
			Intent OperationResultIntent = new Intent();
			OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
			OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
			OperationResultIntent.putExtra("errorCode",(short)26);
			setResult( RESULT_CANCELED, OperationResultIntent );
			finish();
			overridePendingTransition( 0, 0 );
			return;
		}
			
			if ( resultCode == RESULT_OK ) {
				
				try {
					// This path does not finish the activity itself.
					UAFProcessor.processResult(this, requestCode, data,m_UserSelectVerification);
				} catch (UAFException e) {
					ASMManager.clear();
					UAFProcessor.reset();	
					FidoLogger.logPlain("MainActivity - onActivityResult - UAFException :  " + e.getStatusCode());

					ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

					Intent OperationResultIntent = new Intent();
					OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
					OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
					// A status of 0xFF (255) is reported as errorCode 0. Any other status is
					// passed on as a short, e.g. 12 stays 12.
					if(e.getStatusCode()==0xFF){
						OperationResultIntent.putExtra("errorCode",(short)00);
					}else{
						OperationResultIntent.putExtra("errorCode",(short)e.getStatusCode());
					}
					
					setResult(RESULT_CANCELED, OperationResultIntent);
					finish();
					overridePendingTransition(0, 0);
					
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					ASMManager.clear();
					UAFProcessor.reset();
					ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

					Intent OperationResultIntent = new Intent();
					OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
					OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
					OperationResultIntent.putExtra("errorCode",(short)255);
					setResult(RESULT_CANCELED, OperationResultIntent);
					finish();
					overridePendingTransition(0, 0);
				}

			} else {
				ASMManager.clear();
				UAFProcessor.reset();
				ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

				Intent OperationResultIntent = new Intent();
				OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
				OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
				// Forwards the errorCode extra from the returned intent. Bundle.getShort gives 0
				// when that extra is absent.
				OperationResultIntent.putExtra("errorCode",data.getExtras().getShort("errorCode"));
				setResult(RESULT_CANCELED, OperationResultIntent);
				finish();
				overridePendingTransition(0, 0);
			}
	}

	

	@Override
	public void onPause() {
		// Turns off the transition animation when the activity is paused.
		overridePendingTransition( 0, 0 );
		super.onPause();
	}

	

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume from the intent that launched the activity.
		uafType = getIntent().getExtras().getString( "UAFIntentType" );

		FidoLogger.logTagged( FidoClientActivity.class, "FIDO Client onResume uafType : " + uafType );
		FidoLogger.logPlain( "FIDO Client onResume uafType : " + uafType );
		
		try {
		// A request is processed only when ASMManager.checkedASM is set, the gate is open, and
		// ASMManager is both initialized and has app registrations. If any of these is missing,
		// this resume does nothing.
		if ( ASMManager.checkedASM ) {

			if ( isEnableClient() ) {
				if ( ASMManager.isInitialized() && ASMManager.isGetAppRegistration() ) {
					// Closing the gate first keeps a later onResume, such as one after a started
					// activity returns, from sending the same request twice.
					turnOffClient();
					FidoLogger.logTagged( FidoClientActivity.class, "UAFProcessor.ProcessRequest(this, getIntent()) called" );
					UAFProcessor.processRequest(this, getIntent());
				}
			} else {
				FidoLogger.logTagged( FidoClientActivity.class, "clientstate is UAFClientDisable" );
			}

			return;
		}
			}catch (UAFException e) {
				e.printStackTrace();
				ASMManager.clear();
				UAFProcessor.reset();
				ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

				Intent OperationResultIntent = new Intent();
				OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
				OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
				OperationResultIntent.putExtra("errorCode",(short)e.getStatusCode());
				setResult(RESULT_CANCELED, OperationResultIntent);
				finish();
				overridePendingTransition(0, 0);
				
			}catch (Exception e) {
				e.printStackTrace();
				ASMManager.clear();
				UAFProcessor.reset();
				ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

				Intent OperationResultIntent = new Intent();
				OperationResultIntent.putExtra( "UAFIntentType", "UAF_OPERATION_RESULT" );
				OperationResultIntent.putExtra( "componentName", getComponentName().flattenToString() );
				OperationResultIntent.putExtra("errorCode",(short)255);
				setResult(RESULT_CANCELED, OperationResultIntent);
				finish();
				overridePendingTransition(0, 0);
				
			}
	}

	
	
	@Override
	public void onStart() {
		super.onStart();
		FidoLogger.logTagged( FidoClientActivity.class, "FIDO Client onStart" );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Re-initializes ASMList's list data count through initListDataCnt when this activity is
		// destroyed.
		ASMList.initListDataCnt();
	
	}
	
}
