/*
 * Holds the shared ChallengeSize constant, set to 32.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

public class Constants {

	public static final int ChallengeSize = 32;
}
