/*
 * Wraps the array of TrustedFacet entries read from JSON and checks whether a facet ID appears in
 * any of them. fromJSON is static and returns a fresh object. verifyFacetID logs the ID and its
 * Base64 form, then returns true at the first entry whose own exact match succeeds.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import app.fido.log.FidoLogger;

import android.util.Base64;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

/**
 * This class hosts an array of TrustedFacet objects.
 * 
 */
public class TrustedFacets {

  public TrustedFacet[] trustedFacets;
  
  public static TrustedFacets fromJSON(String s) {
    return Util.gson.fromJson(s, TrustedFacets.class);
  }

  public TrustedFacet[] getTrustedFacets() {
    return trustedFacets;
  }

  public void setTrustedFacets(TrustedFacet[] trustedFacets) {
    this.trustedFacets = trustedFacets;
  }

  public String toJSON() {    
    return Util.gson.toJson(this);
  }
  
  
  @Override
  public String toString() {
    return "TrustedFacets [trustedFacets=" +
            Arrays.toString(trustedFacets) +
            "]";
  }
  
  public boolean verifyFacetID(String facetID) {

    byte[] facetIdByteArray = facetID.getBytes();
    // The Base64 form (URL-safe, with no padding or line breaks) is only written to the log; the
    // loop below matches the plain ID.
    byte[] facetIdB64ByteArray = Base64.encode(facetIdByteArray, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    
    String b64FacetId = new String(facetIdB64ByteArray);
    FidoLogger.logTagged(TrustedFacet.class, "facetid "+ facetID);
    FidoLogger.logTagged(TrustedFacet.class, "facetid Base64 "+ b64FacetId);

    for (TrustedFacet tf : trustedFacets) {
      if (tf.verifyFacetID(facetID))
        return true;
    }
    return false;
  }
  
}
