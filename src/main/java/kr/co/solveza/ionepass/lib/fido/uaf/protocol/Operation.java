/*
 * Names the three UAF operations. Each constant stores its own name in op, which toString returns,
 * and the JSON methods build a new pretty-printing Gson on every call.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import com.google.gson.GsonBuilder;

public enum Operation  {

	Reg("Reg"),
	Auth("Auth"),
	Dereg("Dereg");

	public String op;

	private Operation(String value) {
		op = value;
	}

	public void fromJSON(String json) {
		op = new GsonBuilder().setPrettyPrinting().create().fromJson(json, Operation.class).toString();
	}

	public String toJSON() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return op;
	}

}
