package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/**
 * This class represents channelBinding as defined in UAF protocol.
 */
public class ChannelBinding implements UAFObject {

  /** The base64url encoded public key of CID to be bound. */
  public String cid_pubkey;

  /** Represents serverEndPoint. */
  public String serverEndPoint;

  /** Represents tlsServerCertificate. */
  public String tlsServerCertificate;

  /** Represents tlsUnique. */
  public String tlsUnique;

  /**
   * No checks: any field may be null.
   */
  @Override
  public void validate() {}

  public void fromJSON(String json) {
    // Copies all four fields.
    ChannelBinding channelBindings = Util.gson.fromJson(json, ChannelBinding.class);

    this.serverEndPoint = channelBindings.getServerEndPoint();
    this.tlsServerCertificate = channelBindings.getTlsServerCertificate();
    this.tlsUnique = channelBindings.getTlsUnique();
    this.cid_pubkey = channelBindings.getCidPubkey();
  }

  public String toJSON() {
    return Util.gson.toJson(this);
  }

  /**
   * Get the CID public key.
   *
   * @return The base64 encoded CID public key
   */
  public String getCidPubkey() {
    return cid_pubkey;
  }

  /**
   * Get the server endpoint.
   *
   * @return the server endpoint
   */
  public String getServerEndPoint() {
    return serverEndPoint;
  }

  /**
   * Get the TLS server certificate.
   *
   * @return the TLS server certificate
   */
  public String getTlsServerCertificate() {
    return tlsServerCertificate;
  }

  /**
   * Get the TLS unique value.
   *
   * @return the TLS unique value
   */
  public String getTlsUnique() {
    return tlsUnique;
  }

  /**
   * set the CID public key.
   *
   * @param cidPubkey the CID public key to set.
   */
  public void setCidPubkey(String cidPubkey) {
    cid_pubkey = cidPubkey;
  }

  /**
   * set the server endpoint.
   *
   * @param endPoint the server endpoint to set
   */
  public void setServerEndPoint(String endPoint) {
    serverEndPoint = endPoint;
  }

  /**
   * Set the TLS server certificate as a base64url encoded string.
   * The base64url encoded SHA-256 hash of the certificate is stored as the server endpoint.
   *
   * @param certificate the certificate to set
   */
  public void setTLSServerCertificate(byte[] certificate) {
    // If hashing throws, the error is only printed and serverEndPoint keeps its previous value,
    // while the certificate is still stored.
    byte[] hash = null;
    try { 
      hash = CryptoHelper.hashWithSHA256(certificate);
    } catch (AuthException e1) {
      e1.printStackTrace();
    }

    if (hash != null) setServerEndPoint(Base64URLHelper.encodeToString(hash));

    setTlsServerCertificate(Base64URLHelper.encodeToString(certificate));
  }

  /**
   * set the TLS server certificate.
   *
   * @param tlsServerCertificate the TLS server certificate to set
   */
  public void setTlsServerCertificate(String tlsServerCertificate) {
    this.tlsServerCertificate = tlsServerCertificate;
  }

  /**
   * set the TLS unique.
   *
   * @param tlsUnique the TLS unique to set
   */
  public void setTlsUnique(String tlsUnique) {
    this.tlsUnique = tlsUnique;
  }

  /**
   * Check if the client channel bindings match the server ones.
   * A set server endpoint or TLS server certificate must be equal; the TLS unique
   * and CID public key are only compared when both sides have them.
   * @param serverChannelBinding the ChannelBinding object to verify.
   * @return true if the channel bindings match, false if not
   */
  public boolean verify(ChannelBinding serverChannelBinding) {

    // A null local serverEndPoint skips this check even when the server side has one. A set local
    // value against a null server value gives false. With every local field null, true is returned
    // without touching serverChannelBinding.
    if(serverEndPoint != null) {
      if(!serverEndPoint.equals(serverChannelBinding.getServerEndPoint())) {
        return false;
      }
    }

    if(tlsServerCertificate != null) {
        if(!tlsServerCertificate.equals(serverChannelBinding.getTlsServerCertificate())) {
            return false;
          }
    }

    if((tlsUnique != null) && (serverChannelBinding.getTlsUnique() != null)) {
        if(!tlsUnique.equals(serverChannelBinding.getTlsUnique())) {
            return false;
          }
    }

    if((cid_pubkey != null) && (serverChannelBinding.getCidPubkey() != null)) {
        if(!cid_pubkey.equals(serverChannelBinding.getCidPubkey())) {
            return false;
          }
    }

    return true;
  }
}
