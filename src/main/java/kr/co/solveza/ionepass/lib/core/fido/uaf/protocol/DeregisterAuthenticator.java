/*
 * Holds the AAID and key ID of one registration to remove. validate checks each for null, empty
 * and length limits, and also passes the AAID to aaidCheck; fromJSON and toJSON use Gson.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class DeregisterAuthenticator implements UAFObject {
  /** AAID **/
  public String aaid;
  /** key ID value **/
  public String keyID;

  /**
   * At most 9 characters for the AAID.
   */
  public final int aaidMaxSize = 0x0009;
  public final int keyIDMaxSize = 0x0800;
  /**
   * The key ID length must lie between 0x20 (32) and 0x800 (2048), both checked in validate.
   */
  public final int keyIDMinSize = 0x0020;

  public String getAAID() {
    return aaid;
  }

  public String getKeyID() {
    return keyID;
  }

  public void setAAID(String aaid) {
    this.aaid = aaid;
  }

  public void setKeyID(String keyID) {
    this.keyID = keyID;
  }

  public void validate() {
      ObjectCheck checker = new ObjectCheck(DeregisterAuthenticator.class.getName());

      checker.setObject(this.aaid);
      checker.nullCheck();
      checker.emptyCheck();
      checker.bufferMaxCheck(aaidMaxSize);
      checker.aaidCheck(aaid);

      checker.setObject(this.keyID);
      checker.nullCheck();
      checker.emptyCheck();
      checker.bufferMaxCheck(keyIDMaxSize);
      checker.bufferMinCheck(keyIDMinSize);
  }

  public void fromJSON(String json) {
    DeregisterAuthenticator obj = Util.gson.fromJson(json, DeregisterAuthenticator.class);

    this.aaid = obj.getAAID();
    this.keyID = obj.getKeyID();
  }

  public String toJSON(){
    return Util.gson.toJson(this);
  }
}
