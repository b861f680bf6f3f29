/*
 * Wraps a list of MatchCriteria that travels as a bare JSON array rather than an object. toJSON
 * serializes the result of toArray, and the static fromJSON parses an array and copies it into a
 * new instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AuthCriteria {
	public ArrayList<MatchCriteria> criteria;

	public AuthCriteria() {
		this.criteria = new ArrayList<MatchCriteria>();
	}

	public static AuthCriteria fromJSON(String json) {
		MatchCriteria[] mC = Util.gson.fromJson(json, MatchCriteria[].class);
		return new AuthCriteria(mC);
	}

	public void addMatchCriteria(MatchCriteria criteria) {
		this.criteria.add(criteria);
	}

	public ArrayList<MatchCriteria> getAuthCriteria() {
			return this.criteria;
	}

	public MatchCriteria getMatchCriteria(int index) {
		return this.criteria.get(index);
	}

	public boolean isEmpty() {
		return criteria.isEmpty();
	}

	/**
	 * Removes only the first element equal to the argument; nothing changes if it is absent.
	 */
	public void removeAuthPolicy(MatchCriteria criteria) {
		this.criteria.remove(criteria);
	}

	public int size() {
		return this.criteria.size();
	}

	public MatchCriteria[] toArray() {
		return this.criteria.toArray(new MatchCriteria[this.criteria.size()]);
	}

	public String toJSON() {
		MatchCriteria[] mC = this.toArray();
		return Util.gson.toJson(mC);
	}

	/**
	 * Copies the array elements in order into a fresh list, so later changes to the array do not
	 * affect this object.
	 */
	public AuthCriteria(MatchCriteria[] criteriaList) {
		this.criteria = new ArrayList<MatchCriteria>();

		for (MatchCriteria mC : criteriaList) {
			this.criteria.add(mC);
		}
	}

	/**
	 * Keeps the given list itself without copying it, so changes made through either reference are
	 * seen by both.
	 */
	public AuthCriteria(ArrayList<MatchCriteria> criteria) {
		this.criteria = criteria;
	}

}
