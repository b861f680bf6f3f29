package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class AuthenticationRequest implements UAFObject {
    public OperationHeader header;
    public String challenge;
    public Transaction[] transaction;
    public Policy policy;

    /**
     * Length bounds applied to the encoded challenge string in validate. A 32-byte random
     * challenge encodes to 43 or 44 Base64URL characters depending on padding, which is within 8
     * to 64.
     */
    public final int challengeMaxSize = 64, challengeMinSize = 8;

    public AuthenticationRequest() {
        header = new OperationHeader();
        header.setOp(Operation.Auth);
    }

    @Override
    public void fromJSON(String json) {
        // The wire format is a JSON array. Only element 0 is read and any others are ignored;
        // toJSON writes a one-element array to match.
        AuthenticationRequest c = Util.gson.fromJson(json, AuthenticationRequest[].class)[0];
        header = c.getHeader();
        challenge = c.getChallenge();
        transaction = c.getTransaction();
        policy = c.getPolicy();
    }

    /**
     * 현재 객체에 포함된 challenge 값을 리턴
     *
     * @return challenge(Base64URL 문자열 형태)
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * 현재 객체의 OperationHeader 객체를 리턴
     *
     * @return 현재 operation 정보 객체
     */
    public OperationHeader getHeader() {
        return this.header;
    }

    /**
     * 현재 객체에 포함된 정책 객체를 리턴
     *
     * @return 현재 정책 객체 리턴
     */
    public Policy getPolicy() {
        return policy;
    }

    /**
     * 현재 객체에 포함된 transaction 객체 리턴
     *
     * @return 현재 객체에 포함된 transaction 객체
     */
    public Transaction[] getTransaction() {
        return transaction;
    }

    /**
     * header 에 AppID 변경 설정
     *
     * @param appID
     */
    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    /**
     * 현재 객체에 넘어온 challenge 를 설정
     *
     * @param challenge 설정할 값. null 이면 32바이트 난수로 생성
     */
    public void setChallenge(byte[] challenge) {

        // Null requests a fresh 32-byte random challenge. Otherwise the given bytes are encoded
        // unchanged.
        if (challenge == null) {
            byte[] rand = new byte[32];
            try {
                CryptoHelper.generateRandom(rand);
            } catch (AuthException e) {
                e.printStackTrace();
            }
            this.challenge = Base64URLHelper.encodeToString(rand);
        } else {
            this.challenge = Base64URLHelper.encodeToString(challenge);
        }
    }

    /**
     * 현재 객체에 OperationHeader 설정
     *
     * @param header 설정할 header 객체
     */
    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    /**
     * 현재 객체에 정책 객체 설정
     *
     * @param policy 설정할 정책 객체
     */
    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /**
     * 현재 객체에 트랜잭션 정보 설정
     *
     * @param transaction 설정할 객체 정보
     */
    public void setTransaction(Transaction[] transaction) {
        this.transaction = transaction;
    }

    /**
     * JSON 형태의 문자열로 변환
     * 
     * @return JSON 문자열
     */
    @Override
    public String toJSON() {
        AuthenticationRequest[] request = { this };
        return Util.gson.toJson(request);
    }

    @Override
    public void validate() {
        // The header is validated only after its null check passes. The policy is only
        // null-checked, and transaction is not checked, so a null transaction passes.
        ObjectCheck oc = new ObjectCheck(AuthenticationRequest.class.getName());

        oc.setObject(header);
        oc.nullCheck();
        header.validate();

        oc.setObject(this.challenge);
        oc.nullCheck();
        oc.emptyCheck();
        oc.bufferMaxCheck(challengeMaxSize);
        oc.bufferMinCheck(challengeMinSize);

        oc.setObject(this.policy);
        oc.nullCheck();
    }
}
