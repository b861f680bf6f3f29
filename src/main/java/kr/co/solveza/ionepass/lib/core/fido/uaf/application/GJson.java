package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import java.lang.reflect.Modifier;

import kr.co.solveza.ionepass.lib.json.gson.Gson;
import kr.co.solveza.ionepass.lib.json.gson.GsonBuilder;
import kr.co.solveza.ionepass.lib.json.gson.annotations.Expose;

/**
 * Skips transient and final fields. This replaces Gson's default exclusion, so non-final static
 * fields would be serialized.
 */
public class GJson {
	  @Expose
	  public static final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
	                                      Modifier.TRANSIENT, Modifier.FINAL).create();
}
