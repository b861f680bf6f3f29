package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * TAG_AUTHENTICATOR_INFO (0x3811) of the GetInfo response: index, AAID, metadata (type u16, max
 * key handles u8, user verification u32, key protection u16, matcher protection u16, TC display
 * u16, authentication alg u16), content type, PNG characteristics, assertion scheme, attestation
 * types.
 */
public class AuthenticatorInfo {
	private byte authenticatorIndex;
	private byte[] AAID;
	private short authenticatorType;
	private byte maxKeyHandles;
	private int userVerification;
	private short keyProtection, matcherProtection, tcDisplay, authenticationAlg;
	private String displayContentType;
	private byte[] assertionScheme;
	private Short[] attestationType;
	private PNGInfo[] PNGs;

	public void setAuthenticatorIndex(byte authenticatorIndex) { this.authenticatorIndex = authenticatorIndex; }
	public byte[] getAAID() { return AAID; }
	public void setAAID(byte[] AAID) { this.AAID = AAID; }
	public void setAuthenticatorType(short authenticatorType) { this.authenticatorType = authenticatorType; }
	public void setMaxKeyHandles(byte maxKeyHandles) { this.maxKeyHandles = maxKeyHandles; }
	public void setUserVerification(int userVerification) { this.userVerification = userVerification; }
	public void setKeyProtection(short keyProtection) { this.keyProtection = keyProtection; }
	public void setMatcherProtection(short matcherProtection) { this.matcherProtection = matcherProtection; }
	public void setTCDisplay(short tcDisplay) { this.tcDisplay = tcDisplay; }
	public void setAuthenticationAlg(short authenticationAlg) { this.authenticationAlg = authenticationAlg; }
	public void setDisplayContentType(String displayContentType) { this.displayContentType = displayContentType; }
	public void setAssertionScheme(byte[] assertionScheme) { this.assertionScheme = assertionScheme; }
	public void setAttestationType(Short[] attestationType) { this.attestationType = attestationType; }
	public void setPNGs(PNGInfo[] PNGs) { this.PNGs = PNGs; }

	byte[] encode() throws AuthException {
		if (AAID == null || assertionScheme == null)
			throw new AuthException("AuthenticatorInfo의 필수 필드가 없음");
		byte[] metadata = ByteHelper.mergeMultipleByteArray(TLVHelper.convertBytes(authenticatorType), new byte[] { maxKeyHandles },
				TLVHelper.convertBytes(userVerification), TLVHelper.convertBytes(keyProtection), TLVHelper.convertBytes(matcherProtection),
				TLVHelper.convertBytes(tcDisplay), TLVHelper.convertBytes(authenticationAlg));
		byte[] pngs = null;
		if (PNGs != null)
			for (PNGInfo png : PNGs)
				pngs = ByteHelper.mergeMultipleByteArray(pngs, png.encode());
		byte[] attestations = null;
		if (attestationType != null)
			for (Short type : attestationType)
				attestations = ByteHelper.mergeMultipleByteArray(attestations, CmdTLV.tlv(Tags.Tag_Attestation_Type, CmdTLV.u16(type)));
		return CmdTLV.tlv(Tags.Tag_Authenticator_Info,
				CmdTLV.tlv(Tags.Tag_Authenticator_Index, CmdTLV.u8(authenticatorIndex)),
				CmdTLV.tlv(Tags.TAG_AAID, AAID),
				CmdTLV.tlv(Tags.Tag_Authenticator_Metadata, metadata),
				CmdTLV.tlv(Tags.Tag_TC_Display_Content_Type, displayContentType == null ? null : displayContentType.getBytes()),
				pngs,
				CmdTLV.tlv(Tags.Tag_Assertion_Scheme, assertionScheme),
				attestations);
	}
}
