/*
 * Round-trip check for MetadataStatement. It fills one statement with sample values, serializes
 * it, parses the JSON back, serializes again, and returns true only if the two JSON strings are
 * equal ignoring case. It also returns false if parsing throws, so any mismatch between toJSON and
 * fromJSON shows up as false.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.test;

import kr.co.solveza.ionepass.lib.fido.uaf.metadata.BiometricAccuracyDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.VerificationMethodDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.Version;

public class Test_MetadataStatement {
  
  public static boolean test() {
    MetadataStatement mds = new MetadataStatement();

    mds.setAaid("1234#5678");
    mds.setDescription("FIDO Alliance Sample UAF Authenticator");
    mds.setAuthenticatorVersion((short)2);
    Version[] upv = new Version[1];
    // The no-argument constructor gives 1.1, and the two setters below turn this entry into 1.0.
    upv[0] = new Version();
    upv[0].setMajor((short)1);
    upv[0].setMinor((short)0);
    mds.setUpv(upv);
    mds.setAssertionScheme("UAFV1TLV");
    mds.setAuthenticationAlgorithm((short)0x01);
    mds.setPublicKeyAlgAndEncoding((short)0x0100);
    
    short[] ats = new short[1];
    ats[0] = (short)0x3e07;
    
    mds.setAttestationType(ats);
    
    // A two-level array: one outer entry holding one inner array with a single descriptor.
    VerificationMethodDescriptor[][] vr = new VerificationMethodDescriptor[1][];
    VerificationMethodDescriptor[] vmd = new VerificationMethodDescriptor[1];
    vmd[0] = new VerificationMethodDescriptor();
    vmd[0].setUserVerification(16);
    BiometricAccuracyDescriptor bad = new BiometricAccuracyDescriptor();
    bad.setFAR(0.001);
    vmd[0].setBaDesc(bad);
    vr[0] = vmd;
    
    mds.setUserVerificationDetails(vr);
    
    mds.setKeyProtection((short) 0x06);
    mds.setMatcherProtection((short) 0x02);
    mds.setAttachmentHintTypes(0x01);

    mds.setSecondFactorOnly(false);
    mds.setTcDisplay((short) 0x04);
    mds.setTcDisplayContentType("image/png");
    DisplayPNGCharacteristicsDescriptor[] dPcD = new DisplayPNGCharacteristicsDescriptor[1];
    dPcD[0] = new DisplayPNGCharacteristicsDescriptor();
    dPcD[0].setWidth(320);
    dPcD[0].setHeight(480);
    // 0x10 is 16 and fits in a signed byte; a value above 0x7f would become negative after the
    // cast.
    dPcD[0].setBitDepth((byte) 0x10); //16
    dPcD[0].setColorType((byte) 0x02); //2
    dPcD[0].setCompression((byte) 0x00); //0
    dPcD[0].setFilter((byte) 0x00); //0
    dPcD[0].setInterlace((byte) 0x00); //0
    mds.setTcDisplayPNGCharacteristics(dPcD);
    
    String[] cert = new String[1];
    // A single attestation root certificate, given as one string built from concatenated literals.
    cert[0] = "MIICPTCCAeOgAwIBAgIJAOuexvU3Oy2wMAoGCCqGSM49BAMCMHsxIDAeBgNVBAMM" +
              "F1NhbXBsZSBBdHRlc3RhdGlvbiBSb290MRYwFAYDVQQKDA1GSURPIEFsbGlhbmNl" +
              "\tMREwDwYDVQQLDAhVQUYgVFdHLDESMBAGA1UEBwwJUGFsbyBBbHRvMQswCQYDVQQI" +
              "DAJDQTELMAkGA1UEBhMCVVMwHhcNMTQwNjE4MTMzMzMyWhcNNDExMTAzMTMzMzMy" +
              "WjB7MSAwHgYDVQQDDBdTYW1wbGUgQXR0ZXN0YXRpb24gUm9vdDEWMBQGA1UECgwN" +
              "RklETyBBbGxpYW5jZTERMA8GA1UECwwIVUFGIFRXRywxEjAQBgNVBAcMCVBhbG8g" +
              "QWx0bzELMAkGA1UECAwCQ0ExCzAJBgNVBAYTAlVTMFkwEwYHKoZIzj0CAQYIKoZI" +
              "zj0DAQcDQgAEH8hv2D0HXa59/BmpQ7RZehL/FMGzFd1QBg9vAUpOZ3ajnuQ94PR7" +
              "aMzH33nUSBr8fHYDrqOBb58pxGqHJRyX/6NQME4wHQYDVR0OBBYEFPoHA3CLhxFb" +
              "C0It7zE4w8hk5EJ/MB8GA1UdIwQYMBaAFPoHA3CLhxFbC0It7zE4w8hk5EJ/MAwG" +
              "A1UdEwQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAJ06QSXt9ihIbEKYKIjsPkri" +
              "VdLIgtfsbDSu7ErJfzr4AiBqoYCZf0+zI55aQeAHjIzA9Xm63rruAxBZ9ps9z2XN" +
              "lQ==";
    mds.setAttestationRootCertificates(cert);
    
    // The icon is set as a data URL string with a PNG media type prefix.
    String img = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAE8AAAAvCAYAAACiwJfcAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAahSURBVGhD7Zr5bxRlGMf9KzTB8AM/YEhE2W7pQZcWKKBclSpHATlELARE7kNECCA3FkWK0CKKSCFIsKBcgVCDWGNESdAYidwgggJBiRiMhFc/4wy8885xecfX2f3wefPOPvO8887Mtzvzzjsw1w9Q/Alm3" +
                 "";

    mds.setIcon(img);
      
    // First serialization; its text is the reference for the comparison below.
    String jsonMDS = mds.toJSON();
    
    try {
    // fromJSON is static and returns a new statement, which replaces mds.
    mds = MetadataStatement.fromJSON(jsonMDS);
    } catch (Exception e) {
      return false;
    }
    
    String jsonMDS2 = mds.toJSON();
    
    // The comparison ignores only letter case, so any change in field order or values yields
    // false.
    if (jsonMDS.equalsIgnoreCase(jsonMDS2))
      return true;
    else
      return false;
  }
}
