/*
 * Provides one shared Gson that skips transient and final fields; every class here except
 * GetUAFRequest's parser uses it.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class GJson {
	  @Expose
	  public static final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
	                                      Modifier.TRANSIENT, Modifier.FINAL).create();
}
