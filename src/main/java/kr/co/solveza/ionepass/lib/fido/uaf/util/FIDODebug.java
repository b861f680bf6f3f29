/*
 * Null-tolerant equality helpers, a compact local timestamp and a printable form for nested byte
 * arrays, all static and independent of each other. Each equal overload treats two nulls as equal
 * and one null as unequal.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FIDODebug {

    public static boolean Debug = true;

    /**
     * Compares the toString forms ignoring case, so the Integer 10 and the String "10" count as
     * equal, and "abc" matches "ABC".
     */
    public static boolean compareToString(Object obj_1, Object obj_2) {
        if (obj_1 == null && obj_2 == null)
            return true;

        if (obj_1 == null || obj_2 == null)
            return false;

        return obj_1.toString().equalsIgnoreCase(obj_2.toString()) ? true : false;
    }

    public static boolean equal(byte[] a, byte[] a2) {
        return Arrays.equals(a, a2);
    }

    public static boolean equal(Byte a, Byte a2) {
        return a == null ? a2 == null : a.equals(a2);
    }

    public static boolean equal(byte[][] a, byte[][] a2) {
        if (a == null) return a2 == null;
        if (a2 == null || a.length != a2.length) return false;

        for (int i = 0; i < a.length; i++) {
            if (!Arrays.equals(a[i], a2[i]))
                return false;
        }
        return true;
    }

    public static boolean equal(Integer a, Integer a2) {
        return a == null ? a2 == null : a.equals(a2);
    }

    public static boolean equal(Object[] a, Object[] a2) {
        if (a == null) return a2 == null;

        // Compares the printed forms rather than the elements, so {1} and {"1"} both print as
        // "[1]" and are equal; a non-null array against null gives "[...]" versus "null", which is
        // false.
        String aaa = Arrays.toString(a);
        String bbb = Arrays.toString(a2);
        return aaa.equals(bbb);
    }

    public static boolean equal(Short a, Short a2) {
        return a == null ? a2 == null : a.equals(a2);
    }

    public static boolean equal(String a, String a2) {
        return a == null ? a2 == null : a.equals(a2);
    }

    public static String getDateTimeString() {
        // Uses the default time zone and locale, giving six date digits, an underscore and six
        // time digits.
        Date date = Calendar.getInstance().getTime();
        // "HH" gives hours 0-23, so the hour after midnight prints as 00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String format = dateFormat.format(date);
        return format;
    }

    /**
     * Each row is followed by ", ", so {{1,2},{3}} gives "[ [1, 2], [3], ]" and an empty outer
     * array gives "[ ]".
     */
    public static String toString(byte[][] list) {
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            sb.append("[ ");
            for (int i = 0; i < list.length; i++) {
                sb.append(Arrays.toString(list[i])).append(", ");
            }
            sb.append("]");
            return sb.toString();
        } else
            return "null";
    }

}
