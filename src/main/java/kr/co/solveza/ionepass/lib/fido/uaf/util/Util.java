package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.lang.reflect.Modifier;

import kr.co.solveza.ionepass.lib.json.gson.Gson;
import kr.co.solveza.ionepass.lib.json.gson.GsonBuilder;
import kr.co.solveza.ionepass.lib.json.gson.annotations.Expose;

public class Util {
    /**
     * Shared Gson that skips final and transient fields when serialising and deserialising.
     */
    @Expose
    public final static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT).create();

}
