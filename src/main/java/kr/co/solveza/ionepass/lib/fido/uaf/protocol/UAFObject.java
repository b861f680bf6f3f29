/*
 * Common contract for UAF messages: fill in fields from JSON, produce JSON, and check field
 * values.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

public interface UAFObject {
  
  public void fromJSON(String s);
  public String toJSON();
  public void validate();
}
