/*
 * Holds a transaction's content type, its content string and a
 * DisplayPNGCharacteristicsDescriptor. It is built through either constructor or parsed from JSON
 * with Gson, and the descriptor is serialized as a nested JSON object.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class Transaction {
	public String contentType; // DOMString
	public String content;
	/**
	 * May be null, because the no-argument constructor leaves it unset. Gson's default settings
	 * then omit it from the JSON output.
	 */
	public DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
	
	/**
	 * Gson calls this no-argument constructor when parsing, so any field missing from the JSON
	 * stays null.
	 */
	public Transaction() {
		
	}
	
	@SneakyThrows
	public static Transaction fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, Transaction.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	public String toString() {
		return "Transaction [contentType=" + contentType + ", content=" + content + ", tcDisplayPNGCharacteristics="
				+ tcDisplayPNGCharacteristics + "]";
	}

	/**
	 * Stores the three references as given, without copying them or checking for null. toString
	 * then prints a null argument as null.
	 */
	public Transaction(
			String contentType,
			String content,
			DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics
			) {
		this.contentType = contentType;
		this.content = content;
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
	
}
