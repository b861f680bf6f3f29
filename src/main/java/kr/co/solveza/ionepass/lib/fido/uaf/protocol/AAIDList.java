/*
 * Keeps an ordered, growable list of AAID strings with add, indexed lookup, removal, size and
 * array conversion. Both constructors start from a fresh ArrayList, and addAAIDs and the array
 * constructor add entries in array order.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.util.ArrayList;

public class AAIDList {

	public ArrayList<String> aaidList;

	public AAIDList() {
		this.aaidList = new ArrayList<String>();
	}

	public void addAAID(String aaid) {
		this.aaidList.add(aaid);
	}

	public void addAAIDs(String[] aaids) {
		for (int i = 0; i < aaids.length; i++) {
			this.addAAID(aaids[i]);
		}
	}

	public String getAAID(int index) {
		return this.aaidList.get(index);
	}


	public boolean isEmpty() {
		return aaidList.isEmpty();
	}

	/**
	 * Removes only the first entry equal to aaid, so duplicates remain; a value that is not
	 * present is ignored.
	 */
	public void removeAAID(String aaid) {
		this.aaidList.remove(aaid);
	}

	public int size() {
		return this.aaidList.size();
	}

	public String[] toArray() {
		return this.aaidList.toArray(new String[this.aaidList.size()]);
	}

	public AAIDList(String[] aaids) {
		this.aaidList = new ArrayList<String>();
		for (int i = 0; i < aaids.length; i++) {
			this.aaidList.add(aaids[i]);
		}
	}

}
