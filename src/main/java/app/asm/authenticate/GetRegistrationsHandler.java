/*
 * Answers an ASM GetRegistrations request in two steps that this handler posts to itself as
 * messages. Step 1 parses the request, finds the addressed authenticator, and gathers the app IDs
 * and key IDs registered for this caller, facet and user. Step 2 returns the JSON response to the
 * activity and finishes it. Any failure in step 1 sets statusCode to 1 and goes straight to step
 * 2.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AppRegistration;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetRegistrationsOut;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetRegistrationsRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetRegistrationsResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMAuthenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility.ASMUtility;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;

//[ASM] ASM GetRegistrations 명령 처리 핸들러
public class GetRegistrationsHandler extends Handler {
	public static final String TAG = GetRegistrationsHandler.class.getSimpleName();
	public ASMProcessorActivity activity; 				//ASM 프로세서 액티비티
	public String requestJson; 						//ASM GetRegistrations 요청 메시지
	public ASMDBHelper dbHelper; 						//ASM 데이터베이스 헬퍼
	public String userName; 							//사용자 이름
	public int userIndex; 								//사용자 인덱스
	public String facetId; 							//호출 애플리케이션 Facet ID
	public GetRegistrationsRequest request; 			//GetRegistrations 요청 객체
	public ASMAuthenticator authenticator; 			//ASM 인증장치 객체
	public GetRegistrationsOut output; 				//GetRegistrations 출력값
	/**
	 * Never set to 0 here; success relies on the field's default value of 0.
	 */
	public short statusCode; 							//ASM 상태 코드
	//[ASM] GetRegistrations 핸들러 생성자
	public GetRegistrationsHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper dbHelper, String userName, int userIndex, String facetId) {
		this.activity = activity;
		this.requestJson = requestJson;
		this.dbHelper = dbHelper;
		this.userName = userName;
		this.userIndex = userIndex;
		this.facetId = facetId;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1: //명령 요청 메시지 디코딩
				request = null;
				try {
					request = GetRegistrationsRequest.fromJSON(requestJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (request == null) {
					statusCode = 1;
					sendEmptyMessage(2);
					return;
				}
				// The authenticator index from the request selects the ASM row; an unknown index
				// yields status 1.
				short index = request.getAuthenticatorIndex();
				authenticator = dbHelper.getASMAuthenticator(index);
				if (authenticator == null) {
					statusCode = 1;
					sendEmptyMessage(2);
					return;
				}
				// Both the caller ID and the facet ID are passed to getAppIds Base64URL-encoded.
				String callerID = Base64URLHelper.encodeToString(ASMUtility.getCallerID(activity));
				String appID = Base64URLHelper.encodeToString(facetId.getBytes()); //appID는 처리했던 FacetID와 동일하다.
				String[] appIDs = dbHelper.getAppIds(authenticator.getAAID(), callerID, appID, userName, userIndex);
				AppRegistration[] regs = null;
				// No app IDs gives an empty registration list, which is still a success.
				if (appIDs == null) {
					regs = new AppRegistration[] { };
				} else {
					regs = new AppRegistration[appIDs.length];
					for (int i = 0; i < regs.length; i ++) {
						// Each app ID gets its own key ID lookup, filtered by the same
						// authenticator AAID and user.
						String[] keyIDs = dbHelper.getKeyIds(authenticator.getAAID(), appIDs[i], userName, userIndex);
						regs[i] = new AppRegistration(appIDs[i], keyIDs);
					}
				}
				output = new GetRegistrationsOut();
				output.setAppRegs(regs);
				sendEmptyMessage(2);
				break;
			case 2: //명령 처리 응답 생성
				GetRegistrationsResponse getInfoResp = new GetRegistrationsResponse();
				getInfoResp.setStatusCode(statusCode);
				// Output is attached only on success, so a failed request returns just the status.
				if (statusCode == 0) {
					getInfoResp.setResponseData(output);
				}
				String respMessage = getInfoResp.toJSON();
				ASMProcessorActivity.ACCESS_AUTH_STATE = 164;
				Intent intent = new Intent();
				intent.putExtra("message", respMessage);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				activity.overridePendingTransition(0, 0);
				break;
		}
	}

}
