/*
 * Contract for checking encoded certificates against given CA strings, yielding pass or fail.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

public interface CertPathValidator {

    boolean validate(String[] ca, byte[][] cert);
}
