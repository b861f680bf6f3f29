/*
 * Keeps the state for one ASM: the authenticator infos it reported, a selected subset,
 * registrations per authenticator and the intent used to reach it. reginfolist is indexed in
 * parallel with authinfolist, so position i holds the registrations of authinfolist entry i.
 * setAuthenticatorInfos fills authinfolist first, initAppRegistration or setAppRegistration then
 * sizes reginfolist to match, and clear empties everything.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import app.fido.log.FidoLogger;

import android.content.Intent;

import java.util.Vector;

import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.AppRegistration;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;

public class ASM {
	public Vector<AuthenticatorInfo> authinfolist = new Vector<AuthenticatorInfo>();
	public Vector<AuthenticatorInfo> selectedlist = new Vector<AuthenticatorInfo>();
	public Vector<AppRegistration[]> reginfolist = new Vector<AppRegistration[]>();
	public Intent asmIntent;
	
	public void addSelectedAuthenticator(AuthenticatorInfo info){
		selectedlist.add(info);
	}

	public void clear(){
		asmIntent = null;
		authinfolist.clear();
		selectedlist.clear();
		reginfolist.clear();
	}

	public AppRegistration[] getAppRegistration(int aindex){
		// The log line already calls reginfolist.get, so an index outside the list throws there
		// before the return.
		FidoLogger.logTagged(ASM.class, toString()+" reginfolist.get : "+"["+aindex+"] = "+reginfolist.get(aindex)+" reginfolist instance is "+reginfolist.toString());
		return reginfolist.get(aindex);
	}

	public Vector<AppRegistration[]> getAppRegistrations(){
		return reginfolist;
	}

	public Intent getAsmIntent() {
		return asmIntent;
	}

	public Short getAuthenticatorIndexByAAID(String aaid){
		// -1 when no authenticator matches the AAID
		Short authenticatorIndex = (short) -1;
		// AAIDs match ignoring case and the loop does not stop early, so with duplicates the last
		// match's index wins.
		for(int i=0;i<authinfolist.size();i++){
			if(authinfolist.get(i).getAAID().equalsIgnoreCase(aaid)){
				authenticatorIndex = authinfolist.get(i).getAuthenticatorIndex();
			}
		}
		return authenticatorIndex;
	}

	public Vector<AuthenticatorInfo> getAuthenticatorInfos(){
		return authinfolist;
	}
	public boolean hasAAID(String aaid){
		for(AuthenticatorInfo ainfo : authinfolist){
			if(ainfo.getAAID().equalsIgnoreCase(aaid)){
				return true;
			}
		}
		return false;
	}
	
	public void initAppRegistration(){
		// Vector.setSize pads with nulls or truncates; three authenticators and an empty list give
		// [null, null, null].
		reginfolist.setSize(authinfolist.size());
	}
	public boolean isLoadedAppRegistrations(String aaid){
		boolean status = false;
		// Needs reginfolist at least as long as authinfolist, since each matching position i is
		// read from it.
		for(int i=0;i<authinfolist.size();i++){
			if(authinfolist.get(i).getAAID().equalsIgnoreCase(aaid)){
				if(reginfolist.get(i) != null && reginfolist.get(i).length > 0){
					status = true;
				}
			}
		}
		return status;
	}
	
	public void setAppRegistration(int aindex, AppRegistration[] appreg){
		FidoLogger.logTagged(ASM.class, toString()+" reginfolist.add : "+"["+aindex+"] = "+appreg+" reginfolist instance is "+reginfolist.toString());
	
		int size = reginfolist.size();
		FidoLogger.logTagged(ASM.class, "reginfolist size is : " + size);
		
		// Resizing first keeps any aindex below authinfolist.size() valid; with two authenticators
		// and an empty list, set(1, regs) yields [null, regs].
		if(reginfolist.size()!= authinfolist.size())
			initAppRegistration();

		reginfolist.set(aindex, appreg);
	}
	
	public void setAsmIntent(Intent asmIntent) {
		this.asmIntent = asmIntent;
	}

	public void setAuthenticatorInfos(AuthenticatorInfo[] ainfos){
		// Appends rather than replaces, so a second call without clear duplicates entries.
		for(AuthenticatorInfo info : ainfos){
			authinfolist.add(info);
		}
	}
}
