/*
 * Base for ASM request and response messages, holding one Gson shared by all instances, built on
 * first construction with custom adapters for ASMResponse and ASMRequest. Each constructor also
 * stores its sub-type name in a static field. The adapters read that field to choose the concrete
 * class for responseData or args from their lookup tables. Because the field is static, a
 * conversion uses the sub-type given to the most recently constructed ASMObject, so the intended
 * one should be the last constructed before its JSON is read or written.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import java.lang.reflect.Type;
import java.util.Hashtable;

import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth.AuthenticateIn;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth.AuthenticateOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.dereg.DeregisterIn;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.ASMRequest;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.ASMResponse;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.Request;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.GetInfoOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.GetRegistrationsOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.RegisterIn;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.RegisterOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Extension;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public abstract class ASMObject implements JsonUtil {
	/**
	 * Created once and never replaced; later constructors reuse it.
	 */
	public static Gson gson = null;
	public static String subDatatype;

	public ASMObject(String subDataType) {
		if (ASMObject.gson == null) {
			ASMObject.gson = new GsonBuilder()
					.registerTypeAdapter(ASMResponse.class, new ASMResponseAdaptor())
					.registerTypeAdapter(ASMRequest.class, new ASMRequestAdaptor())
					.create();
		}

		ASMObject.subDatatype = subDataType;
	}

	/**
	 * Maps an ASMResponse to and from JSON with a statusCode field and optional responseData and
	 * exts fields.
	 */
	public static class ASMResponseAdaptor implements JsonSerializer<ASMResponse>, JsonDeserializer<ASMResponse> {
		/**
		 * Keys are sub-type names; for example, subDatatype "RegisterOut" makes responseData
		 * convert as RegisterOut.
		 */
		public static Hashtable<String, Class> restable;

		static {
			restable = new Hashtable<String, Class>();
			restable.put("GetInfoOut", GetInfoOut.class);
			restable.put("RegisterOut", RegisterOut.class);
			restable.put("AuthenticateOut", AuthenticateOut.class);
			restable.put("GetRegistrationsOut", GetRegistrationsOut.class);
		}

		/**
		 * Private, so only ASMObject creates it, when building gson.
		 */
		private ASMResponseAdaptor() {
		}

		public ASMResponse deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
			ASMResponse ret = new ASMResponse(ASMObject.subDatatype);
			// statusCode is read unconditionally, while responseData and exts are set only when
			// present, so a reply without them leaves those fields unset.
			short status = json.getAsJsonObject().get("statusCode").getAsShort();

			ret.setStatusCode(status);

			JsonElement jresponsedata = json.getAsJsonObject().get("responseData");
			if (jresponsedata != null) {
				Class resclazz = restable.get(ASMObject.subDatatype);
				// An unknown sub-type fails only when responseData is present; a status-only reply
				// still parses.
				if (resclazz == null) {
					throw new JsonParseException("Not defined type...");
				}

				Object responsedata = context.deserialize(jresponsedata, resclazz);
				ret.setResponseData(responsedata);
			}

			JsonElement jexts = json.getAsJsonObject().get("exts");
			if (jexts != null) {
				Extension[] exts = (Extension[]) context.deserialize(jexts, Extension[].class);
				ret.setExts(exts);
			}


			return ret;
		}

		/**
		 * Mirrors deserialize: fields that are null are left out of the JSON rather than written
		 * as null.
		 */
		public JsonElement serialize(ASMResponse asmres, Type typeOfT, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			short status = asmres.getStatusCode();
			json.addProperty("statusCode", status);

			Object responsedata = asmres.getResponseData();
			if (responsedata != null) {
				Class resclazz = restable.get(ASMObject.subDatatype);
				json.add("responseData", context.serialize(responsedata, resclazz));
			}

			Extension[] exts = asmres.getExts();
			if (exts != null) {
				json.add("exts", context.serialize(exts));
			}

			return json;
		}
	}

	/**
	 * Same scheme for ASMRequest, with requestType, asmVersion, authenticatorIndex, args and exts,
	 * and the args class chosen from reqtable by subDatatype.
	 */
	public static class ASMRequestAdaptor implements JsonSerializer<ASMRequest>, JsonDeserializer<ASMRequest> {

		public static Hashtable<String, Class> reqtable;

		static {
			reqtable = new Hashtable<String, Class>();
			reqtable.put("RegisterIn", RegisterIn.class);
			reqtable.put("AuthenticateIn", AuthenticateIn.class);
			reqtable.put("DeregisterIn", DeregisterIn.class);
		}

		private ASMRequestAdaptor() {
		}

		public ASMRequest deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
			ASMRequest ret = new ASMRequest(ASMObject.subDatatype);

			Request requestType = (Request) context.deserialize(json.getAsJsonObject().get("requestType"), Request.class);
			ret.setRequestType(requestType);

			JsonElement jasmversion = json.getAsJsonObject().get("asmVersion");
			if (jasmversion != null) {
				Version asmversion = (Version) context.deserialize(jasmversion, Version.class);
				ret.setAsmVersion(asmversion);
			}

			JsonElement jauthenticatorindex = json.getAsJsonObject().get("authenticatorIndex");
			if (jauthenticatorindex != null) {
				// authenticatorIndex is read as a short; when it is absent, setAuthenticatorIndex
				// is not called.
				short authenticatorindex = jauthenticatorindex.getAsShort();
				ret.setAuthenticatorIndex(authenticatorindex);
			}

			JsonElement jargs = json.getAsJsonObject().get("args");
			if (jargs != null) {
				Class argsclazz = reqtable.get(ASMObject.subDatatype);
				// As with responses, a missing table entry only matters when args is present.
				if (argsclazz == null) {
					throw new JsonParseException("Not defined type...");
				}

				Object args = context.deserialize(jargs, argsclazz);
				ret.setArgs(args);
			}

			JsonElement jexts = json.getAsJsonObject().get("exts");
			if (jexts != null) {
				Extension[] exts = (Extension[]) context.deserialize(jexts, Extension[].class);
				ret.setExts(exts);
			}

			return ret;
		}

		public JsonElement serialize(ASMRequest payload, Type typeOfT, JsonSerializationContext context) {
			JsonObject json = new JsonObject();

			json.add("requestType", context.serialize(payload.getRequestType(), Request.class));

			Version version = payload.getAsmVersion();
			if (version != null) {
				json.add("asmVersion", context.serialize(version, Version.class));
			}

			// Written unconditionally, unlike asmVersion, args and exts, which are omitted when
			// null.
			json.addProperty("authenticatorIndex", payload.getAuthenticatorIndex());

			Object args = payload.getArgs();
			if (args != null) {
				Class argsclazz = reqtable.get(ASMObject.subDatatype);
				json.add("args", context.serialize(args, argsclazz));
			}

			Extension[] exts = payload.getExts();
			if (exts != null) {
				json.add("exts", context.serialize(exts));
			}

			return json;
		}
	}
}
