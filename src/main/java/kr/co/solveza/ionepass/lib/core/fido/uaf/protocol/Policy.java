package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;

/**
 * UAF policy: accepted is a list of alternatives, each a set of MatchCriteria that must all be
 * met; an authenticator that meets any disallowed criteria is never offered.
 */
public class Policy {
	public MatchCriteria[][] accepted;
	public MatchCriteria[] disallowed;

	public MatchCriteria[][] getAccepted() {
		return accepted;
	}

	public boolean isEmpty() {
		return accepted == null || accepted.length == 0;
	}

	/** accepted is required (InvalidException -10 when missing). */
	public void validate() {
		ObjectCheck check = new ObjectCheck(Policy.class.getName());
		check.setObject(this.accepted);
		check.nullCheck();
	}

	/**
	 * One group per accepted alternative whose every criteria is met by at least one of the
	 * authenticators; the group holds those authenticators. Null when no alternative is met.
	 * keyIDs of accepted criteria are not used for "Reg"; an authenticator that reports no keyIDs
	 * is not filtered by them.
	 */
	public AuthenticatorInfo[][] findMatches(AuthenticatorInfo[] infos, String op) {
		if (accepted == null || infos == null) {
			return null;
		}
		boolean useKeyIDs = !Operation.Reg.toString().equals(op);
		List<AuthenticatorInfo[]> groups = new ArrayList<AuthenticatorInfo[]>();
		for (MatchCriteria[] set : accepted) {
			if (set == null || set.length == 0) {
				continue;
			}
			List<AuthenticatorInfo> group = new ArrayList<AuthenticatorInfo>();
			boolean allMet = true;
			for (MatchCriteria mc : set) {
				boolean met = false;
				for (AuthenticatorInfo info : infos) {
					if (matches(mc, info, useKeyIDs) && !isDisallowed(info)) {
						met = true;
						if (!group.contains(info)) {
							group.add(info);
						}
					}
				}
				if (!met) {
					allMet = false;
					break;
				}
			}
			if (allMet) {
				groups.add(group.toArray(new AuthenticatorInfo[group.size()]));
			}
		}
		return groups.isEmpty() ? null : groups.toArray(new AuthenticatorInfo[groups.size()][]);
	}

	/** The first accepted criteria that names this AAID, or null. */
	public MatchCriteria findAAID(String aaid) {
		if (accepted == null) {
			return null;
		}
		for (MatchCriteria[] set : accepted) {
			for (MatchCriteria mc : set) {
				if (mc.getAAIDList() != null && mc.matchesAAID(aaid)) {
					return mc;
				}
			}
		}
		return null;
	}

	private boolean isDisallowed(AuthenticatorInfo info) {
		if (disallowed != null) {
			for (MatchCriteria mc : disallowed) {
				if (matches(mc, info, true)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Every criterion that is set must hold; an authenticator value the criterion needs but lacks fails it. */
	private static boolean matches(MatchCriteria mc, AuthenticatorInfo info, boolean useKeyIDs) {
		String aaid = info.getAAID();
		if (mc.aaid != null && (aaid == null || !mc.matchesAAID(aaid))) {
			return false;
		}
		if (mc.vendorID != null && (aaid == null || aaid.length() < 4 || !mc.matchesVendorID(aaid))) {
			return false;
		}
		if (useKeyIDs && mc.keyIDs != null && info.getKeyID() != null && mc.matchesKeyIDs(info.getKeyID()) == null) {
			return false;
		}
		if (mc.userVerification != null && (info.getUserVerification() == null
				|| !mc.matchesUserVerification(info.getUserVerification()))) {
			return false;
		}
		if (mc.keyProtection != null && (info.getKeyProtection() == null
				|| !mc.matchesKeyProtection(info.getKeyProtection()))) {
			return false;
		}
		if (mc.matcherProtection != null && (info.getMatcherProtection() == null
				|| !mc.matchesMatcherProtection(info.getMatcherProtection()))) {
			return false;
		}
		if (mc.attachmentHint != null && (info.getAttachmentHint() == null
				|| !mc.matchesAttachmentHint(info.getAttachmentHint()))) {
			return false;
		}
		if (mc.tcDisplay != null && (info.getTcDisplay() == null || !mc.matchesTCDisplay(info.getTcDisplay()))) {
			return false;
		}
		if (mc.authenticationAlgorithms != null && (info.getAuthenticationAlgorithm() == null
				|| !mc.matchesAuththencationAlgorithms(info.getAuthenticationAlgorithm()))) {
			return false;
		}
		if (mc.assertionSchemes != null && (info.getAssertionScheme() == null
				|| !mc.matchesAssertionSchemes(info.getAssertionScheme()))) {
			return false;
		}
		if (mc.attestationTypes != null && (info.getAttestationTypes() == null
				|| !mc.matchesAttestationTypes(info.getAttestationTypes()))) {
			return false;
		}
		return true;
	}
}
