package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CertPathValidator;

/**
 * PKIX validation of an attestation chain (leaf first, DER) against the metadata's root
 * certificates (base64 DER). A chain that does not lead to a root gives false; unreadable input
 * throws AuthException. No revocation check.
 */
public class DSCertPathValidator implements CertPathValidator {

	@Override
	public boolean validate(String[] rootCAs, byte[][] chain) {
		if (rootCAs == null || rootCAs.length == 0 || chain == null || chain.length == 0) {
			throw new AuthException("인증서 체인 또는 루트 인증서가 없음");
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			List<X509Certificate> roots = new ArrayList<X509Certificate>();
			for (String ca : rootCAs) {
				X509Certificate root = (X509Certificate) factory.generateCertificate(
						new ByteArrayInputStream(Base64.getMimeDecoder().decode(ca)));
				roots.add(root);
				anchors.add(new TrustAnchor(root, null));
			}
			List<X509Certificate> path = new ArrayList<X509Certificate>();
			for (byte[] der : chain) {
				X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
				// a root sent along with the chain is the anchor, not part of the path
				if (!roots.contains(cert)) {
					path.add(cert);
				}
			}
			if (path.isEmpty()) {
				return true;
			}
			PKIXParameters params = new PKIXParameters(anchors);
			params.setRevocationEnabled(false);
			java.security.cert.CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(path), params);
			return true;
		} catch (CertPathValidatorException e) {
			return false;
		} catch (Exception e) {
			throw new AuthException("인증서 체인 검증 중 에러가 발생함: " + e.getMessage());
		}
	}
}
