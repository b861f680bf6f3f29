package kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db;

/**
 * One customer row: the default verification type and the failed verification count with the
 * time (ms) of the last failure.
 */
public class CustomerDB {
	public String customerCd;
	public String userId;
	public int defVerify;
	public int failCount;
	public long failDate;

	public int getDefVerify() { return defVerify; }
	public void setDefVerify(int defVerify) { this.defVerify = defVerify; }
	public int getFailCountInt() { return failCount; }
	public long getFailDateLong() { return failDate; }
}
