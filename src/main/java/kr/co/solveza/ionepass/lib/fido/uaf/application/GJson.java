/*
 * Shares one Gson instance that leaves out transient and final fields when reading and writing
 * JSON.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class GJson {

	@Expose
	public static final Gson gson = new GsonBuilder()
		.excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL)
		.create();
	
}
