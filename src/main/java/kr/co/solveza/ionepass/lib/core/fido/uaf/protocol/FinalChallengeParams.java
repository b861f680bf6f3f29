/*
 * Holds the final challenge parameters (appID, challenge, facetID, channel binding) and carries
 * them as base64url-encoded UTF-8 JSON. toJSON serializes with Gson and then encodes, and fromJSON
 * decodes and then parses, so the two round-trip. validate checks each field for presence and
 * size, while verify compares this object with an expected one and throws UAFException on the
 * first mismatch. The transient trustedFacets field is skipped by Gson in both directions, so it
 * has to be set with setTrustedFacets on the expected object before verify is called against it.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class FinalChallengeParams implements UAFObject {

	/**
	 * These limits are instance fields that are neither static nor transient, so Gson also writes
	 * them into the toJSON output.
	 */
	public final int challengeMinSize = 8;
	public final int challengeMaxSize = 64;
	public final int appIDMaxSize = 512;
	public final int facetIDMaxSize = 512;

	public String appID;
	public String challenge;
	public ChannelBinding channelBinding;
	public String facetID;
	public transient TrustedFacets trustedFacets;

	public FinalChallengeParams() {
		super();
	}

	@Override
	public void fromJSON(String jsonStr) {
		byte[] fcpBuffer = Base64URLHelper.decode(jsonStr);
		String fcpJSON = null;
		try {
			fcpJSON = new String(fcpBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Gson builds a separate instance and only four fields are copied from it, so
		// trustedFacets on this object is left as it was.
		FinalChallengeParams fcp = Util.gson.fromJson(fcpJSON, FinalChallengeParams.class);
		this.appID = fcp.getAppID();
		this.challenge = fcp.getChallenge();
		this.facetID = fcp.getFacetID();
		this.channelBinding = fcp.getChannelBinding();
	}

	public String getAppID() {
		return appID;
	}

	public String getChallenge() {
		return this.challenge;
	}

	public ChannelBinding getChannelBinding() {
		return this.channelBinding;
	}

	public String getFacetID() {
		return facetID;
	}

	public TrustedFacets getTrustedFacets() {
		return this.trustedFacets;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public void setChannelBinding(ChannelBinding channelBinding) {
		this.channelBinding = channelBinding;
	}

	public void setFacetID(String facetID) {
		this.facetID = facetID;
	}

	public void setTrustedFacets(TrustedFacets trustedFacets) {
		this.trustedFacets = trustedFacets;
	}

	@Override
	public String toJSON() {
		String jsonStr = Util.gson.toJson(this);
		String fcpStr = null;
		try {
			fcpStr = Base64URLHelper.encodeToString(jsonStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fcpStr;
	}

	@Override
	public void validate() {
		ObjectCheck check = new ObjectCheck(FinalChallengeParams.class.getName());
		// appID
		check.setObject(this.appID);
		check.nullCheck();
		check.emptyCheck();
		check.bufferMaxCheck(appIDMaxSize);
		// challenge
		check.setObject(this.challenge);
		check.nullCheck();
		check.emptyCheck();
		check.bufferMaxCheck(challengeMaxSize);
		check.bufferMinCheck(challengeMinSize);
		// facetID
		check.setObject(this.facetID);
		check.nullCheck();
		check.emptyCheck();
		check.bufferMaxCheck(facetIDMaxSize);
		// channelBinding
		check.setObject(this.channelBinding);
		check.nullCheck();
		check.emptyCheck();
	}

	/**
	 * Checks run in the order appID, challenge, facetID, channel binding, and the first failure
	 * throws, so the method either returns true or does not return at all. The facetID is checked
	 * against fcp's trusted facets, and the channel binding is checked only when
	 * enforceFacetVerification is true.
	 */
	public boolean verify(FinalChallengeParams fcp, boolean enforceFacetVerification) {
		if (!this.getAppID().equals(fcp.getAppID())) {
			throw sneakyThrow(new UAFException(1498, "AppID mismatched"));
		}
		if (!this.getChallenge().equals(fcp.getChallenge())) {
			throw sneakyThrow(new UAFException(1498, "Challenge value mismatched"));
		}
		if (!fcp.getTrustedFacets().verifyFacetID(this.facetID)) {
			throw sneakyThrow(new UAFException(1498, "FacetID value mismatched"));
		}
		if (enforceFacetVerification) {
			if (!this.channelBinding.verify(fcp.getChannelBinding())) {
				throw sneakyThrow(new UAFException(1490));
			}
		}
		return true;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The return type lets callers write throw sneakyThrow(...), which tells the compiler the
		// branch ends. The unchecked cast lets a checked exception leave without being declared.
		throw (T) t;
	}
}
