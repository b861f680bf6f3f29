package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/*
 * FIDO 운용 프로토콜 종류를 분류하는 열거자
 */
public enum Operation {

	/*
	 * 사용자 등록 프로토콜
	 */
	Reg("Reg"),

	/*
	 * 사용자 인증 프로토콜
	 */
	Auth("Auth"),

	/*
	 * 사용자 등록 해제 프로토콜
	 */
	Dereg("Dereg");

	/** 저장된 프로토콜 종류 */
	public String op;

	private Operation(String op) {
		this.op = op;
	}

	/**
	 * op belongs to the shared enum constant, so JSON naming a different operation is rejected
	 * rather than changing the value seen everywhere this constant is used.
	 */
	public void fromJSON(String jsonStr) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		Operation tmp = gson.fromJson(jsonStr, Operation.class);
		if (tmp != this) {
			throw new IllegalArgumentException("JSON does not name operation " + name());
		}
		op = tmp.toString();
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	/**
	 * Returns the stored op string, not name().
	 */
	public String toString() {
		return op;
	}

}
