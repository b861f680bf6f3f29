/*
 * Holds a user name and challenge and computes or checks an HMAC-SHA256 keyed by a caller-supplied
 * secret through CryptoHelper. The MAC input is the user name followed by the challenge.
 * Verification recomputes the value from the current fields, so it matches generateHMAC's output
 * only when the fields and the secret are unchanged.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;

/**
 * Builds and checks an HMAC over the user name and challenge.
 */
public class ServerData {

  public String userName;
  public String challenge;
  
  public ServerData(String userName, String challenge) {
    this.userName = userName;
    this.challenge = challenge;
  }
  
  public String generateHMAC(String secret) {
    String hmac = null;
    String data = this.userName + this.challenge;

    try {
      hmac = CryptoHelper.hmacWithSHA256(data, secret);
    } catch (AuthException e) {
      e.printStackTrace();
    }

    return hmac;
  }

  public void setChallenge(String challenge) {
    this.challenge = challenge;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public boolean verifyHMAC(String HMAC, String secret) {
    boolean result = false;
    String hmac = null;
    String data = this.userName + this.challenge;
    
    try {
      hmac = CryptoHelper.hmacWithSHA256(data, secret);
    } catch (AuthException e) {
      e.printStackTrace();
    }

    if (hmac.equals(HMAC)) {
      result = true;
    }

    return result;
  }
}
