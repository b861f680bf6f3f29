/*
 * Appends one element by copying an array into a list and back. The input array is left unchanged.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.UAFObject;

public class UAFArray {
	/**
	 * 기존 배열 끝에 객체를 추가한 새 배열을 반환한다.
	 */
	public static Object[] addObject(Object object,Object[] orgArays) {
		List<Object> actionList = new ArrayList<Object>(Arrays.asList(orgArays));
		actionList.add(object);
		
		return actionList.toArray(new Object[actionList.size()]);
	}
	/**
	 * A typed target array keeps the result a UAFObject[]. A null original array throws from
	 * Arrays.asList.
	 */
	public static UAFObject[] addUAFObject(UAFObject newuafObject,UAFObject[] orgUafObjectArr) {
		List<UAFObject> actionList = new ArrayList<UAFObject>(Arrays.asList(orgUafObjectArr));
		actionList.add(newuafObject);
		return actionList.toArray(new UAFObject[actionList.size()]);
	}
}
