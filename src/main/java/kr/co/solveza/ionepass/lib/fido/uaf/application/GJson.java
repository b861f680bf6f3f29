package kr.co.solveza.ionepass.lib.fido.uaf.application;

import java.lang.reflect.Modifier;

import kr.co.solveza.ionepass.lib.json.gson.Gson;
import kr.co.solveza.ionepass.lib.json.gson.GsonBuilder;
import kr.co.solveza.ionepass.lib.json.gson.annotations.Expose;

/**
 * Holds one shared Gson instance, and Gson instances may be used from several threads.
 */
public class GJson {

	@Expose
	public static final Gson gson = new GsonBuilder()
		.excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL)
		.create();
	
}
