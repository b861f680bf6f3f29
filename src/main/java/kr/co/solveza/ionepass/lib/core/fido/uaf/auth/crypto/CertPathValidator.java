/*
 * Declares a yes-or-no check over host names and encoded certificates.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

public interface CertPathValidator {
	public boolean validate(String[] hosts, byte[][] cert);
}
