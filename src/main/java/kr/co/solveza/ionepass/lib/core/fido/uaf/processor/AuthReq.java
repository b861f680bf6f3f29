/*
 * Prepares the client side of a FIDO UAF authentication request: parseMessage loads the JSON
 * request, setTrustedFacets and setAuthenticatorInfos supply the facet list and available
 * authenticators, and process then validates the request, checks the caller's facet ID, builds the
 * final challenge parameters JSON kept in fcp, and returns the authenticators the policy accepts.
 * process reads the state the setters leave behind, so they must run before it.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ChannelBinding;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.TrustedFacets;

public class AuthReq {
    public AuthenticationRequest authReq = new AuthenticationRequest();
    public String fcp;
    public TrustedFacets trustedFacets;
    public AuthenticatorInfo[] authInfos = null;
    /**
     * Set only when trusted facet data was supplied but could not be read; it makes process refuse
     * to continue rather than skip the facet check.
     */
    private boolean trustedFacetsUnreadable = false;

    public String getAppID(){
        return authReq.getHeader().getAppID();
    }

    public AuthenticationRequest getAuthReq(){
        return authReq;
    }

    public String getChallenge(){
        return authReq.getChallenge();
    }

    public String getFinalChallengeParams(){
        return fcp;
    }

    public String getOperation(){
        return authReq.getHeader().getOp().toString();
    }

    public Policy getPolicy(){
        return authReq.getPolicy();
    }

    public boolean isPolicyEmpty(){
        return authReq.getPolicy().isEmpty();
    }

    public void parseMessage(String message) {
        try {
            authReq.fromJSON(message);
        }
        catch(Exception e) {
            throw new UAFException(1400, e.getMessage());
        }
    }

    public AuthenticatorInfo[][] process(String faucetID, String channelBinding){
        authReq.validate();
        // Both checks throw error 7; with no facet list loaded (trustedFacets null and the flag
        // clear) any facet ID passes.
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
        String appID = authReq.getHeader().getAppID();
        // A null or empty app ID in the header falls back to the facet ID, e.g. an empty string
        // becomes the caller's facet ID.
        if(appID != null){
            if(appID.length() !=0){
                finalChallengeParams.setAppID(appID);
            }else{
                finalChallengeParams.setAppID(faucetID);
            }
        }else{
            finalChallengeParams.setAppID(faucetID);
        }
        finalChallengeParams.setChallenge(authReq.getChallenge());
        finalChallengeParams.setFacetID(faucetID);
        finalChallengeParams.setChannelBinding(cb);
        fcp = finalChallengeParams.toJSON();

        Policy policy = authReq.getPolicy();
        // Without an accepted list in the policy no matching is attempted and the caller gets
        // null, but fcp has already been set by this point.
        if(policy.getAccepted() ==null){
            return null;
        }
        return policy.findMatches(authInfos, "Auth");
    }

    public void setAuthenticatorInfos(AuthenticatorInfo[] infos){
        authInfos = infos;
    }

    public void setTrustedFacets(String data){
        try{
            trustedFacets = TrustedFacets.fromJSON(data);
            trustedFacetsUnreadable = false;
        } catch(UAFException e) {
            trustedFacets = null;
            trustedFacetsUnreadable = data != null;
            e.printStackTrace();
        }
    }
}
