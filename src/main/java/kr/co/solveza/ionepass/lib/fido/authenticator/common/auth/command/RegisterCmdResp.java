/*
 * Encodes and decodes a registration command response as nested tag-length-value bytes. An outer
 * response tag wraps a status code and, only when the status is zero, an authenticator assertion,
 * an optional key handle and any extension entries. decode walks the buffer with a running offset,
 * checks each tag and the declared outer length, and fills a new instance through its setters.
 * encode sizes the buffer with calcTLVSize, which runs checkFieldsValid first, then writes the
 * same layout in the same order. Both turn index overruns into AuthException, and every tag and
 * length field takes two bytes.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.Extension;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.assertion.RegAssertionDecoder;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class RegisterCmdResp {

	public static final String TAG = "RegisterCmdResp";

	/**
	 * Boxed so that null can mean unset, which checkFieldsValid rejects.
	 */
	public Short statusCode;
	
	public RegAssertion regAssertion;
	public byte[] keyHandle;
	public ExtensionCmd[] extCmds;
	
	
	/**
	 * Raw assertion bytes kept by decode; encode does not read this and re-encodes regAssertion
	 * instead.
	 */
	public byte[] regAssertionTLV;
	

	/**
	 * Never returns false: it either returns true or throws. A null status fails, and a non-zero
	 * status needs nothing else. Status zero requires an assertion, because calcTLVSize and encode
	 * dereference it in that case.
	 */
	public boolean checkFieldsValid() throws AuthException {
		
		if (statusCode == null) {
			if (FIDODebug.Debug){
				Log.e(TAG, "statusCode가 null임");
			}
			throw new AuthException("statusCode가 null임");
		}
		
		if (statusCode != 0) {
      return true;
		}else{

			if (regAssertion == null) {
				if (FIDODebug.Debug){
					Log.e(TAG, "RegAssertion이 null임");
				}
				throw new AuthException("RegAssertion이 null임");
			}

			return true;

		}
	}

	private short calcTLVSize() throws AuthException {
		checkFieldsValid();
		
		// Outer tag and length headers, two bytes each.
		short retSize = 4;// Tag_UAFV1_Register_Cmd_Response

		// Status code element: 2-byte tag, 2-byte length and 2-byte value.
		retSize += (2 + 2 + 2);// Tag_StatusCode
		
		//RegAssertion 크기를 추가한다.
		if (statusCode == 0)
		{
			// Example: a 100-byte assertion and a 16-byte key handle with no extensions give 4 + 6
			// + 104 + 20 = 134 bytes. The running total is a short, so it wraps past 32767.
			retSize += (2 + 2) + regAssertion.calcTLVSize(); // Tag_Authenticator_Assertion
	
			if (keyHandle != null){	// keyHandle_present
				retSize += 2 + 2 + keyHandle.length;// KeyHandle
			}

			if (extCmds != null){
				for(int i = 0; i < extCmds.length; ++i) {
					// extension tag/length header, then the ID and data TLVs
					retSize += 4 + 2 + 2 + extCmds[i].getIDCmd().length + 2 + 2 + extCmds[i].getDataCmd().length;
				}
			}
		}
		
		return retSize;
	}

	/**
	 * Decode 처리기
	 * @param tlv decoding binary
	 * @return RegisterCmdResp
	 * @throws AuthException 
	 */
	public static RegisterCmdResp decode(byte[] tlv) throws AuthException {
		
		RegisterCmdResp RegCmdResp;
		
		try
		{
			RegCmdResp = new RegisterCmdResp();
		
			if (tlv == null) {
				if (FIDODebug.Debug){
					Log.e(TAG, "디코딩할 TLV가 null임");
				}
				throw new AuthException();
			}
			
			int offset = 0;

			// Tag_UAFV1_Register_Cmd_Response
			short Tag = TLVHelper.getTag(tlv,offset);

			// The first tag must be the register response tag; otherwise the buffer is rejected
			// before any length is read.
			if(Tag != 13826) {
				if (FIDODebug.Debug){
					Log.e(TAG, "첫번째 태그가 Tag_UAFV1_Register_Cmd_Response가 아님");
				}
				throw new AuthException("첫번째 태그가 Tag_UAFV1_Register_Cmd_Response가 아님");
			}

			offset += 2;
			
			short Length = TLVHelper.getLength(tlv, offset);
			
			offset += 2;

			// The outer length counts everything after the 4-byte header, so it must equal the
			// buffer length minus 4; a 134-byte buffer must declare 130.
			if (Length + 4 != tlv.length) {
				if (FIDODebug.Debug){
					Log.e(TAG, "TLV의 길이 필드 값이 잘못됨");
				}
				throw new AuthException("TLV의 길이 필드 값이 잘못됨");
			}

			// Tag_StatusCode
			Tag = TLVHelper.getTag(tlv, offset);

			if (Tag != 10248) {
				if (FIDODebug.Debug){
					Log.e(TAG, "TLV에 상태코드가 없음");
				}
				throw new AuthException("TLV에 상태코드가 없음");
			}

			offset += 2;
			Length = TLVHelper.getLength(tlv, offset);

			offset += 2;

			// The status value must be exactly two bytes, read as one short.
			if (Length != 2) {
				if (FIDODebug.Debug){
					Log.e(TAG, "TLV에 상태코드 길이가 2가 아님");
				}
				throw new AuthException("TLV에 상태코드 길이가 2가 아님");
			}

			// Status Code
			short statusCode = TLVHelper.getShortValue(tlv, offset);
			RegCmdResp.setStatusCode(statusCode);
			offset += 2;

			// Only a zero status carries further elements; for any other status, decoding returns
			// right after the status.
			if(statusCode == 0)
			{
				// Tag_Authenticator_Assertion
				Tag = TLVHelper.getTag(tlv, offset);
	
				if (Tag != 10255) {
					if (FIDODebug.Debug){
						Log.e(TAG, "태그가 Tag_Authenticator_Assertion가 아님");
					}
					throw new AuthException("태그가 Tag_Authenticator_Assertion가 아님");
				}

				offset += 2;
				Length = TLVHelper.getLength(tlv, offset);
	
				offset += 2;
	
				// The assertion body is copied out and decoded on its own. The same copy is stored
				// as regAssertionTLV, and its length advances the offset.
				byte[] RegAssertionTLV = ByteHelper.copyByteArray(tlv, offset, Length);
		        RegCmdResp.setRegAssertion(new RegAssertionDecoder().decode(RegAssertionTLV));
				
		        RegCmdResp.setRegAssertionTLV(RegAssertionTLV);
		        
		        offset += RegAssertionTLV.length;
	
				// After the assertion there may be a key handle, then extension entries; any other
				// tag is rejected.
				if (offset < tlv.length) {
					Tag = TLVHelper.getTag(tlv, offset);
		
					if (Tag != 10241 && Tag != 15889 && Tag != 15890 && Tag != 10241) {
						if (FIDODebug.Debug){
							Log.e(TAG, "태그가 Tag_KeyHandle이 아님");
						}
						throw new AuthException("태그가 Tag_KeyHandle이 아님");
					}
		
					// The key handle is read only when its tag comes first. Otherwise the offset
					// stays put and the extension loop starts at that same tag.
					if (Tag == 10241) {
						offset += 2;
						Length = TLVHelper.getLength(tlv, offset);
		
						offset += 2;
						RegCmdResp.setKeyHandle(TLVHelper.getValue(tlv, offset, Length));
		
						offset += Length;
					}
	
					if (offset < tlv.length) {
						ArrayList<ExtensionCmd> extCmds = new ArrayList<ExtensionCmd>();
						Tag = TLVHelper.getTag(tlv, offset);
	
						// Each extension is decoded in place, and the offset moves by that
						// extension's own calculated size. The loop stops at a foreign tag or at
						// the end of the buffer.
						while(Tag == 15889 || Tag == 15890)  {
							ExtensionCmd ext = ExtensionCmd.decode(tlv, offset);
							extCmds.add(ext);
							offset += ext.calcTLVSize();
							if (offset >= tlv.length) {
								break;
							}
	
							Tag = TLVHelper.getTag(tlv, offset);
						}
	
						// extCmds stays null when no extension was read, rather than holding an
						// empty array.
						if (extCmds.size() > 0) {
							RegCmdResp.extCmds = new ExtensionCmd[extCmds.size()];
							extCmds.toArray(RegCmdResp.extCmds);
						}
					}
				}
	
				//최종적으로 체크한다. 디코딩한 버퍼랑 디코딩된 요소의 크기 합이 같아야 한다.
				if (offset != tlv.length) {
					if (FIDODebug.Debug){
						Log.e(TAG, "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
					}
					throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			if (FIDODebug.Debug){
				Log.e(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함");
			}
			
			// Any read past the buffer inside the try is reported as AuthException, so callers
			// handle a single exception type.
			throw new AuthException("디코딩 TLV 영역 밖의 데이타에 접근함");
		}
		
		return RegCmdResp;
	}

	/**
	 * Encode 처리기
	 * @return binary
	 * @throws AuthException 
	 */
	public byte[] encode() throws AuthException {
		try
		{
			// calcTLVSize validates first, so a null status, or a missing assertion with status
			// zero, throws before any buffer is allocated.
			short tlvSize = calcTLVSize();
			
			byte[] tlv = new byte[tlvSize];
			int offset = 0;

			// Tag_UAFV1_Register_Cmd_Response
			TLVHelper.setTag((short) 13826, tlv, offset);
			offset += 2;
	
			// The outer length excludes its own 4-byte header.
			TLVHelper.setLength((short)(tlvSize - 4), tlv, offset);
			offset += 2;
	
			// Tag_StatusCode
			TLVHelper.setTag((short) 10248, tlv, offset);
			offset += 2;
	
			TLVHelper.setLength((short) 2, tlv, offset);
			offset += 2;
	
			// Status Code
			TLVHelper.setShortValue(statusCode, tlv, offset);
			offset += 2;
	
			if (statusCode == 0)
			{
				// Tag_RegAssertion
				byte[] RegAssertionTLV = regAssertion.encode();
		
				// The assertion is already encoded at this point, so its actual byte length can be
				// written into the length field.
				TLVHelper.setTag((short) 10255, tlv, offset);
				offset += 2;
		
				TLVHelper.setLength((short)RegAssertionTLV.length, tlv, offset);
				offset += 2;
		
				TLVHelper.setValue(RegAssertionTLV, tlv, offset);
				offset += RegAssertionTLV.length;
		
				if (keyHandle != null){
					TLVHelper.setTag((short) 10241, tlv, offset);
					offset += 2;
		
					TLVHelper.setLength((short)keyHandle.length, tlv, offset);
					offset += 2;
		
					TLVHelper.setValue(keyHandle, tlv, offset);
					offset += keyHandle.length;
				}
		
				if(extCmds != null) {
					for(int i = 0; i < extCmds.length; ++i) {
						// Each extension encodes its complete element, header included, so the
						// bytes are copied in unchanged.
						byte[] extCmdTLV = extCmds[i].encode();
		
						TLVHelper.setValue(extCmdTLV, tlv, offset);
						offset += extCmdTLV.length;
					}
				}
		
				//최종적으로 체크한다. 인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림
				if (offset != tlvSize) {
					if (FIDODebug.Debug){
						Log.e(TAG, "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
					}
					throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
				}
			}
			

			return tlv;
		}
		catch (IndexOutOfBoundsException e)
		{
			if (FIDODebug.Debug){
				Log.e(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함");
			}
			
			throw new AuthException("인코딩 버퍼 밖의 영역에 값을 설정하려함");
		}
	}
	
	/**
	 * Obj 에 대한 서로 비교하여 동일성을 비교한다.
	 * @return bool
	 */
    public boolean equal(RegisterCmdResp obj) {
        boolean Result = true;
        
		if (obj == null)
			return false;
		
		// Status, assertion and key handle are compared; extension commands and the stored raw
		// assertion bytes take no part in the result.
		if (!FIDODebug.equal(this.statusCode, obj.getStatusCode())) {
			return false;
		}
		
		// Two null assertions match, while a null on only one side does not.
		if(this.regAssertion == null) {
			if(obj.getRegAssertion() != null)
			{
				return false; 
			}
		}
		else if (!this.regAssertion.equal(obj.getRegAssertion()))
			return false;

		if (!FIDODebug.equal(this.keyHandle, obj.getKeyHandle())) {
			return false;
		}
		
        return Result;
    }

    /**
     * RegCmdResp 객체를 순수 문자열 형태로 변환한다. 
     */
	@Override
	public String toString() {
		// Byte arrays and the extension array are rendered element by element through
		// Arrays.toString.
		return "RegisterCmdResp [statusCode=" + statusCode + ", regAssertion=" + regAssertion + ", keyHandle=" + Arrays.toString(keyHandle) + ", regAssertionTLV=" + Arrays.toString(regAssertionTLV) + ", extCmds=" + Arrays.toString(extCmds) + "]";
	}
	

    public Short getStatusCode() {
    	return this.statusCode;
	}

    public void setStatusCode(Short val) {
    	this.statusCode = val;
	}
	
    public RegAssertion getRegAssertion() {
    	return this.regAssertion;
	}

    public void setRegAssertion(RegAssertion val) {
    	this.regAssertion = val;
	}

    public byte[] getKeyHandle() {
    	return this.keyHandle;
	}

    public void setKeyHandle(byte[] val) {
    	this.keyHandle = val;
	}

	public byte[] getRegAssertionTLV() {
		return regAssertionTLV;
	}

	public void setRegAssertionTLV(byte[] regAssertionTLV) {
		this.regAssertionTLV = regAssertionTLV;
	}

	
	public void setExtensionCmd(ExtensionCmd[] extCmds) {
		this.extCmds = extCmds;
	}
	
    /**
     * Returns null when no extension commands are set. Otherwise it returns one Extension per
     * command in the same order, so an empty extCmds array gives an empty result.
     */
    public Extension[] getExtension() {
    	ArrayList<Extension> extensionList = new ArrayList<Extension>();
    	
    	if(extCmds != null) {
    		for(int i = 0; i < extCmds.length; ++i) {
    			extensionList.add(extCmds[i].getExtension());
    		}
    		
    		Extension[] extArr = new Extension[extensionList.size()];
    		extensionList.toArray(extArr);
    		return extArr;
    	}
	
    	return null;
	}
}
