package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/**
 * On the wire this is a one-element JSON array. fromJSON and toJSON both use that form.
 */
public class DeregistrationRequest implements UAFObject {

  /** The operation header. */
  public OperationHeader header;

  /** The list of authenticators to remove the registration for. */
  public DeregisterAuthenticator[] authenticators;

  /**
   * Create a DeregistrationRequest object.
   */
  public DeregistrationRequest() {
    this.header = new OperationHeader();
    this.header.setOp(Operation.Dereg);
  }

  /**
   * Create a DeregistrationRequest object with room for the given number of
   * DeregisterAuthenticator objects.
   *
   * @param count the number of DeregisterAuthenticator slots to create
   */
  public DeregistrationRequest(int count) {
    // The slots start as null and are filled with setAuthenticator.
    this.header = new OperationHeader();
    this.header.setOp(Operation.Dereg);

    this.authenticators = new DeregisterAuthenticator[count];
  }

  /**
   * Validate the object.
   */
  public void validate() {
    ObjectCheck checker = new ObjectCheck(DeregistrationRequest.class.getName());

    checker.setObject(this.header);
    checker.nullCheck();

    // Called directly on header, so it relies on header being non-null.
    this.header.validate();

    // Only the array itself is checked; its entries are not validated here.
    checker.setObject(this.authenticators);
    checker.nullCheck();
  }

  public void fromJSON(String json) {
    // Only the first element is read and any others are ignored. An empty array throws
    // ArrayIndexOutOfBoundsException.
    DeregistrationRequest[] obj = Util.gson.fromJson(json, DeregistrationRequest[].class);

    this.header = obj[0].getHeader();
    this.authenticators = obj[0].getAuthenticators();
  }

  public String toJSON() {
    DeregistrationRequest[] obj = new DeregistrationRequest[1];
    obj[0] = this;

    String json = Util.gson.toJson(obj);
    return json;
  }

  /**
   * Get op header.
   *
   * @return the operation header
   */
  public OperationHeader getHeader() {
    return header;
  }

  /**
   * Get the DeregisterAuthenticator objects.
   *
   * @return the DeregisterAuthenticator objects
   */
  public DeregisterAuthenticator[] getAuthenticators() {
    return authenticators;
  }

  /**
   * Set the appID.
   *
   * @param appID the appID to set
   */
  public void setAppID(String appID) {
    // Needs a non-null header.
    this.header.setAppID(appID);
  }

  /**
   * Set the operation header.
   *
   * @param header the operation header
   */
  public void setHeader(OperationHeader header) {
    this.header = header;
  }

  /**
   * Set the DeregisterAuthenticator objects.
   *
   * @param authenticators the authenticators to set
   */
  public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
    this.authenticators = authenticators;
  }

  /**
   * Set the DeregisterAuthenticator object at the position.
   *
   * @param authenticator the authenticator to set
   * @param position the position to set
   */
  public void setAuthenticator(DeregisterAuthenticator authenticator, int position) {
    // position must be below the count given to the constructor. After the no-arg constructor the
    // array is null and this throws.
    this.authenticators[position] = authenticator;
  }

}
