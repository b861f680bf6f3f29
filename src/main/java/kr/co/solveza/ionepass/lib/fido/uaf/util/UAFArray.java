package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.uaf.protocol.UAFObject;

public class UAFArray {

    /**
     * Object 배열의 자식으로 Object를 추가한다.
     *
     * @param obj      추가 할 Object
     * @param orgArray 추가할 Object 배열
     * @return 기존 배열에 Object 배열의 요소를 추가한 Object 배열
     */
    public static Object[] addObject(Object obj, Object[] orgArray) {
        // Returns a new array one element longer with obj last; orgArray is left unchanged and
        // must not be null.
        ArrayList<Object> arrayList = new ArrayList<>(Arrays.asList(orgArray));
        arrayList.add(obj);
        return arrayList.toArray(new Object[arrayList.size()]);
    }

    /**
     * UAF Object 배열의 자식으로 UAF Object를 추가한다.
     *
     * @param obj      추가 할 UAF Object
     * @param orgArray 추가할 UAF Object 배열
     * @return 기존 배열에 UAF Object 배열의 요소를 추가한 Object 배열
     */
    public static UAFObject[] addUAFObject(UAFObject obj, UAFObject[] orgArray) {
        // Same as addObject, but the result's runtime type is UAFObject[].
        ArrayList<UAFObject> arrayList = new ArrayList<>(Arrays.asList(orgArray));
        arrayList.add(obj);
        return arrayList.toArray(new UAFObject[arrayList.size()]);
    }

}
