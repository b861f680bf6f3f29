/*
 * Checks one held value against field rules and throws InvalidException, carrying a numeric code
 * and the class name given at construction, when a rule fails. A caller stores the value with
 * setObject and then calls the checks it needs. Most checks apply only when the value is a String
 * (emptyCheck also handles Short); other types pass silently. @SneakyThrows lets the checked
 * exception leave without being declared.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import lombok.SneakyThrows;

public class ObjectCheck {

	public String className;
	public Object obj;

	public ObjectCheck(String className) {
		this.className = className;
	}

	@SneakyThrows
	public void aaidCheck(String aaid) {
		String[] parts = null;
		// "ABCD#1234" gives two 4-byte parts and passes. "ABCD#12#34" gives three parts and fails.
		// Because split drops trailing empty strings, "ABCD#" yields one part and also fails.
		parts = aaid.split("#"); //Split Vendor ID and device ID
		if (parts==null || parts.length != 2){
			throw new InvalidException(-12, className);
		}
		else{
			if(parts.length == 2){
				// Lengths are counted in bytes of the platform default charset, not in characters.
				if(parts[0].getBytes().length != 4){
					throw new InvalidException(-12, className);
				}else if(parts[1].getBytes().length != 4){
					throw new InvalidException(-12, className);
				}
			}
		}
	}

	@SneakyThrows
	public void bufferMaxCheck(int max) {
		if (obj instanceof  String){
			// The byte length is compared, so a multi-byte character counts more than once.
			if(((String)obj).getBytes().length > max){
				throw new InvalidException(-11, className);
			}
		}

	}

	@SneakyThrows
	public void bufferMinCheck(int min) {
		if (obj instanceof  String){
			if(((String)obj).getBytes().length < min){
				throw new InvalidException(-11, className);
			}
		}

	}

	@SneakyThrows
	public void emptyCheck() {
		// Only an empty String or a Short equal to zero is rejected. Any other type passes.
		if (obj instanceof String){
			if (((String)obj).isEmpty()) {
				throw new InvalidException(-8, className);
			}
		}
		else if (obj instanceof Short) {
			if ((short)obj == 0){
				throw new InvalidException(-8, className);
			}
		}
	}

	public String getClassName() {
		return className;
	}

	public Object getObject() {
		return obj;
	}

	@SneakyThrows
	public void httpUriCheck() {
		if (obj instanceof String) {
			// A string shorter than five characters gives a shorter prefix, so "http" fails just
			// as "http:" does.
			String prefematch = ((String)obj).substring(0, Math.min(5, ((String)obj).length()));
			if(!prefematch.equals("https")){
				throw new InvalidException(-12, className);
			}
		}
	}

	@SneakyThrows
	public void missingCheck() {
		// This calls toString on obj, so a null value throws NullPointerException here. Call
		// nullCheck first.
		if(obj.toString().length() == 0){
			System.out.println("################missingCheck :");
			throw new InvalidException(-10, className);
		}
	}

	@SneakyThrows
	public void nullCheck() {
		if (obj == null){
			System.out.println("################nullCheck :");
			throw new InvalidException(-10, className);
		}
	}

	public void setObject(Object objCheck) {
		this.obj = objCheck;
	}

	@SneakyThrows
	public void strMatchCheck(String string) {
		if (obj instanceof String) {
			// The match is exact and case-sensitive.
			if (!obj.equals(string)) {
				throw new InvalidException(-12, className);
			}
		}
	}
}
