/*
 * Holds a list of facet IDs with a version, parsed from JSON, and accepts an ID only on an exact
 * string match.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class TrustedFacet {

	public String[] ids;
	public Version version;

	/**
	 * Instance method that ignores this object's fields and returns a newly parsed instance.
	 */
	public TrustedFacet fromJSON(String jso) {
		return Util.gson.fromJson(jso, TrustedFacet.class);
	}

	public String[] getIds() {
		return ids;
	}

	public Version getVersion() {
		return version;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public String toJSON() {
		return Util.gson.toJson(this);
	}

	@Override
	public String toString() {
		return "TrustedFacets [version=" + version + ", ids="
				+ Arrays.toString(ids) + "]";
	}

	public boolean verifyFacetID(String fid) {
		// Linear, case-sensitive scan. An empty array gives false; ids and each of its elements
		// must be non-null because they are dereferenced.
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i].equals(fid)) {
				return true;
			}
		}
		return false;
	}

}
