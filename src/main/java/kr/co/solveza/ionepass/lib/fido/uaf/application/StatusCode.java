package kr.co.solveza.ionepass.lib.fido.uaf.application;

/**
 * Status Codes List.
 */
public class StatusCode {

    /**
     * Status code is ok
     */
    public static final int OK = 0;

    /**
     * Operation completed successfully.
     */
    public static final int SUCCESS = 1200;

    /**
     * Message accepted, but not completed at this time
     */
    public static final int E1202 = SUCCESS+2;

    /**
     * Bad Request.It could not be understood by the server.
     */
    public static final int E1400 = 1400;

    /**
     * Unauthorized. An error from the server.
     */
    public static final int E1401 = 1401;

    /**
     * Forbidden. An error from the server.
     */
    public static final int E1403 = 1403;

    /**
     * Not Found. An error from the server.
     */
    public static final int E1404 = 1404;

    /**
     * Request Timeout.The request is not completed within the time that the server was prepared to wait.
     */
    public static final int E1408 = 1408;

    /**
     * Unknown AAID. The server does not recognize the FIDO Authenticator AAID.
     */
    public static final int E1480 = 1480;

    /**
     * Unknown KeyID. The server does not recognize the identifier of that ASSERTION
     */
    public static final int E1481 = 1481;

    /**
     * Server Error. The server encountered an unexpected condition which prevented it from fulfilling the request
     */
    public static final int E1500 = 1500;

    /**
     * Channel Binding Refused.The server determined that this channel binding was invalid.
     */
    public static final int E1490 = E1400 + 90;

    /**
     * Request Invalid. An FIDO server cannot find its state from the extension in FIDO message.
     */
    public static final int E1491 = E1400 + 91;

    /**
     * Unacceptable Authenticator.  The FIDO server rejected the Authenticator
     * that is determined to be unacceptable by the local business policy.
     */
    public static final int E1492 = E1400 + 92;

    /**
     * Revoked Authenticator.  The FIDO server rejected the Authenticator that has been revoked by the FIDO Alliance.
     */
    public static final int E1493 = E1400 + 93;

    /**
     * Unacceptable Key.  The FIDO server rejected the REGISTRATION message because of a key that is determined
     * to be unacceptable by local business policy.
     */
    public static final int E1494 = E1400 + 94;

    /**
     * Unacceptable Algorithm.  The FIDO Server rejected the cryptographic algorithm that is determined to be
     * unacceptable by local business policy.
     */
    public static final int E1495 = E1400 + 95;

    /**
     * Unacceptable Attestation.  The FIDO Server rejected the attestation that is determined to be unacceptable
     * by local business policy.
     */
    public static final int E1496 = E1400 + 96;

    /**
     * Unacceptable Client Capabilities.  The FIDO Server rejected the FIDO Client from the capabilities
     * defined in the FIDO Metadata.
     */
    public static final int E1497 = E1400 + 97;

    /**
     * Unacceptable Content.  The FIDO server rejected the FIDO message because the content did not meet
     * the relevant FIDO specifications or the local business policy.
     */
    public static final int E1498 = E1400 + 98;

    /**
     * 상태코드 값으로 메세지 얻기
     *
     * @param statuscode status code
     * @return message 상태코드 값 메세지
     */
    public static String getStatusMessage(int statuscode) {
        String message;
        // Case labels must be distinct constants. E1202 is 1202 and E1490 to E1498 are 1490 to
        // 1498, so a new constant that reuses one of these values stops this switch compiling.
        switch(statuscode) {
            // OK (0) has no case and falls to the default text, so a zero status reads as
            // undefined here.
            case SUCCESS: message = "Operation completed successfully."; break;
            case E1202: message = "Message accepted, but not completed at this time."; break;
            case E1400: message = "Bad Request."; break;
            case E1401: message = "Unauthorized."; break;
            case E1403: message = "Forbidden."; break;
            case E1404: message = "Not Found."; break;
            case E1408: message = "Request Timeout."; break;
            case E1480: message = "Unknown AAID."; break;
            case E1481: message = "Unknown KeyID."; break;
            // Unlike the other texts, this one ends in ": " rather than a period.
            case E1500: message = "Server Error: "; break;
            case E1490: message = "Channel Binding Refused."; break;
            case E1491: message = "Request Invalid."; break;
            case E1492: message = "Unacceptable Authenticator."; break;
            case E1493: message = "Revoked Authenticator."; break;
            case E1494: message = "Unacceptable Key."; break;
            case E1495: message = "Unacceptable Algorithm."; break;
            case E1496: message = "Unacceptable Attestation."; break;
            case E1497: message = "Unacceptable Client Capabilities."; break;
            case E1498: message = "Unacceptable Content."; break;
            // Any value not listed, including OK, returns this text rather than throwing.
            default: message = "Undefined status code. (Error)"; break;
        }
        return message;
    }

}
