/*
 * Wraps several TrustedFacet entries parsed from JSON and accepts an ID if any entry lists it.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class TrustedFacets {

	public TrustedFacet[] trustedFacets;

	/**
	 * Static, unlike TrustedFacet.fromJSON, so no instance is needed first.
	 */
	public static TrustedFacets fromJSON(String jso) {
		return Util.gson.fromJson(jso, TrustedFacets.class);
	}

	public TrustedFacet[] getTrustedFacets() {
		return trustedFacets;
	}

	public void setTrustedFacets(TrustedFacet[] trustedFacets) {
		this.trustedFacets = trustedFacets;
	}

	public String toJSON() {
		return Util.gson.toJson(this);
	}

	@Override
	public String toString() {
		return "TrustedFacets [trustedFacets=" + Arrays.toString(trustedFacets)
				+ "]";
	}

	public boolean verifyFacetID(String aaid) {
		// Stops at the first facet that matches. An empty array gives false, and trustedFacets
		// must be non-null.
		for (TrustedFacet f : trustedFacets) {
			if (f.verifyFacetID(aaid)) {
				return true;
			}
		}
		return false;
	}

}
