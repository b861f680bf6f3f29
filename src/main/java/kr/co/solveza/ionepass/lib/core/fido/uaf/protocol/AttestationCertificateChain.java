/*
 * Holds an attestation certificate chain as Base64URL strings: the constructor encodes each raw
 * certificate in order, toBytes decodes them back in the same order, and Gson maps the object to
 * and from JSON.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class AttestationCertificateChain {
	public String[] attCerts;
    
    public AttestationCertificateChain(byte[][] certs) {
    	attCerts = new String[certs.length];
    	for (int i = 0; i < certs.length; i++) {
    		attCerts[i] = Base64URLHelper.encodeToString(certs[i]);
    	}
    }
    
    /**
     * Returns a new object built by Gson; the object it is called on is left unchanged.
     */
    public AttestationCertificateChain fromJSON(String json) {
    	return Util.gson.fromJson(json, AttestationCertificateChain.class);
    }

	/**
	 * 디바이스의 X.509 인증서 구조 리턴
	 *
	 * @return	Attestation 을 위한 x.509 인증서 구조
	 */
	public String[] getAttCerts() {
    	return attCerts;
    }
    
    public byte[][] toBytes() {
    	byte[][] certs = new byte[attCerts.length][];
    	for (int i = 0; i < attCerts.length; i++) {
    		certs[i] = Base64URLHelper.decode(attCerts[i]);
    	}
    	
    	return certs;
    }

	/**
	 * 현재 객체를 json 문자열로 변환
	 *
	 * @return json 문자열
	 */
	public String toJSON() {
    	return Util.gson.toJson(this);
    }
}
