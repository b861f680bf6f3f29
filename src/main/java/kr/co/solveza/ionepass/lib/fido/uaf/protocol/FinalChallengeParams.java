/*
 * Holds the final challenge parameters (app ID, challenge, facet ID and channel binding), whose
 * wire form is UTF-8 JSON that is then Base64URL-encoded. fromJSON and toJSON convert between that
 * string and the fields. validate checks that the fields are present and within size limits.
 * verify compares this instance with a second one field by field and uses the second one's
 * trustedFacets to accept this facet ID. Failures are raised as unchecked-looking UAFExceptions
 * through sneakyThrow.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class FinalChallengeParams implements UAFObject {

	public FinalChallengeParams() {};

	@Override
	public void fromJSON(String json) {
		byte[] data = Base64URLHelper.decode(json);
		String json_decoded = null;
		try {
			// UTF-8 is a charset every Java runtime must support, so this catch is not reached in
			// practice; if it were, json_decoded would stay null when handed to Gson.
			json_decoded = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalChallengeParams fcParams = Util.gson.fromJson(json_decoded, FinalChallengeParams.class);
		appID = fcParams.getAppID();
		challenge = fcParams.getChallenge();
		facetID = fcParams.getFacetID();
		channelBinding = fcParams.getChannelBinding();
	}

	// The application identity of the (relying party) RP server or the requesting facet
    // (App).
	public String appID;
	/**
	 * These limits are used only by validate; the challenge must have a size from 8 to 64, and
	 * appID and facetID may have a size of at most 512.
	 */
	public final int appIDMaxSize = 512;
	
	// Challenge of the registration or authentication request
	public String challenge;
	public final int challengeMaxSize = 64;
	public final int challengeMinSize = 8;
	
	// The FacetID of the app that has been used to facilitate the particular UAF operation.
	public String facetID;
	public final int facetIDMaxSize = 512;
	
	// Represents TLS channel protection info
	public ChannelBinding channelBinding;
	
	// Trusted facets used to verify the facet ID; not serialized
	public transient TrustedFacets trustedFacets;

	public String getAppID() {
		return appID;
	}

	public String getChallenge() {
		return challenge;
	}

	public ChannelBinding getChannelBinding() {
		return channelBinding;
	}

	public String getFacetID() {
		return facetID;
	}

	public TrustedFacets getTrustedFacets() {
		return trustedFacets;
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
		String json = Util.gson.toJson(this);
		String json_encoded = null;
		try {
			json_encoded = Base64URLHelper.encodeToString(json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json_encoded;
	}

	@Override
	public void validate() {
		// One checker is reused for every field, and setObject must come before each group of
		// checks so those checks apply to that field; channelBinding gets only the null and empty
		// checks.
		ObjectCheck objectCheck = new ObjectCheck(FinalChallengeParams.class.getName());
		objectCheck.setObject(appID);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
		objectCheck.bufferMaxCheck(appIDMaxSize);
		objectCheck.setObject(challenge);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
		objectCheck.bufferMaxCheck(challengeMaxSize);
		objectCheck.bufferMinCheck(challengeMinSize);
		objectCheck.setObject(facetID);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
		objectCheck.bufferMaxCheck(facetIDMaxSize);
		objectCheck.setObject(channelBinding);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
	}

	/**
	 * Returns true or throws, and never returns false. appID and challenge must equal the
	 * argument's exactly, and the argument must carry trustedFacets, because this.facetID is
	 * checked against them rather than compared as a string. The channel binding is compared only
	 * when mustChannelBinding is true. this.appID, this.challenge and, when binding is required,
	 * this.channelBinding must be non-null, so validate should run first.
	 */
	public boolean verify(FinalChallengeParams fcParams, boolean mustChannelBinding) {
		// sneakyThrow throws on its own; the outer throw only lets the compiler treat this branch
		// as ending here.
		if(!appID.equals(fcParams.getAppID()))
			throw sneakyThrow(new UAFException(1498, "AppID mismatched"));
		if(!challenge.equals(fcParams.getChallenge()))
			throw sneakyThrow(new UAFException(1498, "Challenge value mismatched"));
		if(!fcParams.getTrustedFacets().verifyFacetID(this.facetID))
			throw sneakyThrow(new UAFException(1498, "FacetID value mismatched"));
		if(mustChannelBinding) {
			if(!this.channelBinding.verify(fcParams.getChannelBinding()))
				throw sneakyThrow(new UAFException(1490));
		}
		return true;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
