package kr.co.solveza.ionepass.lib.fido.uaf.processor;

import java.util.ArrayList;
import java.util.Map;

import kr.co.solveza.ionepass.lib.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.AAIDList;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.ServerData;

/**
 * Parses and checks one registration response. Order of use: parseMessage, then the setters for
 * server challenge params, metadata and policy, then verify. verifyServerData also needs
 * parseMessage first.
 */
public class RegResp {

	public ArrayList<AuthenticatorRegistrationAssertion> assertions;
	public FinalChallengeParams fcp;
	public FinalChallengeParams fcpFromServer;
	public Map<String, MetadataStatement> mStatements;
	public boolean pathValidationOn;
	public RegistrationResponse regResp = null;
	public Policy serverPolicy;
	public boolean channelBindingOn;

	/**
	 * Path validation and channel binding start on; only turnPathValidationOff and
	 * turnChannelBindingOff switch them off.
	 */
	public RegResp() {
		this.regResp = null;
		this.pathValidationOn = true;
		this.channelBindingOn = true;
		this.assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	}

	/**
	 * Check if property TLV SUPPORTED_ATTESTATION_TYPES has expected Attestation Type flag set
	 * 
	 * @param type0 An array of values for unsigned short
	 * @param expectedAttestationType   Value for unsigned short
	 * @return (boolean)true if property TLV SUPPORTED_ATTESTATION_TYPES has expected Attestation Type flag set
	 */
	public boolean checkAttestationType(short[] type0, short expectedAttestationType) {
		boolean available = false;

		for (int i = 0; i < type0.length; i++) {
			// True only if some entry ANDed with the expected type equals 0x3e07 or 0x3e08. An
			// empty array gives false.
			if (((type0[i] & expectedAttestationType) == 0x3e07) || (((type0[i] & expectedAttestationType) == 0x3e08))) {
				available = true;
				break;
			}
		}

		return available;
	}

	/**
	 * Returns AAIDList
	 * 
	 * @return AAIDList
	 */
	public AAIDList getAAIDs() {
		AAIDList aaids = new AAIDList();
		for (int i = 0; i < assertions.size(); i++)
			aaids.addAAID(assertions.get(i).getAAID());

		return aaids;
	}

	public String getAppID() {
		return regResp.getHeader().getAppID();
	}

	/**
	 * Returns assertions
	 * 
	 * @return AuthenticatorRegistrationAssertion[] assertions
	 */
	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
	}

	/**
	 * Reads the challenge from the client's parsed params, not from fcpFromServer, so parseMessage
	 * must run first.
	 */
	public String getChallenge() {
		return this.fcp.getChallenge();
	}

	public FinalChallengeParams getFCParams() {
		return this.fcp;
	}

	public String getServerData() {
		return regResp.getHeader().getServerData();
	}

	public boolean hasServerData() {
		return (regResp.getHeader().getServerData() != null);
	}

	/**
	 * Parse assertions
	 * 
	 * @return (int)0 if all assertions were parsed
	 */
	public int parseAssertions() {

		for (int i = 0; i < assertions.size(); i++) {
			boolean status = assertions.get(i).parseTLV();
			if (status == false)
				throw new UAFException(1400, "Assertion parsing error");
		}

		return 0;
	}

	/**
	 * Parse RegistrationResponse message
	 * 
	 * @param message   A RegistrationResponse message in JSON
	 */
	public void parseMessage(String message) {

		// Steps run in order: JSON, message validation, operation, final challenge params, then
		// assertions. Every failure is reported as code 1400.
		this.regResp = new RegistrationResponse();
		// RegistrationResponse validity check
		try {
			this.regResp.fromJSON(message);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		try {
			this.regResp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}
		// is registration message
		if (!regResp.getHeader().getOp().equals(Operation.Reg)) {
			throw new UAFException(1400, "Not a registration message");
		}

		// FCParams validity check
		String fcParams = regResp.getFCParams();

		this.fcp = new FinalChallengeParams();

		try {
			this.fcp.fromJSON(fcParams);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		try {
			this.fcp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}

		// assertion validity check
		if (this.size() == 0) {
			throw new UAFException(1400, "Empty assertion");
		}

		// Adds to any assertions already held; the constructor starts the list empty.
		this.setAssertions(regResp.getAssertions());

		// parse assertions
		this.parseAssertions();

	}

	public void setFCParams(FinalChallengeParams fcpFromServer) {
		this.fcpFromServer = fcpFromServer;
	}

	public void setMetadataStatements(Map<String, MetadataStatement> mStatements2) {
		this.mStatements = mStatements2;
	}

	public void setServerPolicy(Policy serverPolicy) {
		this.serverPolicy = serverPolicy;
	}

	/**
	 * Set assertions
	 * 
	 * @param assertions  An array of assertions
	 */
	private void setAssertions(AuthenticatorRegistrationAssertion[] assertions) {
		for (int i = 0; i < assertions.length; i++) {
			this.assertions.add(assertions[i]);
		}
	}

	/**
	 * Returns array length
	 * 
	 * @return (int)length of array
	 */
	public int size() {
		int size = regResp.getAssertions().length;

		return size;

	}

	public void turnChannelBindingOff() {
		this.channelBindingOn = false;
	}

	/**
	 * Set pathValidationOn to false
	 */
	public void turnPathValidationOff() {
		this.pathValidationOn = false;
	}

	/**
	 * Verify AuthenticatorRegistrationAssertion
	 * 
	 * @see	verifyAssertion(AuthenticatorRegistrationAssertion assertion)
	 * @return AuthenticatorRegistrationAssertion[]
	 */
	public AuthenticatorRegistrationAssertion[] verify() {


		// Compares the client's params with the server's, so setFCParams must be called before
		// verify.
		this.fcp.verify(this.fcpFromServer, this.channelBindingOn);

		int asmSize = assertions.size();
		ArrayList<AuthenticatorRegistrationAssertion> assertionList = new ArrayList<AuthenticatorRegistrationAssertion>();

		// A failing assertion is dropped, not fatal, so the others can still register.
		for (int i = 0; i < asmSize; i++) {
			AuthenticatorRegistrationAssertion assertion = assertions.get(i);
			try {
				if (verifyAssertion(assertion))
					assertionList.add(assertion);
			} catch (UAFException e) {
				assertion.getAAID();
			}
		}

		// Returns null rather than an empty array when no assertion passes.
		if (assertionList.size() == 0)
			return null;
		else
			return assertionList.toArray(new AuthenticatorRegistrationAssertion[assertionList.size()]);
	}

	/**
	 * Verify AuthenticatorRegistrationAssertion
	 * 
	 * @param  assertion AuthenticatorRegistrationAssertion
	 * @return (boolean)true if AuthenticatorRegistrationAssertion verification returns true
	 */
	public boolean verifyAssertion(AuthenticatorRegistrationAssertion assertion) {
		// mStatements and serverPolicy must be set before this call. Otherwise dereferencing them
		// throws NullPointerException.
		String aaid = assertion.getAAID();

		MetadataStatement mstatement = this.mStatements.get(aaid);
		if (mstatement == null) {
			// Code 1480 covers both an unknown AAID and an AAID outside the policy; 1492 is a
			// rejected attestation type.
			throw new UAFException(1480, "No MetadataStatement for AAID: " + aaid);
		}

		// check whether the AAID is acceptable according to the server param
		if (this.serverPolicy.findAAID(aaid) == null) {
			throw new UAFException(1480, "AAID not in the server policy");
		}

		// check AttestationType
		short aType = assertion.getAttestationType();
		if (!checkAttestationType(mstatement.getAttestationTypes(), aType)) { 
			throw new UAFException(1492, "Unsupported AttestationType");
		}

		// set FinalChallengeHash in the assertion for later use 
		assertion.setFCHHash(this.regResp.getFCPHash());

		// The hash is set before assertion.verify and only after the metadata, policy and type
		// checks have passed.
		return assertion.verify(mstatement, this.pathValidationOn);
	}

	/**
	 * Verify Server hmac data
	 * 
	 * @param  username Username used for registration
	 * @param  appID Application ID of server
	 * @return (int)1491 if verify returns false
	 * 			0 if verify returns true
	 */
	public int verifyServerData(String username, String appID) {
		// Returns a code instead of throwing: 1491 if the HMAC does not match, 0 if it does.
		ServerData sd = new ServerData(username, getChallenge());
		if (!sd.verifyHMAC(regResp.getHeader().getServerData(), appID))
			return 1491;

		return 0;
	}

}
