/*
 * Checks a FIDO UAF authentication response on the server side. parseMessage decodes and validates
 * the JSON, insists on the Auth operation, decodes the final challenge parameters and parses every
 * assertion's TLV content; the caller then supplies the server's own challenge parameters, the
 * registered keys, metadata statements and any transaction hashes through the setters before
 * calling verify. verify compares the two sets of challenge parameters and then checks each
 * assertion against the stored key with that key ID, returning only those that pass.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AAIDList;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorSignAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ServerData;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Transaction;

public class AuthResp {
    public AuthenticationResponse authResp=null;
    public FinalChallengeParams fcp;
    public FinalChallengeParams fcpFromServer;
    /**
     * Filled only by setAssertions, which appends; parsing a second message on the same object
     * keeps the earlier assertions.
     */
    public ArrayList<AuthenticatorSignAssertion> assertions = new ArrayList<>();
    public boolean channelBindingOn;
    public Map<String, AuthPubKey> pubkeyMap;
    public Map<String, MetadataStatement> mStatements;
    public byte[][] cachedTRHashList;

    /**
     * Keyed by AAID, so when two assertions share an AAID only the later key ID is kept.
     */
    public Map<String, String> getAAIDandKeyID(){
        Map<String, String>list = new HashMap<>();
        for(int i=0; i<assertions.size();i++){
            String aaid = assertions.get(i).getAAID();
            String keyId = assertions.get(i).getKeyID();
            list.put(aaid,keyId);
        }
        return list;
    }

    public AAIDList getAAIDs(){
        AAIDList list = new AAIDList();
        for(int i=0; i<assertions.size(); i++){
            list.addAAID(assertions.get(i).getAAID());
        }
        return list;
    }

    public String getAppID(){
        return authResp.getHeader().getAppID();
    }

    public AuthenticatorSignAssertion[] getAssertions(){
        return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
    }

    public String getChallenge(){
        return fcp.getChallenge();
    }

    public FinalChallengeParams getFCParams(){
        return fcp;
    }

    /**
     * Returns null rather than an empty array when there are no assertions.
     */
    public String[] getKeyID(){
        if(assertions.size() < 1){
            return null;
        }
        String[] list = new String[assertions.size()];
        for(int i=0; i<assertions.size();i++)
            list[i] = assertions.get(i).getKeyID();
        return list;
    }

    public String getServerData(){
        return authResp.getHeader().getServerData();
    }

    public boolean hasServerData(){
        if(authResp.getHeader().getServerData() !=null)
            return true;
        return false;
    }

    /**
     * Stops at the first assertion whose TLV fails to parse, with error 1400; otherwise returns 0.
     */
    public int parseAssertions(){
        for(int i=0; i<assertions.size(); i++){
            if(!assertions.get(i).parseTLV()){
                throw new UAFException(1400, "Assertion parsing error");
            }
        }
        return 0;
    }

    public void parseMessage(String message){
        authResp = new AuthenticationResponse();

        try {
            authResp.fromJSON(message);
        }
        catch(Exception e) {
            throw new UAFException(1400, e.getMessage());
        }

        try {
            authResp.validate();
        }
        catch(InvalidException e) {
            throw new UAFException(1400, e.getMessage());
        }

        // Only the Auth operation is accepted here; any other operation in the header is rejected
        // with 1400.
        if (!authResp.getHeader().getOp().equals(Operation.Auth)){
            throw new UAFException(1400, "Not a registration message");
        }
        String strFCP  = authResp.getFCParams();

        fcp = new FinalChallengeParams();
        try {
            fcp.fromJSON(strFCP);
        }
        catch(Exception e) {
            throw new UAFException(1400, e.getMessage());
        }

        try {
            fcp.validate();
        }
        catch(InvalidException e) {
            throw new UAFException(1400, e.getMessage());
        }

        // size counts the assertions in the decoded response, so an empty list is rejected before
        // anything is copied or parsed.
        if (this.size() ==0){
            throw new UAFException(1400, "Empty assertion");
        }
        this.setAssertions(authResp.getAssertions());
        this.parseAssertions();

    }

    public void setAssertions(AuthenticatorSignAssertion[] assertions){
        for(int i=0; i<assertions.length; i++)
            this.assertions.add(assertions[i]);
    }

    public void setFCParams(FinalChallengeParams fcp){
        fcpFromServer = fcp;
    }

    public void setMetadataStatements(Map<String, MetadataStatement> m){
        mStatements = m;
    }

    public void setPublicKey(Map<String, AuthPubKey> pubkeyMap){
        this.pubkeyMap = pubkeyMap;
    }

    /**
     * Stores two entries per transaction, decoded content hash then content hash, so two
     * transactions give four entries; a null array leaves any earlier list in place.
     */
    public void setTransactions(Transaction[] transactions){
        if(transactions !=null){
            ArrayList<byte[]> contentList = new ArrayList<>();
            for(int i=0; i<transactions.length; i++){
                contentList.add(transactions[i].getDecodedContentHash());
                contentList.add(transactions[i].getContentHash());
            }
            cachedTRHashList = contentList.toArray(new byte[contentList.size()][]);
        }
    }

    public int size(){
        return authResp.getAssertions().length;
    }

    public void turnChannelBindingOff(){
        channelBindingOn = false;
    }

    public AuthenticatorSignAssertion[] verify(){
        // This call sits outside the try, so anything it throws ends verify before any assertion
        // is checked; channelBindingOn starts false and is passed through as it stands.
        fcp.verify(fcpFromServer, channelBindingOn);
        int count = assertions.size();
        ArrayList<AuthenticatorSignAssertion> retList = new ArrayList<>();
        for(int i=0; i<count; i++){
            AuthenticatorSignAssertion assertion = assertions.get(i);

            // A UAFException from one assertion, such as 1492 when no keys are registered, only
            // drops that assertion; other exceptions propagate.
            try {
                if(verifyAssertion(assertion))
                    retList.add(assertion);
            }
            catch( UAFException e) {
                String aaid = assertion.getAAID();
                //assertion is skipped due to some exception
            }
        }
        // null, not an empty array, signals that no assertion verified.
        if(retList.size() == 0)
            return null;
        return retList.toArray(new AuthenticatorSignAssertion[retList.size()]);

    }

    /**
     * Throws 1492 when no keys are registered and returns false when the key ID is not registered.
     * Otherwise the key's format, algorithm and public key are copied onto the assertion before it
     * is verified.
     */
    public boolean verifyAssertion(AuthenticatorSignAssertion assertion) {

        String aaid = assertion.getAAID();
        String keyID = assertion.getKeyID();
        // Both maps must have been set through the setters; an AAID with no entry yields a null
        // statement that is passed on to verify.
        MetadataStatement mStatetment = mStatements.get(aaid);

        if(pubkeyMap.isEmpty())
            throw new UAFException(1492, "No authenticator registered");

        if(pubkeyMap.get(keyID) == null)
            return false;

        assertion.setPublicKey(pubkeyMap.get(keyID).getPublicKey());
        assertion.setPublicKeyFormat(pubkeyMap.get(keyID).getPublicKeyFormat());
        assertion.setSignAlgorithm(pubkeyMap.get(keyID).getSignAlgorithm());

        // Attaches the response's final challenge parameter hash and, if setTransactions ran with
        // a non-null array, the cached transaction hashes, before the assertion verifies itself.
        assertion.setFCHHash(authResp.getFCPHash());
        if(cachedTRHashList !=null)
            assertion.setTRHash(cachedTRHashList);

        return assertion.verify(mStatetment);
    }

    /**
     * Rebuilds server data from the user ID and the challenge in the decoded final challenge
     * parameters and checks the header's server data HMAC with the given key; returns 1491 on
     * mismatch and 0 on success, so parseMessage must have run first.
     */
    public int verifyServerData(String userID, String HMACKey) {
        ServerData sd = new ServerData(userID, this.getChallenge());
        boolean ret = sd.verifyHMAC(authResp.getHeader().getServerData(), HMACKey);
        if(!ret)
            return 1491;
        return 0;
    }
}
