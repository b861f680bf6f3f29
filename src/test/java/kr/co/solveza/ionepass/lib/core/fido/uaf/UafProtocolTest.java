package kr.co.solveza.ionepass.lib.core.fido.uaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.RSASSA_PSS_SHA256;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SECP256K1;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SECP256R1;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthPubKey;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthReq;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthResp;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.RegReq;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.RegResp;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorSignAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ChannelBinding;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.TrustedFacets;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.UAFObject;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.DeregistrationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UAF library as the FIDO client (RegReq/AuthReq) and an RP (RegResp/AuthResp) use it. */
@RunWith(RobolectricTestRunner.class)
public class UafProtocolTest {
    static final String AAID = "0071#0001", FACET = "android:apk-key-hash:Zm9v";
    static final String HEADER = "{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"%s\",\"appID\":\"\",\"serverData\":\"c2Q\"}";
    static final String CHALLENGE = "Y2hhbGxlbmdlLTEyMzQ1Njc4", KEY_ID = "a2V5LWlk";
    static final String REG_REQ = "[{\"header\":" + String.format(HEADER, "Reg") + ",\"challenge\":\"" + CHALLENGE
            + "\",\"username\":\"alice\",\"policy\":{\"accepted\":[[{\"aaid\":[\"" + AAID + "\"]}]]}}]";
    static final String AUTH_REQ = "[{\"header\":" + String.format(HEADER, "Auth") + ",\"challenge\":\"" + CHALLENGE
            + "\",\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"aGk\"}],\"policy\":{\"accepted\":[[{\"aaid\":[\""
            + AAID + "\"],\"keyIDs\":[\"" + KEY_ID + "\"]}]]}}]";

    @Test
    public void uafMessagesRoundTripThroughJson() {
        String dereg = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Dereg\",\"appID\":\"\"},"
                + "\"authenticators\":[{\"aaid\":\"" + AAID + "\",\"keyID\":\"" + KEY_ID + "\"}]}]";
        String info = "{\"aaid\":\"" + AAID + "\",\"isUserEnrolled\":true,\"hasSettings\":false,\"userVerification\":2,"
                + "\"isSecondFactorOnly\":false,\"isRoamingAuthenticator\":false,\"keyID\":[\"" + KEY_ID + "\"]}";
        String[] json = {REG_REQ, AUTH_REQ, dereg, "{\"serverEndPoint\":\"ZXA\",\"tlsUnique\":\"dHU\"}", info};
        UAFObject[] objects = {new RegistrationRequest(), new AuthenticationRequest(), new DeregistrationRequest(),
                new ChannelBinding(), new AuthenticatorInfo()};
        for (int i = 0; i < json.length; i++) {
            objects[i].fromJSON(json[i]);
            objects[i].validate();
            assertEquals(JsonParser.parseString(json[i]), JsonParser.parseString(objects[i].toJSON()));
        }
        String facets = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\"" + FACET + "\"]}]}";
        assertEquals(JsonParser.parseString(facets), JsonParser.parseString(TrustedFacets.fromJSON(facets).toJSON()));
        String fcp = serverFcp().toJSON();
        FinalChallengeParams parsed = new FinalChallengeParams();
        parsed.fromJSON(fcp);
        assertEquals(fcp, parsed.toJSON());
    }

    @Test
    public void basicFullRegistrationIsDecodedAndVerified() {
        KeyPair root = SECP256R1.generateKey(), att = SECP256R1.generateKey();
        String response = register((short) 2, (short) 257, SECP256R1.generateKey(), att,
                new byte[][]{encoded(cert("CN=att", att.getPublic(), root, false))});

        AuthenticatorRegistrationAssertion[] ok = regResp(response, cert("CN=root", root.getPublic(), root, true)).verify();
        assertEquals(AAID, ok[0].getAAID());
        assertEquals(KEY_ID, ok[0].getKeyID());
        assertEquals(0x3E07, ok[0].getAttestationType());
    }

    @Test
    public void surrogateRegistrationWithSecp256k1IsVerified() {
        KeyPair user = SECP256K1.generateKey();
        RegResp resp = regResp(register((short) 5, (short) 256, user, user, null), null);
        assertEquals(0x3E08, resp.verify()[0].getAttestationType());
    }

    @Test
    public void forgedRegistrationSignatureIsRefused() {
        // signed by a key other than the one the assertion registers
        String response = register((short) 1, (short) 256, SECP256R1.generateKey(), SECP256R1.generateKey(), null);
        expectUaf("Signature verification failed", regResp(response, null));
    }

    @Test
    public void attestationFromAnUnknownRootIsRefused() {
        KeyPair root = SECP256R1.generateKey(), att = SECP256R1.generateKey(), other = SECP256R1.generateKey();
        String response = register((short) 2, (short) 256, att, att,
                new byte[][]{encoded(cert("CN=att", att.getPublic(), root, false))});
        expectUaf("Certificate path validation failed",
                regResp(response, cert("CN=other", other.getPublic(), other, true)));
    }

    @Test
    public void authenticationAssertionIsDecodedAndVerified() {
        KeyPair user = RSASSA_PSS_SHA256.generateKey();
        AuthReq req = new AuthReq();
        req.parseMessage(AUTH_REQ);
        req.setAuthenticatorInfos(new AuthenticatorInfo[]{info(AAID, KEY_ID)});
        assertEquals(AAID, req.process(FACET, null)[0][0].getAAID());

        AuthAssertion a = new AuthAssertion();
        a.setAAID(AAID.getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((byte) 1);
        a.setSignatureAlgAndEncoding((short) 4);
        a.setAuthnrNonce(new byte[8]);
        a.setFinalChallenge(CryptoHelper.hashWithSHA256(req.getFinalChallengeParams().getBytes()));
        a.setKeyId(Base64URLHelper.decode(KEY_ID));
        a.setSignCounter(1);
        a.setSignature(CryptoHelper.sign(user.getPrivate(), a.encode_SignedData(), (short) 4));
        AuthenticatorSignAssertion sa = new AuthenticatorSignAssertion();
        sa.setAssertionScheme("UAFV1TLV");
        sa.setAssertion(Base64URLHelper.encodeToString(a.encode()));
        AuthenticationResponse response = new AuthenticationResponse();
        response.setHeader(req.getAuthReq().getHeader());
        response.fcParams = req.getFinalChallengeParams();
        response.addAssertion(sa);

        AuthResp resp = new AuthResp();
        resp.parseMessage(response.toJSON());
        resp.setFCParams(serverFcp());
        AuthPubKey key = new AuthPubKey();
        key.setPublicKey(Base64URLHelper.encodeToString(RSASSA_PSS_SHA256.getRawPublicKey(user.getPublic().getEncoded())));
        key.setPublicKeyFormat(258);
        key.setSignAlgorithm(4);
        resp.setPublicKey(Collections.singletonMap(KEY_ID, key));
        resp.setMetadataStatements(Collections.singletonMap(AAID, metadata(null)));
        assertEquals(KEY_ID, resp.verify()[0].getKeyID());

        resp.setPublicKey(Collections.singletonMap("b3RoZXI", key));
        assertNull(resp.verify());
    }

    @Test
    public void policyGroupsAcceptedAuthenticatorsAndSkipsDisallowedOnes() {
        Policy policy = Util.gson.fromJson("{\"accepted\":[[{\"aaid\":[\"" + AAID + "\"]}],"
                + "[{\"userVerification\":2,\"assertionSchemes\":[\"UAFV1TLV\"]}]],"
                + "\"disallowed\":[{\"aaid\":[\"0071#0002\"]}]}", Policy.class);
        AuthenticatorInfo pin = info(AAID, null), finger = info("0071#0002", null), other = info("0072#0001", null);
        AuthenticatorInfo[][] groups = policy.findMatches(new AuthenticatorInfo[]{pin, finger, other}, "Reg");
        assertArrayEquals(new AuthenticatorInfo[][]{{pin}, {pin, other}}, groups);
        assertNull(policy.findMatches(new AuthenticatorInfo[]{finger}, "Reg"));
    }

    @Test
    public void authPolicyForOtherKeysMatchesNoAuthenticator() {
        AuthReq req = new AuthReq();
        req.parseMessage(AUTH_REQ);
        req.setAuthenticatorInfos(new AuthenticatorInfo[]{info(AAID, "b3RoZXI")});
        assertNull(req.process(FACET, null));
    }

    /** FIDO client side of a registration and the authenticator's assertion; returns the Reg response JSON. */
    private static String register(short alg, short keyFormat, KeyPair user, KeyPair signer, byte[][] certs) {
        RegReq req = new RegReq();
        req.parseMessage(REG_REQ);
        req.setAuthenticatorInfos(new AuthenticatorInfo[]{info(AAID, null)});
        assertEquals(AAID, req.process(FACET, null)[0][0].getAAID());

        RegAssertion a = new RegAssertion();
        a.setAAID(AAID.getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((byte) 1);
        a.setSignatureAlgAndEncoding(alg);
        a.setPublicKeyAlgAndEncoding(keyFormat);
        a.setFinalChallenge(CryptoHelper.hashWithSHA256(req.getFinalChallengeParams().getBytes()));
        a.setKeyId(Base64URLHelper.decode(KEY_ID));
        a.setSignCounter(0);
        a.setRegCounter(1);
        byte[] der = user.getPublic().getEncoded();
        a.setPublicKey(keyFormat == 257 ? der : alg == 5 ? SECP256K1.getRawPublicKey(der) : SECP256R1.getRawPublicKey(der));
        a.setAttestationBasicFull(certs != null);
        a.setCertificates(certs);
        a.setSignature(CryptoHelper.sign(signer.getPrivate(), a.encode_KRD(), alg));
        AuthenticatorRegistrationAssertion ra = new AuthenticatorRegistrationAssertion();
        ra.setAssertionScheme("UAFV1TLV");
        ra.setAssertion(Base64URLHelper.encodeToString(a.encode()));
        RegistrationResponse response = new RegistrationResponse();
        response.setHeader(req.getRegisterRequest().getHeader());
        response.setFCParams(req.getFinalChallengeParams());
        response.addAssertion(ra);
        return response.toJSON();
    }

    private static RegResp regResp(String response, X509Certificate root) {
        RegResp resp = new RegResp();
        resp.parseMessage(response);
        resp.setFCParams(serverFcp());
        RegistrationRequest request = new RegistrationRequest();
        request.fromJSON(REG_REQ);
        resp.setServerPolicy(request.getPolicy());
        resp.setMetadataStatements(Collections.singletonMap(AAID, metadata(root)));
        return resp;
    }

    private static void expectUaf(String message, RegResp resp) {
        assertNull(resp.verify());
        try {
            resp.verifyAssertion(resp.getAssertions()[0]);
            fail();
        } catch (UAFException e) {
            assertEquals(1496, e.getStatusCode());
            assertEquals(message, e.getMessage());
        }
    }

    private static FinalChallengeParams serverFcp() {
        FinalChallengeParams fcp = new FinalChallengeParams();
        fcp.setAppID(FACET);
        fcp.setChallenge(CHALLENGE);
        fcp.setFacetID(FACET);
        fcp.setChannelBinding(new ChannelBinding());
        fcp.setTrustedFacets(TrustedFacets.fromJSON("{\"trustedFacets\":[{\"ids\":[\"" + FACET + "\"]}]}"));
        return fcp;
    }

    private static MetadataStatement metadata(X509Certificate root) {
        String roots = root == null ? "" : ",\"attestationRootCertificates\":[\""
                + Base64.getEncoder().encodeToString(encoded(root)) + "\"]";
        return MetadataStatement.fromJSON("{\"aaid\":\"" + AAID + "\",\"assertionScheme\":\"UAFV1TLV\","
                + "\"authenticatorVersion\":1,\"attestationTypes\":[15879,15880]" + roots + "}");
    }

    private static AuthenticatorInfo info(String aaid, String keyId) {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.fromJSON("{\"aaid\":\"" + aaid + "\",\"assertionScheme\":\"UAFV1TLV\",\"userVerification\":2}");
        info.setKeyID(keyId == null ? null : new String[]{keyId});
        return info;
    }

    private static byte[] encoded(X509Certificate cert) {
        try {
            return cert.getEncoded();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static X509Certificate cert(String subject, PublicKey key, KeyPair issuer, boolean ca) {
        try {
            X500Name issuerName = new X500Name(ca ? subject : "CN=root");
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(subject.length()),
                    new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 3_600_000),
                    new X500Name(subject), key);
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                    b.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(issuer.getPrivate())));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
