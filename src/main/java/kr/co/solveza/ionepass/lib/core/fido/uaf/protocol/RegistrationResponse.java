/*
 * Holds a registration response: an operation header preset to Reg, the final challenge parameters
 * string and the list of registration assertions. toJSON wraps this object in a one-element array
 * before Gson serializes it, and fromJSON reads back the first element of such an array. validate
 * requires a header, a non-empty fcParams and at least one assertion, and then has the header and
 * each assertion validate themselves.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/*
 *  사용자 등록 응답 메시지 형식
 */
public class RegistrationResponse implements UAFObject {

    public OperationHeader header;
    public ArrayList<AuthenticatorRegistrationAssertion> assertions;
    /** FCP 단독 정보 */
    public String fcParams;

    public RegistrationResponse() {
        super();
        // Creating the header here with Reg means a response built in code already names the
        // registration operation. Gson also runs this no-argument constructor, so JSON that lacks
        // the header or assertions keeps these defaults.
        this.header = new OperationHeader();
        this.header.setOp(Operation.Reg);
        this.assertions = new ArrayList<>();
    }

    public void addAssertion(AuthenticatorRegistrationAssertion ara) {
        assertions.add(ara);
    }

    @Override
    public void fromJSON(String jsonStr) {
        // Expects a JSON array. Only element 0 is read and any further elements are ignored, while
        // an empty array makes regArr[0] throw ArrayIndexOutOfBoundsException.
        RegistrationResponse[] regArr = Util.gson.fromJson(jsonStr, RegistrationResponse[].class);
        this.header = regArr[0].getHeader();
        this.fcParams = regArr[0].getFCParams();
        this.assertions = regArr[0].getAssertionList();
    }

    public ArrayList<AuthenticatorRegistrationAssertion> getAssertionList() {
        return assertions;
    }

    public AuthenticatorRegistrationAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
    }

    /**
     * FCP 다이제스트 값을 반환
     *
     * @return SHA256(FCP가 base64처리된 캐릭터 스트링)
     */
    public byte[] getFCPHash() {
        byte[] digest = null;
        try {
            // Hashes the bytes of the fcParams string in the platform default charset. If hashing
            // throws AuthException, the stack trace is printed and null is returned.
            digest = CryptoHelper.hashWithSHA256(fcParams.getBytes());
        } catch (AuthException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public String getFCParams() {
        return fcParams;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public void setAppID(String appID) {
        this.header.setAppID(appID);
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public void setAssertion(AuthenticatorRegistrationAssertion[] assertions) {
        for (int i = 0; i < assertions.length; i++) {
            this.assertions.add(assertions[i]);
        }
    }

    public void setFCParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @Override
    public String toJSON() {
        RegistrationResponse[] regArr = new RegistrationResponse[1];
        regArr[0] = this;
        String jsonStr = Util.gson.toJson(regArr);
        return jsonStr;
    }

    @Override
    public void validate() {
        ObjectCheck check = new ObjectCheck(RegistrationResponse.class.getName());
        // header
        check.setObject(this.header);
        check.nullCheck();
        this.header.validate();
        // fcParams
        check.setObject(this.fcParams);
        check.nullCheck();
        check.emptyCheck();
        // assertions
        if (this.assertions.size() == 0) {
            throw sneakyThrow(new InvalidException(-10, RegistrationResponse.class.getName()));
        }
        for (int i = 0; i < this.assertions.size(); i++) {
            this.assertions.get(i).validate();
        }
    }

    // 검사 예외를 선언 없이 던지기 위한 도우미
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
