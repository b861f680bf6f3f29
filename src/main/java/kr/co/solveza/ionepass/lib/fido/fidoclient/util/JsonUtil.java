/*
 * Lets a type fill its fields from JSON text and write itself back as JSON.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.util;

public interface JsonUtil 
{
	public abstract void fromJSON(String jsonStr);
	public abstract String toJSON();
}
