package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.mirae;

/**
 * Only the value is fixed here; the unit is set by the code that uses it.
 */
public class Constants  {
	/**
	 * 서버 챌린지 사이즈 
	 */
	public static final int ChallengeSize = 32;
}
