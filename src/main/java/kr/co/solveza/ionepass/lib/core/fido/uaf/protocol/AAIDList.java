package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;

/**
 * Ordered list of AAID strings. Duplicates are kept, and removeAAID removes only the first equal
 * entry.
 */
public class AAIDList {
	public ArrayList<String> aaidList = new ArrayList<String>();
	
	public AAIDList() {
	}
	
	public AAIDList(String[] aaids) {
		for (int i = 0; i < aaids.length; i++) {
			aaidList.add(aaids[i]);
		}
	}

	/**
	 * AAID 리스트에 AAID 항목 추가
	 * 
	 * @param aaid AAID 타입 'VendorID#AuthenticatorID'
	 */
	public void addAAID(String aaid) {
		aaidList.add(aaid);
	}

	/**
	 * AAID 배열 리스트를 추가
	 * 
	 * @param aaids AAID 배열 타입 '{VendorID#AuthenticatorID,VendorID#AuthenticatorID]'
	 */
	public void addAAIDs(String[] aaids) {
		for (int i = 0; i < aaids.length; i++) {
			addAAID(aaids[i]);
		}
	}

	/**
	 * index 항목에 해당하는 AAID 리턴
	 * 
	 * @param index 조회하고자 하는 index 
	 * @return AAID index 의 AAID
	 */
	public String getAAID(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
		return aaidList.get(index);
	}
	
	/**
	 * AAID 리스트가 비었는지 여부 확인 
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		return aaidList.isEmpty();
	}

	/**
	 * AAID 리스트에서 aaid 항목을 제거
	 * 
	 * @param aaid VendorID#AuthenticatorID
	 */
	public void removeAAID(String aaid) {
		aaidList.remove(aaid);
	}
	
	/**
	 * AAID 리스트의 항목 개수를 리턴
	 * 
	 * @return 리스트 항목 개수
	 */
	public int size() {
		return aaidList.size();
	}

	/**
	 * AAID 리스트를 배열 리스트로 변경하여 리턴
	 * 
	 * @return AAID 리스트 배열
	 */
	public String[] toArray() {
		return aaidList
				.toArray(new String[aaidList.size()]);
	}
}
