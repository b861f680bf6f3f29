/*
 * Holds one stored authenticator key: its key ID, encoded public key, key format and signature
 * algorithm code; AuthResp looks these up by key ID and copies them onto an assertion before
 * verifying it.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

public class AuthPubKey {
	public short publicKeyFormat;
	public short signAlgorithm;
	public String publicKey;
	public String keyId;
	
	public String getKeyId(){
		return keyId;
	}
	
	public String getPublicKey(){
		return publicKey;
	}
	
	public short getPublicKeyFormat(){
		return publicKeyFormat;
	}
	
	public short getSignAlgorithm(){
		return signAlgorithm;
	}
	
	public void setKeyId(String keyId){
		this.keyId = keyId;
	}
	
	public void setPublicKey(String publicKey){
		this.publicKey = publicKey;
	}
	
	/**
	 * Narrows to short, keeping only the low 16 bits of the value.
	 */
	public void setPublicKeyFormat(int publicKeyFormat){
		this.publicKeyFormat = (short)publicKeyFormat;
	}
	
	public void setSignAlgorithm(int signAlgorithm){
		this.signAlgorithm = (short)signAlgorithm;
	}
	

}
