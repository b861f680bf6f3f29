/*
 * Runs an open-settings request as a chain of Handler messages, each stage posting the next
 * what-code to this same handler: 1 parses the JSON request, 2 encodes an authenticator command
 * from its index, 3 decodes that command locally and encodes a reply carrying status 6, and 4
 * decodes that reply and shows a confirmation dialog when its status is 6. A failure in stage 1, 2
 * or 4 sets statusCode to 1 and jumps to stage 5. Stage 5 wraps statusCode in a JSON response,
 * returns it as the activity result and finishes the activity. Stages share data only through the
 * fields below, so they must run in order on one instance.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.OpenSettingsRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.OpenSettingsResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.DeregisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.OpenSettingsCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.OpenSettingsCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class OpenSettingsHandler extends Handler {

	public ASMProcessorActivity activity;

	public String requestJson;

	public OpenSettingsRequest request;
	/**
	 * Encoded command written by stage 2 and read by stage 3.
	 */
	public byte[] commandData;
	/**
	 * Encoded reply written by stage 3 and decoded by stage 4.
	 */
	public byte[] responseData;
	public OpenSettingsCmdResp cmdResponse;

	/**
	 * Result code reported by stage 5; set to 1 on any failure before it is sent.
	 */
	public short statusCode;

	public static final String TAG = OpenSettingsHandler.class.getSimpleName();
	
	public OpenSettingsHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper asmDBHelper) {
		this.activity = activity;
		this.requestJson = requestJson;
	}

	@Override
	public void handleMessage(Message msg) {

		OpenSettingsResponse response;
		String respJson;

		switch(msg.what) {
			case 1: // Stage1_ParseRequestJson

				// Any parse exception leaves request null, which the next line turns into status
				// 1.
				request = null; try { request = OpenSettingsRequest.fromJSON(requestJson); } catch (Exception ex) { ex.printStackTrace(); }
				if (request == null) { statusCode = 1; sendEmptyMessage(5); return; }

				sendEmptyMessage(2);

				break;

			case 2: // Stage2_GenerateOpenSettingsCommand

				OpenSettingsCmd cmd = new OpenSettingsCmd();
				// The short index is narrowed to its low 8 bits, so 1 stays 1 but 256 would become
				// 0.
				cmd.setAuthenticatorIndex((byte)request.getAuthenticatorIndex().shortValue());
				byte[] cmdData = null; try { cmdData = cmd.encode(); } catch (AuthException ex) { ex.printStackTrace(); }

				commandData = cmdData;

				if (cmdData == null) { statusCode = 1; sendEmptyMessage(5); return; }

				sendEmptyMessage(3);

				break;

			case 3: // Stage3_CallProcessCmd

				// The cmdData local declared in case 2 is in scope here but not assigned on this
				// path, so it is reloaded from the field stage 2 filled.
				cmdData = commandData;

				if (FIDODebug.Debug) {
					String hexCmdData = ByteHelper.byteArrayToHexString(cmdData);
					String debugMsg = "Auth_OpenSettings 요청 메시지: " + hexCmdData;
				}

				byte[] respData = null;

				// On failure the error response built in the catch block is passed on instead
				buildResponse: {
					try {
						// Only checks that the encoded command parses; the decoded value itself is
						// not used.
						OpenSettingsCmd.decode(cmdData);
					} catch (AuthException ex) {
						DeregisterCmdResp failResp = new DeregisterCmdResp();
						failResp.setStatusCode((short) 1);
						try { respData = failResp.encode(); } catch (AuthException exx) { }

						if (FIDODebug.Debug) { Log.e("c", "Auth_OpenSettings 응답 메시지(명령어 디코딩이 실패하였음): " + ByteHelper.byteArrayToHexString(respData)); }
						break buildResponse;
					}

					OpenSettingsCmdResp cmdResp = new OpenSettingsCmdResp();
					// Status 6 is the value stage 4 checks for before showing the confirmation
					// dialog.
					cmdResp.setStatusCode((short) 6);
					try { respData = cmdResp.encode(); } catch (AuthException ex) {
						DeregisterCmdResp failResp = new DeregisterCmdResp();
						failResp.setStatusCode((short) 1);
						try { respData = failResp.encode(); } catch (AuthException exx) { }

						if (FIDODebug.Debug) { Log.e("c", "Auth_OpenSettings 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(respData)); }
						break buildResponse;
					}

					if (FIDODebug.Debug) {
						String hexRespData = ByteHelper.byteArrayToHexString(respData);
						String debugMsg = "Auth_OpenSettings 응답 메시지(지원하지 않음): " + hexRespData;
					}
				}

				// Holds either the status-6 reply or the fallback reply built in a catch block.
				responseData = respData;

				sendEmptyMessage(4);

				break;

			case 4: // Stage4_CheckOpenSettingsCmdResp

				// If responseData is not a decodable OpenSettingsCmdResp, the chain ends through
				// stage 5 with status 1.
				try { cmdResponse = OpenSettingsCmdResp.decode(responseData); } catch (AuthException ex) {
					ex.printStackTrace();
					statusCode = 1;
					sendEmptyMessage(5);
					return;
				}
				statusCode = 0;
				Short cmdRespStatusCode = cmdResponse.getStatusCode();

				// On this path no further stage message is posted from here.
				if (cmdRespStatusCode.shortValue() == 6) {
					activity.openConfirmDialog("OpenSetting 기능을 지원하지 않습니다.");
				}

				break;

			case 5: // Stage5_ReturnOpenSettingsResponse

				response = new OpenSettingsResponse();
				response.setStatusCode(statusCode);

				respJson = response.toJSON();

				if (FIDODebug.Debug) {
					String debugMsg = "ASM OpenSettings 응답 메시지: " + respJson;
				}
				
				ASMProcessorActivity.ACCESS_AUTH_STATE = 164;

				Intent data = new Intent();
				data.putExtra("message", respJson);
				// The JSON travels back to the caller in the "message" extra of the result Intent.
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				// Passing 0 for both animations makes the activity close without a transition.
				activity.overridePendingTransition(0, 0);

				break;

		}

	}

}
