package device.keystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the device's "AndroidKeyStore" JCA provider (hardware-backed key store), which
 * Robolectric does not have. A software provider of the same name: KeyPairGenerator "RSA" takes a
 * KeyPairGeneratorSpec and keeps the pair under its alias with a self-signed certificate; KeyStore
 * "AndroidKeyStore" reads and deletes those entries. Keys live in memory for the life of the process.
 * install() adds it only where no real AndroidKeyStore provider exists.
 */
public class SoftAndroidKeyStore extends Provider {
	static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

	public SoftAndroidKeyStore() {
		super("AndroidKeyStore", "1.0", "software stand-in of the device key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyPairGenerator.RSA", Generator.class.getName());
	}

	public static void install() {
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new SoftAndroidKeyStore());
	}

	public static class Generator extends KeyPairGeneratorSpi {
		private KeyPairGeneratorSpec spec;

		@Override
		public void initialize(int keysize, SecureRandom random) {
			throw new IllegalArgumentException("a KeyPairGeneratorSpec is required");
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
			if (!(params instanceof KeyPairGeneratorSpec))
				throw new IllegalArgumentException("a KeyPairGeneratorSpec is required");
			spec = (KeyPairGeneratorSpec) params;
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
				rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
				KeyPair pair = rsa.generateKeyPair();
				X500Name subject = X500Name.getInstance(spec.getSubjectDN().getEncoded());
				BigInteger serial = spec.getSerialNumber() != null ? spec.getSerialNumber() : BigInteger.ONE;
				X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject, serial, spec.getStartDate(), spec.getEndDate(),
						subject, SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
				Certificate cert = new JcaX509CertificateConverter().getCertificate(
						builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
				ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { cert }));
				return pair;
			} catch (Exception e) {
				throw new IllegalStateException("key pair generation failed", e);
			}
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
			return ENTRIES.get(alias);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			KeyStore.PrivateKeyEntry e = ENTRIES.get(alias);
			return e == null ? null : e.getPrivateKey();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			KeyStore.PrivateKeyEntry e = ENTRIES.get(alias);
			return e == null ? null : e.getCertificateChain();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			KeyStore.PrivateKeyEntry e = ENTRIES.get(alias);
			return e == null ? null : e.getCertificate();
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return ENTRIES.containsKey(alias) ? new Date() : null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			ENTRIES.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(ENTRIES.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return ENTRIES.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return ENTRIES.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return ENTRIES.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
	}
}
