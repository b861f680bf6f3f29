/*
 * Answers an ASM GetInfo request as five steps that this handler posts to itself as messages. Step
 * 1 parses the JSON request and encodes an Auth_GetInfo command. Step 2 checks that command and
 * builds the authenticator's TLV reply from the authenticator database. Step 3 decodes that reply
 * and checks its status, step 4 builds the output from the ASM database, and step 5 returns the
 * JSON response to the activity and finishes it. Each step passes data to the next through the
 * public fields, so a step relies on the earlier ones having filled them. Any failure sets
 * statusCode to 1 and jumps straight to step 5.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetInfoOut;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetInfoRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.GetInfoResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.Version;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMAuthenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.GetInfoCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.GetInfoCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.PNGInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.PalletteInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthConst;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.PNG;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Pallette;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;
import com.google.gson.Gson;
import app.auth.sign.GetInfoResponseEncoder;

//[ASM] ASM GetInfo 명령 처리 핸들러
public class GetInfoHandler extends Handler {
	public static final String TAG = GetInfoHandler.class.getSimpleName();
	public ASMProcessorActivity activity; 				//ASM 프로세서 액티비티
	public String requestJson; 							//ASM GetInfo 요청 메시지
	public ASMDBHelper dbHelper; 						//ASM 데이터베이스 헬퍼
	public GetInfoRequest request; 					//GetInfo 요청 객체
	public GetInfoOut output; 							//GetInfo 출력값
	/**
	 * Set to 1 by any failing step and explicitly to 0 only in step 4; step 5 attaches output only
	 * when this is 0.
	 */
	public short statusCode; 							//ASM 상태 코드
	public byte[] requestBytes; 						//Auth_GetInfo 요청 메시지
	/**
	 * Filled in step 2 with either the encoded reply or the fallback encoding, then decoded in
	 * step 3.
	 */
	public byte[] responseBytes; 						//Auth_GetInfo 응답 메시지
	public GetInfoCmdResp cmdResponse; 				//Auth_GetInfo 응답 메시지 객체
	//[ASM] GetInfo 핸들러 생성자
	public GetInfoHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper dbHelper) {
		// Only stores the inputs; no work happens until message 1 is handled.
		this.activity = activity;
		this.requestJson = requestJson;
		this.dbHelper = dbHelper;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each case ends by posting the next step with sendEmptyMessage, so the steps run as
		// separate messages on this handler's looper rather than in one call; any other what value
		// is ignored.
		switch (msg.what) {
			case 1: //명령 요청 메시지 디코딩
				request = null;
				try {
					// A parse exception is swallowed and leaves request null, which the check
					// below turns into status 1; none of the request's fields are read later.
					request = GetInfoRequest.fromJSON(requestJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (request == null) {
					statusCode = 1;
					sendEmptyMessage(5);
					return;
				}
				//Auth_GetInfo 명령 인코딩
				try {
					// The command takes no input from the request; its bytes become the input that
					// step 2 validates.
					requestBytes = GetInfoCmd.encode();
				} catch (AuthException e) {
					e.printStackTrace();
					statusCode = 1;
					sendEmptyMessage(5);
					return;
				}
				sendEmptyMessage(2);
				break;
			case 2: //Auth_GetInfo 명령 처리
				GetInfoCmdResp authResp = new GetInfoCmdResp();
				byte[] authRespBytes;
				// Labelled block so that both failure paths can skip straight to storing
				// authRespBytes; every path through it assigns authRespBytes, either the encoded
				// reply or the fallback from GetInfoResponseEncoder.
				process: {
					try {
						GetInfoCmd.isGetInfoCmdTLV(requestBytes);
					} catch (AuthException e) {
						// An invalid command still yields a response byte array rather than an
						// exception, so step 3 decides the outcome from what it decodes.
						authRespBytes = GetInfoResponseEncoder.encodeGetInfoResponse();
						if (FIDODebug.Debug) {
							Log.e("b", "Auth_GetInfo 요청 메시지(유효한 명령어가 아닙니다): " + ByteHelper.byteArrayToHexString(authRespBytes));
						}
						break process;
					}
					authResp.setAPIVersion((byte) 1);
					AuthDBHelper authDBHelper = AuthDBHelper.getInstance(activity);
					// Each installed authenticator row becomes one AuthenticatorInfo entry, in the
					// order the database returns them.
					Authenticator[] authenticators = authDBHelper.getAllAuthenticators();
					kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.AuthenticatorInfo[] cmdInfos;
					if (authenticators == null) {
						if (FIDODebug.Debug) {
							Log.e("b", "인증장치가 하나도 설치되어 있지 않음");
						}
						// With no authenticators the reply carries a null info array, and
						// authResp.encode must cope with it.
						cmdInfos = null;
					} else {
						cmdInfos = new kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.AuthenticatorInfo[authenticators.length];
						for (int i = 0; i < authenticators.length; i ++) {
							cmdInfos[i] = new kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.AuthenticatorInfo();
							Authenticator authenticator = authenticators[i];
							kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.AuthenticatorInfo info = cmdInfos[i];
							info.setAuthenticatorIndex(authenticator.getAuthenticatorIndex());
							info.setAAID(authenticator.getAAID());
							info.setAuthenticatorType(authenticator.getAuthenticatorType());
							info.setMaxKeyHandles(authenticator.getMaxKeyHandles());
							info.setUserVerification(authenticator.getUserVerification());
							info.setKeyProtection(authenticator.getKeyProtection());
							info.setMatcherProtection(authenticator.getMatcherProtection());
							info.setTCDisplay(authenticator.getTCDisplay());
							info.setAuthenticationAlg(authenticator.getAuthenticationAlg());
							info.setDisplayContentType(authenticator.getContentType());
							info.setAssertionScheme(AuthConst.Assertion_Scheme);
							boolean attestationFull = authenticator.isAttestationFull();
							boolean attestationSurrogate = authenticator.isAttestationSurrogate();
							//15879: Basic Full, 15880: Basic Surrogate
							if (attestationFull && attestationSurrogate) {
								info.setAttestationType(new Short[] { (short) 15879, (short) 15880 });
							} else if (attestationFull) {
								info.setAttestationType(new Short[] { (short) 15879 });
							} else if (attestationSurrogate) {
								info.setAttestationType(new Short[] { (short) 15880 });
							}
							// The AAID is read back from info, which is the value just copied from
							// the database row, and used to look up this authenticator's PNG
							// descriptors.
							byte[] aaid = info.getAAID();
							PNG[] pngs;
							try {
								pngs = authDBHelper.getPNGs(aaid);
							} catch (AuthException e) {
								if (FIDODebug.Debug) {
									Log.e("b", "PNG 조회 명령 실행 중 에러가 발생함");
								}
								// A failed PNG lookup is logged and treated as having no PNGs, so
								// the entry is still sent without them.
								pngs = null;
							}
							if (pngs != null) {
								PNGInfo[] pngInfos = new PNGInfo[pngs.length];
								for (int p = 0; p < pngs.length; p ++) {
									pngInfos[p] = new PNGInfo();
									pngInfos[p].setWidth(pngs[p].getWidth());
									pngInfos[p].setHeight(pngs[p].getHeight());
									pngInfos[p].setBitDepth(pngs[p].getBitDepth());
									pngInfos[p].setColorType(pngs[p].getColorType());
									pngInfos[p].setCompression(pngs[p].getCompression());
									pngInfos[p].setFilter(pngs[p].getFilter());
									pngInfos[p].setInterlace(pngs[p].getInterlace());
									Pallette[] pallettes;
									try {
										// Pallettes are keyed by the PNG's own AAID and sequence
										// number, so each PNG gets only its own colour entries.
										pallettes = authDBHelper.getPallettes(pngs[p].getAAID(), pngs[p].getSeq());
									} catch (AuthException e) {
										if (FIDODebug.Debug) {
											Log.e("b", "Pallette 조회 명령 실행 중 에러가 발생함");
										}
										// A failed lookup leaves this PNG without pallettes
										// instead of failing the whole reply.
										pallettes = null;
									}
									if (pallettes != null) {
										PalletteInfo[] palletteInfos = new PalletteInfo[pallettes.length];
										for (int c = 0; c < pallettes.length; c ++) {
											palletteInfos[c] = new PalletteInfo();
											palletteInfos[c].setR(pallettes[c].getR());
											palletteInfos[c].setG(pallettes[c].getG());
											palletteInfos[c].setB(pallettes[c].getB());
										}
										pngInfos[p].setPallettes(palletteInfos);
									}
								}
								info.setPNGs(pngInfos);
							}
						}
					}
					authResp.setAuthenticatorInfo(cmdInfos);
					// Status 0 marks success; step 3 moves on to step 4 only when the decoded
					// status is 0.
					authResp.setStatusCode((short) 0);
					try {
						authRespBytes = authResp.encode();
					} catch (AuthException e) {
						authRespBytes = GetInfoResponseEncoder.encodeGetInfoResponse();
						if (FIDODebug.Debug) {
							Log.e("b", "Auth_GetInfo 요청 메시지(정보조회 응답 객체 인코딩에 실패함): " + ByteHelper.byteArrayToHexString(authRespBytes));
						}
						break process;
					}
				}
				// Reached after success and after either break process, because authRespBytes is
				// always set before the block is left.
				responseBytes = authRespBytes;
				sendEmptyMessage(3);
				break;
			case 3: //Auth_GetInfo 처리 결과 처리
				boolean result = true;
				try {
					// cmdResponse is used only for its status code; later steps do not read the
					// authenticator data inside it.
					cmdResponse = GetInfoCmdResp.decode(responseBytes);
				} catch (AuthException e) {
					e.printStackTrace();
					statusCode = 1;
					sendEmptyMessage(5);
					return;
				}
				// A nonzero status becomes ASM status 1 and skips step 4.
				if (cmdResponse.getStatusCode() != 0) {
					result = false;
					statusCode = 1;
				}
				if (result) {
					sendEmptyMessage(4);
				} else {
					sendEmptyMessage(5);
				}
				break;
			case 4: //데이터베이스에서 GetInfo 출력값 가져오기
				output = new GetInfoOut();
				// The output is built from the ASM database, not from the decoded Auth_GetInfo
				// reply; step 3 only decides whether this step runs.
				ASMAuthenticator[] auths = dbHelper.getAllAuthenticators();
				AuthenticatorInfo[] authInfo = null;
				if (auths != null) {
					authInfo = new AuthenticatorInfo[(auths.length)];
					Gson gson = new Gson();
					for (int i = 0; i < authInfo.length; i ++) {
						authInfo[i] = new AuthenticatorInfo();
						authInfo[i].setAAID(auths[i].getAAID());
						String verJson = auths[i].getAsmVersions();
						// Versions, attestation types, extension IDs and PNG characteristics are
						// held as JSON strings in the ASM rows and are parsed here with Gson into
						// typed arrays.
						Version[] asmVers = gson.fromJson(verJson, Version[].class);
						authInfo[i].setASMVersions(asmVers);
						authInfo[i].setAssertionScheme(auths[i].getAssertionscheme());
						authInfo[i].setAttachmentHint(auths[i].getAttachmentHint());
						String attestJson = auths[i].getAttestationTypes();
						Short[] attests = gson.fromJson(attestJson, Short[].class);
						authInfo[i].setAttestationTypes(attests);
						authInfo[i].setAuthenticationAlgorithm(auths[i].getAuthenticationAlg());
						authInfo[i].setAuthenticatorIndex(auths[i].getAuthenticatorIndex());
						authInfo[i].setDescription(auths[i].getDescription());
						authInfo[i].setHasSettings(auths[i].isHasSettings());
						authInfo[i].setIcon(auths[i].getIcon());
						authInfo[i].setKeyProtection(auths[i].getKeyProtection());
						authInfo[i].setMatcherProtection(auths[i].getMatcherProtection());
						authInfo[i].setRoamingAuthenticator(auths[i].isRoamingAuthenticator());
						authInfo[i].setSecondFactorOnly(auths[i].isSecondFactorOnly());
						String supportJson = auths[i].getSupportedExtensionIds();
						String[] supports = gson.fromJson(supportJson, String[].class);
						authInfo[i].setSupportedExtensionIDs(supports);
						authInfo[i].setTcDisplay(auths[i].getTCDisplay());
						authInfo[i].setTcDisplayContentType(auths[i].getTCContentType());
						String pngJson = auths[i].getTCPNGs();
						DisplayPNGCharacteristicsDescriptor[] pngs = gson.fromJson(pngJson, DisplayPNGCharacteristicsDescriptor[].class);
						authInfo[i].setTcDisplayPNGCharacteristics(pngs);
						authInfo[i].setTitle(auths[i].getTitle());
						authInfo[i].setUserEnrolled(auths[i].isUserEnrolled());
						authInfo[i].setUserVerification(auths[i].getUserVerification());
					}
				}
				// No ASM authenticators gives an empty array rather than null, so the response
				// always has an authenticators list.
				if (authInfo == null)
					authInfo = new AuthenticatorInfo[] { };
				output.setAuthenticators(authInfo);
				statusCode = 0;
				sendEmptyMessage(5);
				break;
			case 5: //명령 처리 응답 생성
				GetInfoResponse getInfoResp = new GetInfoResponse();
				getInfoResp.setStatusCode(statusCode);
				if (statusCode == 0) {
					getInfoResp.setResponseData(output);
				}
				String respMessage = getInfoResp.toJSON();
				// ACCESS_AUTH_STATE is static, so this write is shared across all
				// ASMProcessorActivity instances and outlives this request.
				ASMProcessorActivity.ACCESS_AUTH_STATE = 164;
				Intent intent = new Intent();
				intent.putExtra("message", respMessage);
				// The JSON goes back to the caller under the "message" extra with RESULT_OK even
				// when statusCode is 1; the status inside the JSON carries the outcome.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				// Passing zero for both animations suppresses the closing transition after finish.
				activity.overridePendingTransition(0, 0);
				break;
		}
	}

}
