/*
 * Major and minor version numbers held as Java shorts, with getters, setters and Gson-based JSON
 * conversion in which both numbers appear as plain JSON integers.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class Version {
	/**
	 * A Java short is signed, so values above 32767 read back as negative numbers; for example,
	 * 0xFFFF stored here becomes -1.
	 */
	public short major; // 16 bits
	public short minor; // 16 bits
	
	public Version() {
		
	}
	
	@SneakyThrows
	public static Version fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, Version.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public short getMajor() {
		return major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	public String toString() {
		return "Version [major=" + major + ", minor=" + minor + "]";
	}

	/**
	 * Both parameters are shorts, so a caller using int literals must cast them, as in new
	 * Version((short) 1, (short) 0).
	 */
	public Version(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}
	
}
