/*
 * Contract for protocol objects that fill themselves from JSON, serialize back to JSON, and check
 * their own fields.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

public interface UAFObject {

	void fromJSON(String jso);

	String toJSON();

	void validate();

}
