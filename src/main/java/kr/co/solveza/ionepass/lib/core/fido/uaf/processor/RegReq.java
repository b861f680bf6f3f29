/*
 * Prepares the client side of a FIDO UAF registration request in the same order as authentication:
 * parseMessage, then the setters, then process. process validates the request, matches the policy
 * against the authenticator list, refuses a facet ID the trusted facets reject, and builds the
 * final challenge parameters JSON kept in fcp before returning the matches.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ChannelBinding;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.TrustedFacets;

public class RegReq {
	public RegistrationRequest regReq = new RegistrationRequest();
	public String fcp;
	public AuthenticatorInfo[] authInfos;
	public TrustedFacets trustedFacets;
	private boolean trustedFacetsUnreadable = false;

	public String getAppID(){
		return regReq.getHeader().getAppID();
		
	}
	
	public String getChallenge(){
		return regReq.getChallenge();
	}
	
	public String getFinalChallengeParams(){
		return fcp;
	}
	
	public String getOperation(){
		return regReq.getHeader().getOp().toString();
	}
	
	public Policy getPolicy(){
		return regReq.getPolicy();
	}
	
	public RegistrationRequest getRegisterRequest(){
		return regReq;
	}
	
	public void parseMessage(String message){
		try {
			regReq.fromJSON(message);
		}
		catch(Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	public AuthenticatorInfo[][] process(String faucetID, String channelBinding){
		regReq.validate();
		// Matching runs before the facet checks and unconditionally, whereas authentication
		// returns null when the policy has no accepted list; a facet failure with error 7 discards
		// the result.
		AuthenticatorInfo[][] infos = regReq.getPolicy().findMatches(authInfos, "Reg");
		
		if(trustedFacetsUnreadable){
			throw new UAFException(7);
		}
		
		if(trustedFacets !=null && !trustedFacets.verifyFacetID(faucetID)){
			throw new UAFException(7);
		}
		
		ChannelBinding cb = new ChannelBinding();
		if(channelBinding !=null){
			cb.fromJSON(channelBinding);
		}
		
		FinalChallengeParams finalChallengeParams = new FinalChallengeParams();
		String appID = regReq.getHeader().getAppID();
		// A null or empty app ID falls back to the facet ID.
		if(appID != null){
			if(appID.length() !=0){
				finalChallengeParams.setAppID(appID);
			}else{
				finalChallengeParams.setAppID(faucetID);
			}
		}else{
			finalChallengeParams.setAppID(faucetID);
		}
		finalChallengeParams.setChallenge(regReq.getChallenge());
		finalChallengeParams.setFacetID(faucetID);
		finalChallengeParams.setChannelBinding(cb);
		fcp = finalChallengeParams.toJSON();
		return infos;
	}
	
	public void setAuthenticatorInfos(AuthenticatorInfo[] infos){
		// A null array fails here on infos.length; otherwise the field ends up referring to the
		// caller's array itself.
		authInfos = new AuthenticatorInfo[infos.length];
		authInfos = infos;
	}
	
	public void setTrustedFacets(String data){
		try{
			trustedFacets = TrustedFacets.fromJSON(data);
			trustedFacetsUnreadable = false;
		}catch(UAFException e){
			trustedFacets = null;
			// The unreadable flag is set only for non-null data, so passing null disables the
			// facet check when parsing it throws UAFException.
			trustedFacetsUnreadable = data != null;
			e.printStackTrace();
		}
	}

}
