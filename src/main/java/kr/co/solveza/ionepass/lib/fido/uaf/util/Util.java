/*
 * Holds one shared Gson instance that skips final and transient fields when serializing or
 * deserializing.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class Util {
    @Expose
    public final static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT).create();

}
