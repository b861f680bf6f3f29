package kr.co.solveza.ionepass.lib.fido.authenticator;

import static org.junit.Assert.*;

import android.content.Context;

import java.security.KeyPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.sign.DeregisterResponseEncoder;
import app.auth.sign.GetInfoResponseEncoder;
import app.auth.sign.RegisterProcessor;
import app.auth.sign.SignHandler;
import app.auth.sign.TokenValidator;
import app.auth.sign.VerifyTokenSaver;
import device.keystore.SoftAndroidKeyStore;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertionDecoder;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SignatureVerifier;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo.ASMInstallAuth;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.DeregisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.GetInfoCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthConfig;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.KeyInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;

/** The built-in authenticator 0071#0001: install, register, sign, tokens. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
	private static final String AAID = "0071#0001";
	private static final byte[] KHAT = new byte[32];
	private Context ctx;
	private AuthDBHelper db;

	@Before
	public void install() {
		SoftAndroidKeyStore.install();
		ctx = RuntimeEnvironment.getApplication();
		assertTrue(ASMInstallAuth.installAuthenticatorInfo(ctx, AAID));
		db = AuthDBHelper.getInstance(ctx);
	}

	@Test
	public void installWritesBothDatabasesAndKeysAndUninstallRemovesThem() {
		Authenticator auth = db.getAuthenticator();
		assertEquals(ASMDBHelper.getInstance(ctx).getAllAuthenticators()[0].getAuthenticatorIndex(), auth.getAuthenticatorIndex());
		assertEquals(2, ASMDBHelper.getInstance(ctx).getAuthIndex());
		assertArrayEquals(AssetReader.inputAsset(ctx, "attest.cer"), db.getAttestationCerts(auth.getAAID())[0]);
		assertEquals(1, db.getPNGs(auth.getAAID()).length);
		assertEquals(255, db.getPallettes(auth.getAAID(), 0)[1].getB());
		assertNotNull(db.getAuthConfig());
		// the stored wrap key opens only with the device key pair
		byte[] wrapKey = AndroidKeyStore.decryptEncryptedKeyData(AndroidKeyStore.getHWAuthKeyPair(AAID), auth.getWrapKey());
		assertEquals(32, wrapKey.length);

		assertTrue(ASMInstallAuth.uninstallAuthenticatorInfo(ctx, AAID));
		assertNull(db.getAuthenticator());
		assertNull(ASMDBHelper.getInstance(ctx).getAllAuthenticators());
		assertNull(AndroidKeyStore.getHWAuthKeyPair(AAID));
		assertFalse(ASMInstallAuth.uninstallAuthenticatorInfo(ctx, AAID));
	}

	/** What IOnePassAuthManager.createResponseTLV does for a register command (opType 0). */
	private RegisterCmdResp register(byte[] uvToken) {
		Authenticator auth = db.getAuthenticator();
		RegisterCmd in = new RegisterCmd();
		in.setAuthenticatorIndex(auth.getAuthenticatorIndex());
		in.setFinalChallenge(CryptoHelper.hashWithSHA256("challenge".getBytes()));
		in.setUserName("user".getBytes());
		in.setAttestationType((short) 15879);
		in.setKHAccessToken(KHAT);
		in.setUserVerifyToken(uvToken);
		RegisterCmd cmd = RegisterCmd.decode(in.encode());

		KeyPair device = AndroidKeyStore.getHWAuthKeyPair(new String(auth.getAAID()));
		auth.setWrapKey(AndroidKeyStore.decryptEncryptedKeyData(device, auth.getWrapKey()));
		auth.setAttestPrivKey(CryptoHelper.decryptwithWrapKey(auth.getWrapKey(), auth.getAttestPrivKey()));
		assertTrue(TokenValidator.isTokenValid(db.getAuthConfig(), cmd.getUserVerifyToken()));
		KeyPair keyPair = CryptoHelper.generateKeyPair(auth.getAuthenticationAlg());
		RegAssertion assertion = RegisterProcessor.createRegAssertion(db, cmd, auth, keyPair, db.getAttestationCerts(auth.getAAID()));
		RawKeyHandle raw = new RawKeyHandle();
		raw.setKHAccessToken(cmd.getKHAccessToken());
		raw.setEncPrivKey(keyPair.getPrivate().getEncoded());
		raw.setUserName(cmd.getUserName());
		raw.setKeyId(assertion.getKeyId());
		RegisterCmdResp resp = new RegisterCmdResp();
		resp.setStatusCode((short) 0);
		resp.setRegAssertion(assertion);
		resp.setKeyHandle(raw.generateKeyHandle(auth.getWrapKey()));
		assertTrue(db.updateRegCounter(auth.getAAID(), auth.getRegCounter() + 1));
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setAAID(auth.getAAID());
		keyInfo.setkHAccessToken(KHAT);
		keyInfo.setKeyId(assertion.getKeyId());
		assertTrue(db.insertKeyInfo(keyInfo));
		assertFalse(db.insertKeyInfo(keyInfo));
		return RegisterCmdResp.decode(resp.encode());
	}

	@Test
	public void registerCommandGivesAnAssertionTheUafLibraryVerifies() {
		RegisterCmdResp resp = register(VerifyTokenSaver.saveVerifyToken(ctx, CryptoHelper.generateUserVerificationToken()));
		RegAssertion decoded = new RegAssertionDecoder().decode(resp.getRegAssertionTLV());
		assertTrue(decoded.isAttestationBasicFull());
		assertTrue(SignatureVerifier.verifySignature(decoded));
		assertEquals(AAID, new String(decoded.getAAID()));
		assertEquals(1, db.getAuthenticator().getRegCounter());
	}

	private byte[] sign(byte[] keyHandle, byte[] uvToken) {
		SignCmd cmd = new SignCmd();
		cmd.setAuthenticatorIndex(db.getAuthenticator().getAuthenticatorIndex());
		cmd.setFinalChallenge(CryptoHelper.hashWithSHA256("challenge2".getBytes()));
		cmd.setKHAccessToken(KHAT);
		cmd.setUserVerifyToken(uvToken);
		cmd.setKeyHandles(new byte[][] { keyHandle });
		return new SignHandler().handleSign(ctx, cmd.encode(), false, null);
	}

	@Test
	public void signCommandChecksTheTokenAndSignsWithTheRegisteredKey() {
		byte[] token = VerifyTokenSaver.saveVerifyToken(ctx, CryptoHelper.generateUserVerificationToken());
		RegisterCmdResp reg = register(token);
		RegAssertion regAssertion = reg.getRegAssertion();

		SignCmdResp resp = SignCmdResp.decode(sign(reg.getKeyHandle(), token));
		assertEquals(0, resp.getStatusCode());
		AuthAssertion assertion = resp.getAuthAssertion();
		assertEquals(1, assertion.getSignCounter().intValue());
		assertTrue(SignatureVerifier.verifySignature(assertion, regAssertion.getPublicKey(), regAssertion.getPublicKeyAlgAndEncoding(),
				regAssertion.getSignatureAlgAndEncoding()));
		assertEquals(1, db.getKeyInfo(regAssertion.getAAID(), regAssertion.getKeyId()).getSignCounter());

		byte[] wrong = token.clone();
		wrong[0] ^= 1;
		assertEquals(2, SignCmdResp.decode(sign(reg.getKeyHandle(), wrong)).getStatusCode());
		AuthConfig config = db.getAuthConfig();
		config.setTokenCreationTime(System.currentTimeMillis() - config.getTokenLifeTime() * 1000 - 1000);
		assertTrue(db.updateAuthConfig(config));
		assertEquals(2, SignCmdResp.decode(sign(reg.getKeyHandle(), token)).getStatusCode());
	}

	@Test
	public void aKeyHandleKeepsAUserNameOfMoreThan127Bytes() {
		byte[] name = "가나다라마바사아자차카타파하".repeat(5).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] wrapKey = CryptoHelper.generateWrapKey();
		RawKeyHandle raw = new RawKeyHandle();
		raw.setKHAccessToken(KHAT);
		raw.setEncPrivKey(CryptoHelper.generateKeyPair(db.getAuthenticator().getAuthenticationAlg()).getPrivate().getEncoded());
		raw.setUserName(name);
		raw.setKeyId("key-1".getBytes());
		assertArrayEquals(name, RawKeyHandle.restoreRawKeyHandle(wrapKey, raw.generateKeyHandle(wrapKey)).getUserName());
	}

	@Test
	public void statusOnlyResponses() {
		assertEquals(2, DeregisterCmdResp.decode(DeregisterResponseEncoder.encodeDeregisterResponse((short) 2)).getStatusCode());
		assertEquals(1, GetInfoCmdResp.decode(GetInfoResponseEncoder.encodeGetInfoResponse()).getStatusCode());
		try {
			GetInfoCmdResp.decode(null);
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
