/*
 * Represents one UAF transaction whose content is kept as a string encoded by Base64URLHelper. The
 * text and image setters encode raw bytes into it, and the matching getters decode it back. The
 * two hash helpers give SHA-256 over either the stored encoded string or the decoded bytes. Both
 * return null if CryptoHelper fails. JSON conversion goes through the shared Util.gson instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

/**
 * This class is for the representation of a single UAF transaction.
 * 
 */
public class Transaction implements UAFObject {

  public String contentType;
  public String content;
  public DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
  
  // Constants to be used in contentType
  public static final String text = "text/plain";
  public static final String image = "image/png";

  @Override
  public void fromJSON(String s) {
    // Parses into a temporary instance and copies its three fields onto this one, since the
    // interface method returns nothing.
    Transaction transaction = Util.gson.fromJson(s, Transaction.class);
    
    this.contentType = transaction.getContentType();
    this.content = transaction.getContent();
    this.tcDisplayPNGCharacteristics = transaction.getTcDisplayPNGCharacteristics();
  }

  public String getContent() {
    return content;
  }
  
  public byte[] getContentHash() {
    byte[] ret = null;
    
    try {
      // Hashes the bytes of the encoded string in the platform default charset, not the decoded
      // payload; getDecodedContentHash covers the decoded case.
      ret = CryptoHelper.hashWithSHA256(this.content.getBytes());
    } catch (AuthException e) {
      e.printStackTrace();
    }
    
    return ret;
  }

  public String getContentType() {
    return contentType;
  }
  
  public byte[] getDecodedContentHash() {
    byte[] ret = null;
    
    try {
      // Hashes the raw bytes recovered from content, so for images the result equals a SHA-256 of
      // the array passed to setImageContent.
      ret = CryptoHelper.hashWithSHA256(Base64URLHelper.decode(this.content));
    } catch (AuthException e) {
      e.printStackTrace();
    }

    return ret;
  }
  
  public byte[] getImageContent() {
    return Base64URLHelper.decode(this.content);
  }
  
  public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
    return tcDisplayPNGCharacteristics;
  }
  
  public String getTextContent() {
    byte[] textContent = Base64URLHelper.decode(this.content);
    // Builds the string with the platform default charset, the same one setTextContent uses
    // through getBytes, so a round trip on one device gives back the same text.
    return new String(textContent);
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
  
  public void setImageContent(byte[] content) {
    this.content = Base64URLHelper.encodeToString(content);
  }

  public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
    this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
  }
  
  public void setTextContent(String content) {
    this.content = Base64URLHelper.encodeToString(content.getBytes());
  }

  @Override
  public String toJSON() {
    return Util.gson.toJson(this);
  }

  @Override
  public void validate() {
  }
}
