/*
 * Holds request-code constants and a shared Gson instance for JSON conversion.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class Util {
	public static final int REG_REQUEST_CODE = 1000, AUTH_REQUEST_CODE = 1001, DEREG_REQUEST_CODE = 1002, ADDREG_REQUEST_CODE = 1003;
	
	/**
	 * The summed modifier mask excludes final or transient fields and replaces Gson's default
	 * exclusion of static fields.
	 */
	@Expose
	public static final Gson gson=new GsonBuilder().
			excludeFieldsWithModifiers(Modifier.FINAL + Modifier.TRANSIENT).
			create();
	
}
