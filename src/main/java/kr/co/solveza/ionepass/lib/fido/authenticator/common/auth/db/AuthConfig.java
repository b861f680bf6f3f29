package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

/**
 * The single authconfig row: whether a user-verification token is required (0 = every token
 * passes), the last token, its creation time (ms) and its lifetime (s, 0 = never expires).
 */
public class AuthConfig {
	private int userVerify;
	private byte[] tokenValue;
	private long tokenCreationTime;
	private long tokenLifeTime;

	public int getUserVerify() { return userVerify; }
	public void setUserVerify(int userVerify) { this.userVerify = userVerify; }
	public byte[] getTokenValue() { return tokenValue; }
	public void setTokenValue(byte[] tokenValue) { this.tokenValue = tokenValue; }
	public long getTokenCreationTime() { return tokenCreationTime; }
	public void setTokenCreationTime(long tokenCreationTime) { this.tokenCreationTime = tokenCreationTime; }
	public long getTokenLifeTime() { return tokenLifeTime; }
	public void setTokenLifeTime(long tokenLifeTime) { this.tokenLifeTime = tokenLifeTime; }
}
