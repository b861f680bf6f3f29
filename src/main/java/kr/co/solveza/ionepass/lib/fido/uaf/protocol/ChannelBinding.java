/*
 * Holds the TLS channel binding values as strings and compares a client's binding with the
 * server's view of the channel. setTLSServerCertificate fills two fields from one certificate: a
 * SHA-256 hash in serverEndPoint and the base64url encoding of the certificate in
 * tlsServerCertificate. validate performs no checks.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class ChannelBinding implements UAFObject {

    public String serverEndPoint;
    public String tlsUnique;
    public String tlsServerCertificate;
    public String cid_pubkey;

    @Override
    public void validate() {
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    @Override
    public void fromJSON(String json) {

        ChannelBinding obj = Util.gson.fromJson(json, ChannelBinding.class);

        this.serverEndPoint = obj.getServerEndPoint();
        this.tlsServerCertificate = obj.getTlsServerCertificate();
        this.tlsUnique = obj.getTlsUnique();
        this.cid_pubkey = obj.getCidPubkey();
    }

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    public String getTlsUnique() {
        return tlsUnique;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public String getCidPubkey() {
        return this.cid_pubkey;
    }

    public void setCidPubkey(String cid_pubkey) {
        this.cid_pubkey = cid_pubkey;
    }

    /**
     * Hashes the certificate with SHA-256 and stores the base64url hash in serverEndPoint. If
     * hashing throws, the trace is printed and serverEndPoint keeps its earlier value, while
     * tlsServerCertificate is still set.
     */
    public void setTLSServerCertificate(byte[] cert) {
        byte[] serverEndPoint = null;
        try {
            serverEndPoint = CryptoHelper.hashWithSHA256(cert);
        } catch (AuthException e) {
            e.printStackTrace();
        }
        if (serverEndPoint != null) {
            // base64url
            this.serverEndPoint = Base64URLHelper.encodeToString(serverEndPoint);
        }

        // base64url
        this.tlsServerCertificate = Base64URLHelper.encodeToString(cert);
    }

    /**
     * serverEndPoint and tlsServerCertificate must match whenever this side has them, even if the
     * server's value is null. tlsUnique and cid_pubkey are compared only when both sides are
     * non-null. When this side's fields are all null, the result is true.
     */
    public boolean verify(ChannelBinding serverChannel) {
        if (this.serverEndPoint != null) {
            if (!this.serverEndPoint.equals(serverChannel.getServerEndPoint())) {
                return false;
            }
        }
        if (this.tlsServerCertificate != null) {
            if (!this.tlsServerCertificate.equals(serverChannel.getTlsServerCertificate())) {
                return false;
            }
        }
        if( this.tlsUnique != null )
            if(serverChannel.getTlsUnique() != null) {
				if (!this.tlsUnique.equals(serverChannel.getTlsUnique())) {
					return false;
				}
			}

        if (this.cid_pubkey != null) {
        	if(serverChannel.getCidPubkey() != null) {
				if (!this.cid_pubkey.equals(serverChannel.getCidPubkey())) {
					return false;
				}
			}
        }
        return true;
    }
}
