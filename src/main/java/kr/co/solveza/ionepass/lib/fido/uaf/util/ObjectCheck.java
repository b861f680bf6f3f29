/*
 * Validates one value held in obj, labelled by className, and throws InvalidException with a
 * numeric code when a check fails. A caller sets the value with setObject, then calls the checks
 * it needs in sequence. Codes are -10 for missing, -8 for empty, -11 for byte length out of range
 * and -12 for a format or match failure. @SneakyThrows lets the checked exception escape without a
 * throws clause. Most checks look only at String, some also at Short, and values of other types
 * pass silently.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.util;

import kr.co.solveza.ionepass.lib.fido.uaf.exception.InvalidException;
import lombok.SneakyThrows;

public class ObjectCheck {
    public Object obj;
    /**
     * Passed into every InvalidException so the failure names the field that was checked.
     */
    public String className;


    public ObjectCheck(String className) {
        this.className = className;
    }

    /**
     * 파라메터가 없을 때
     */
    @SneakyThrows
    public void nullCheck() {
        if (obj == null) {
            System.out.println("################nullCheck :");
            throw new InvalidException(-10, className);
        }
    }

    /**
     * 파라메터가 빈값일 때
     */
    @SneakyThrows
    public void emptyCheck() {
        // A String fails only when it has length zero, so " " passes; a Short fails when it equals
        // 0.
        if (obj instanceof String) {
            if (((String) obj).isEmpty()) {
                throw new InvalidException(-8, className);
            }
        } else if (obj instanceof Short) {
            if (((Short) obj) == 0) {
                throw new InvalidException(-8, className);
            }
        }
    }

    @SneakyThrows
    public void bufferMinCheck(int min) {
        if (obj instanceof String) {
            // Counts bytes in the platform default charset, not characters: under UTF-8 one Hangul
            // character is 3 bytes, so min 4 rejects it.
            if (((String) obj).getBytes().length < min) {
                throw new InvalidException(-11, className);
            }
        }
    }

    @SneakyThrows
    public void bufferMaxCheck(int max) {
        if (obj instanceof String) {
            if (((String) obj).getBytes().length > max) {
                throw new InvalidException(-11, className);
            }
        }
    }

    /**
     * HTTPS 체크
     */
    @SneakyThrows
    public void httpUriCheck() {
        if (obj instanceof String) {
            if (!((String) obj).startsWith("https")) {
                throw new InvalidException(-12, className);
            }
        }
    }


    /**
     * # 체크, # 을 기준으로 4자리씩 체크
     */
    @SneakyThrows
    public void aaidCheck(String aaid) {
        // Checks the argument, not obj. "ABCD#1234" passes, and "ABCD#12" fails on its second
        // part; split drops a trailing empty part, so "ABCD#" yields one element and fails the
        // count test.
        String[] aa = aaid.split("#");
        if (aa == null || aa.length != 2) {
            throw new InvalidException(-12, className);
        }

        if (aa.length == 2) {
            if (aa[0].getBytes().length != 4) {
                throw new InvalidException(-12, className);
            }
            if (aa[1].getBytes().length != 4) {
                throw new InvalidException(-12, className);
            }
        }

    }

    @SneakyThrows
    public void strMatchCheck(String str) {
        if (obj instanceof String) {
            if (!obj.equals(str)) {
                throw new InvalidException(-12, className);
            }
        }
    }

    /**
     * 공백 값 있는지 체크
     */
    @SneakyThrows
    public void missingCheck() {
        // Calls toString on obj, so a null value throws NullPointerException here instead of
        // InvalidException.
        if (this.obj.toString().length() == 0) {
            System.out.println("################missingCheck :");
            throw new InvalidException(-10, className);
        }
    }

    public String getClassName() {
        return className;
    }

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
