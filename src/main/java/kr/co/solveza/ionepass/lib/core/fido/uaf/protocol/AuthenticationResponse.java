/*
 * Carries an authentication response: an operation header set to Auth, the final challenge
 * parameters as a JSON string, and a list of sign assertions. The JSON form is a one-element
 * array, so fromJSON reads element 0 and toJSON wraps this object in an array. getFCPHash hashes
 * the stored fcParams string with SHA-256, and validate checks the header, fcParams and each
 * assertion in turn.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class AuthenticationResponse implements UAFObject {
    public OperationHeader header;
    public String fcParams;

    public ArrayList<AuthenticatorSignAssertion> assertions;

    public AuthenticationResponse() {
        header = new OperationHeader();
        header.setOp(Operation.Auth);

        assertions = new ArrayList<AuthenticatorSignAssertion>();
    }

    public void addAssertion(AuthenticatorSignAssertion assertion) {
        assertions.add(assertion);
    }

    @Override
    public void fromJSON(String json) {
        // Only the first element of the array is used; any further elements are ignored, and an
        // empty array makes index 0 throw.
        AuthenticationResponse a = Util.gson
                .fromJson(json, AuthenticationResponse[].class)[0];

        header = a.getHeader();
        fcParams = a.getFcParams();
        // The list from the parsed object replaces the one made by the constructor.
        assertions = a.getAssertionList();
    }

    public ArrayList<AuthenticatorSignAssertion> getAssertionList() {
        return assertions;
    }

    /**
     * Assertion 배열 리턴
     *
     * @return Assertion 배열
     */
    public AuthenticatorSignAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorSignAssertion[assertions
                .size()]);
    }

    public byte[] getFCPHash() {
        byte[] dataHash = null;
        try {
            // Hashes the bytes of fcParams in the platform default charset; if hashing throws
            // AuthException the trace is printed and null is returned.
            dataHash = CryptoHelper.hashWithSHA256(fcParams.getBytes());
        } catch (AuthException e) {
            e.printStackTrace();
        }

        return dataHash;
    }


    public String getFCParams() {
        return fcParams;
    }

    /**
     * Returns the same field as getFCParams; fromJSON reads through this one.
     */
    public String getFcParams() {
        return fcParams;
    }

    /**
     * Operation Header 정보 리턴
     *
     * @return Operation Header
     */
    public OperationHeader getHeader() {
        return header;
    }

    /**
     * header 에 appID 설정
     *
     * @param appID 설정할 appID
     */
    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    /**
     * assertions 리스트에 assertions 배열 리스트 추가
     *
     * @param assertion 추가할 배열 리스트 포맷
     */
    public void setAssertion(AuthenticatorSignAssertion[] assertion) {
        // Appends after any assertions already held rather than replacing them.
        for (int i = 0; i < assertion.length; i++) {
            this.assertions.add(assertion[i]);
        }
    }

    public void setFcParams(String params) {
        this.fcParams = params;
    }

    /**
     * header 설정
     *
     * @param header 설정할 operation header 객체
     */
    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @Override
    public String toJSON() {
        AuthenticationResponse[] response = { this };
        return Util.gson.toJson(response);
    }

    @Override
    public void validate() {
        ObjectCheck oc = new ObjectCheck(AuthenticationResponse.class.getName());
        oc.setObject(header);
        oc.nullCheck();
        header.validate();

        oc.setObject(fcParams);
        oc.nullCheck();
        oc.emptyCheck();

        // An empty assertion list fails with code -10 and the class name, before any per-assertion
        // check.
        if (assertions.size() == 0) {
            throw new InvalidException(-10,
                    AuthenticationResponse.class.getName());
        }

        for (int i = 0; i < assertions.size(); i++) {
            assertions.get(i).validate();
        }
    }

}
