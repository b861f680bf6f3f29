/*
 * Parses a UAF authentication assertion made of nested tag-length-value records and fills an
 * AuthAssertion from it. Each record has a 2-byte tag, then a 2-byte length, then the value. The
 * public decode(byte[]) checks the outer assertion tag and then repeatedly calls the private
 * recursive decode. That method dispatches on the tag to one handler per field, and the
 * signed-data handler recurses back into it for its children. Each handler returns the bytes it
 * consumed (header plus value) so its caller can advance the offset. The shared tagTable records
 * which fields were seen, catching duplicates during parsing and missing fields afterwards, so
 * initTagTable must run before any handler.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion;

import java.util.Hashtable;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.Tags;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.TLVHelper;
import lombok.SneakyThrows;

public class AuthAssertionDecoder
{
    // UAF TLV tag values handled by this decoder
    private static final short TAG_UAFV1_AUTH_ASSERTION = 15874;
    private static final short TAG_UAFV1_SIGNED_DATA = 15876;
    private static final short TAG_CRITICAL_EXTENSION = 15889;
    private static final short TAG_NONCRITICAL_EXTENSION = 15890;
    private static final short TAG_SIGNATURE = 11782;
    private static final short TAG_KEYID = 11785;
    private static final short TAG_FINAL_CHALLENGE = 11786;
    private static final short TAG_AAID = 11787;
    private static final short TAG_COUNTERS = 11789;
    private static final short TAG_ASSERTION_INFO = 11790;
    private static final short TAG_AUTHENTICATOR_NONCE = 11791;
    private static final short TAG_TRANSACTION_CONTENT_HASH = 11792;

    /**
     * Holds a seen-flag per known tag and is reset at the start of each public decode call.
     * Handlers unbox its values directly, so every tag they look up must already have been put by
     * initTagTable. One instance decoding two buffers at once would mix their flags.
     */
    public Hashtable<Short, Boolean> tagTable;
    
    /**
     * Decodes the one record at offset and returns its total size, 4 plus the value length.
     * parentTag is the enclosing container's tag and lets each handler reject a field placed at
     * the wrong nesting level.
     */
    private int decode(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
        int decodedBytes = 0;
    	
        // Also guards the tag read, so a child offset landing exactly at the buffer end fails here
        // rather than inside TLVHelper.
        if (offset < 0 || offset + 4 > bytes.length)
        	throw new AuthException("TLV 헤더가 버퍼 범위를 벗어남");

        // TAG
        short currTag = TLVHelper.getTag(bytes, offset);
        // Composite tags hold nested records. Only signed data is descended into; other composites
        // are skipped whole or rejected.
        if (Tags.isCompositeTag(currTag))
        {
	        switch (currTag)
	        {
	        case TAG_UAFV1_SIGNED_DATA:
	        	decodedBytes = decodeSigned_Data(assertion, bytes, offset, parentTag);
	            break;
	            
	        case TAG_CRITICAL_EXTENSION:
	        	// A critical extension is always refused, because none is understood.
	        	throw new AuthException("unknown Critical Extension");

	        case TAG_NONCRITICAL_EXTENSION:
	        	// Non-critical extensions are skipped without storing anything: 4 header bytes
	        	// plus the declared length.
	        	decodedBytes = readLength(bytes, offset) + 4;
	            break;

	        default:
	        	// Unknown composite tags fall back to the same skip-or-reject rule as unknown leaf
	        	// tags.
	        	decodedBytes = decodeUnknwonTag(currTag, readLength(bytes, offset));
	        	break;
	        }
        }
        else
        {
        	switch (currTag)
        	{
            case TAG_AAID:
            	decodedBytes = decodeAAID(assertion, bytes, offset, parentTag);
                break;
                
            case TAG_ASSERTION_INFO:
            	decodedBytes = decodeAssertion_Info(assertion, bytes, offset, parentTag);
                break;
                
            case TAG_AUTHENTICATOR_NONCE:
            	decodedBytes = decodeAuthnr_Nonce(assertion, bytes, offset, parentTag);
                break;
                
            case TAG_FINAL_CHALLENGE:
            	decodedBytes = decodeFinal_Challenge(assertion, bytes, offset, parentTag);
                break;
                
            case TAG_KEYID:
            	decodedBytes = decodeKeyId(assertion, bytes, offset, parentTag);
                break;

            case TAG_TRANSACTION_CONTENT_HASH:
            	decodedBytes = decodeTR_Content_Hash(assertion, bytes, offset, parentTag);
                break;

            case TAG_COUNTERS:
            	decodedBytes = decodeCounters(assertion, bytes, offset, parentTag);
                break;
                
            case TAG_SIGNATURE:
            	decodedBytes = decodeSignature(assertion, bytes, offset, parentTag);
            	break;
            	
            default:
            	// Unknown leaf tags are skipped unless the tag is marked critical.
            	decodedBytes = decodeUnknwonTag(currTag, readLength(bytes, offset));
            	break;
            }
        }

        return decodedBytes;    	
    }

    /**
     * Every leaf handler follows the same steps: reject a second occurrence, reject the wrong
     * parent, validate the length, copy the value from offset+4, then set its flag. The flag is
     * set last, so a failed read leaves it false.
     */
    private int decodeAAID(AuthAssertion assertion, byte[] bytes, int offset, short parentTag ) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_AAID)))
			throw new AuthException("TLV에 Tag_AAID 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_AAID 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		
        int  bytesDecoded = 4; 
        int tempLength;
        // LENGTH 9
        tempLength = readLength(bytes, offset);
        // AAID must be exactly 9 value bytes; any other size fails before anything is stored.
        if (tempLength != 9)
        {
        	throw new AuthException("Tag_AAID의 길이가 9가 아님");
        }
        bytesDecoded += tempLength;
        assertion.setAAID(TLVHelper.getValue(bytes, offset+4, tempLength));
        
        tagTable.put(Short.valueOf(TAG_AAID), true);
        
		return bytesDecoded;
    }    
    
    private int decodeAssertion_Info(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_ASSERTION_INFO)))
			throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		
        int  bytesDecoded = 4; 
        int tempLength, valueOffset;
        // LENGTH 5
        tempLength = readLength(bytes, offset);
        // The 5 value bytes are a 2-byte authenticator version, a 1-byte authentication mode and a
        // 2-byte signature algorithm/encoding. With the header at offset 10, these sit at 14, 16
        // and 17.
        if (tempLength != 5)
        {
        	throw new AuthException("Tag_Assertion_Info의 길이가 5가 아님");
        }
        bytesDecoded += tempLength;

        valueOffset = offset + 4;
        assertion.setAuthenticatorVersion(TLVHelper.getShortValue(bytes, valueOffset));
        valueOffset += 2;

        assertion.setAuthenticationMode(bytes[valueOffset]);
        valueOffset += 1;
       
        assertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(bytes, valueOffset));
        
        tagTable.put(Short.valueOf(TAG_ASSERTION_INFO), true);
        
		return bytesDecoded;
    }
    private int decodeAuthnr_Nonce(AuthAssertion assertion,  byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_AUTHENTICATOR_NONCE)))
			throw new AuthException("TLV에 Tag_Authenticator_Nonce 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_Authenticator_Nonce 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		
        int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH
        tempLength = readLength(bytes, offset);
        // Nonce length is not fixed; any length readLength accepts, zero included, is copied.
        bytesDecoded += tempLength;
        assertion.setAuthnrNonce(TLVHelper.getValue(bytes, offset+4, tempLength));
         
        tagTable.put(Short.valueOf(TAG_AUTHENTICATOR_NONCE), true);
        
		return bytesDecoded;
    }
    
    private int decodeCounters(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_COUNTERS)))
			throw new AuthException("TLV에 Tag_Counters 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		
        int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH 4
        tempLength = readLength(bytes, offset);
        // Counters must be 4 bytes, read as a single int into the sign counter.
        if (tempLength != 4)
        {
        	throw new AuthException("Tag_Counters의 길이가 4가 아님");
        }
        bytesDecoded += tempLength;
        assertion.setSignCounter(TLVHelper.getIntValue(bytes, offset+4));
        
        tagTable.put(Short.valueOf(TAG_COUNTERS), true);
        
		return bytesDecoded;
    }
    
    private int decodeFinal_Challenge(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_FINAL_CHALLENGE)))
			throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		
        int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH
        tempLength = readLength(bytes, offset);
        bytesDecoded += tempLength;
        assertion.setFinalChallenge(TLVHelper.getValue(bytes, offset+4, tempLength));
        
        tagTable.put(Short.valueOf(TAG_FINAL_CHALLENGE), true);
        
		return bytesDecoded;
    }
    private int decodeKeyId(AuthAssertion assertion, byte[] bytes, int offset, short parentTag ) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_KEYID)))
			throw new AuthException("TLV에 Tag_KeyId 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");

		int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH
        tempLength = readLength(bytes, offset);
        // Key id length is free, like the nonce and final challenge.
        bytesDecoded += tempLength;
        assertion.setKeyId(TLVHelper.getValue(bytes, offset+4, tempLength));
        
        tagTable.put(Short.valueOf(TAG_KEYID), true);
        
		return bytesDecoded;
    }      
    
    private int decodeSignature(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_SIGNATURE)))
			throw new AuthException("TLV에 Tag_Signature 태그가 중복됨");
		
		// Unlike the other leaves, the signature sits beside signed data directly under the
		// assertion, so placing it inside signed data is an error.
		if (parentTag != TAG_UAFV1_AUTH_ASSERTION)
			throw new AuthException("Tag_Signature 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");

		int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH 
        tempLength = readLength(bytes, offset);
        bytesDecoded += tempLength;
        assertion.setSignature(TLVHelper.getValue(bytes, offset+4, tempLength));
        
        tagTable.put(Short.valueOf(TAG_SIGNATURE), true);
        
		return bytesDecoded;
    }
    /**
     * Decodes the signed-data container by recursing into decode for each child with this tag as
     * parent. It then stores the whole record, header included, as the signed data.
     */
    private int decodeSigned_Data(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		// The flag is set only after all children succeed. A second signed-data nested inside the
		// first is therefore caught by the parent check instead, since its parent would be signed
		// data.
		if (tagTable.get(Short.valueOf(TAG_UAFV1_SIGNED_DATA)))
			throw new AuthException("TLV에 Tag_UAFV1_Signed_Data 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_AUTH_ASSERTION)
			throw new AuthException("Tag_UAFV1_Signed_Data 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");
		
        int  bytesDecoded = 4, tempLength; 
        int tmpDecodedBytes;
        // LENGTH (composing TAGs)
        tempLength = readLength(bytes, offset);
		// The do-while runs at least once, so a zero-length container still tries to read a child
		// at offset+4 and fails if the buffer ends there. Children are bounds-checked only against
		// the buffer, not this container, so a child may run past the declared end.
		do {
			tmpDecodedBytes = this.decode(assertion, bytes, offset + bytesDecoded, TAG_UAFV1_SIGNED_DATA);
			bytesDecoded += tmpDecodedBytes;
		} while (bytesDecoded < tempLength + 4);
        
		// Catches that overrun. For example, with length 10 (end at 14) and two 8-byte children,
		// the count goes 4, 12, 20, and 20 ≠ 14 throws.
		if (bytesDecoded != tempLength + 4) 
			throw new AuthException("Tag_UAFV1_Signed_Data의 길이와 실제 디코딩한 크기가 서로 다름");
		
        tagTable.put(Short.valueOf(TAG_UAFV1_SIGNED_DATA), true);
        // offset points at the signed-data header, so the stored bytes are 4 + length long and
        // include the tag and length fields.
        assertion.setSignedData(TLVHelper.getValue(bytes, offset, bytesDecoded));
        
		return bytesDecoded;
    }
    
    private int decodeTR_Content_Hash(AuthAssertion assertion, byte[] bytes, int offset, short parentTag) throws AuthException
    {
		if (tagTable.get(Short.valueOf(TAG_TRANSACTION_CONTENT_HASH)))
			throw new AuthException("TLV에 Tag_Transaction_Content_Hash 태그가 중복됨");
		
		if (parentTag != TAG_UAFV1_SIGNED_DATA)
			throw new AuthException("Tag_Transaction_Content_Hash 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");

		int  bytesDecoded = 4; 
        short tempLength;
        // LENGTH 
        tempLength = readLength(bytes, offset);
        bytesDecoded += tempLength;
        assertion.setTrContentHash(TLVHelper.getValue(bytes, offset+4, tempLength));
        
        tagTable.put(Short.valueOf(TAG_TRANSACTION_CONTENT_HASH), true);
        
		return bytesDecoded;
    }
    
    /**
     * When called from decode, length has already been bounds-checked by readLength, so the
     * returned skip stays within the buffer.
     */
    private int decodeUnknwonTag(short currTag, short length) throws AuthException
    {
        if (Tags.isCriticalTag(currTag))
        {
        	throw new AuthException("Unknown 태그 (" + currTag + ")가 Critical임");
        }
        return length+4;
    }

    private short readLength(byte[] bytes, int offset) throws AuthException
    {
        if (offset < 0 || offset + 4 > bytes.length)
        	throw new AuthException("TLV 헤더가 버퍼 범위를 벗어남");
        // The length is the 2-byte field after the tag. A negative result, or one reaching past
        // the buffer end, is rejected so later getValue calls stay in range.
        short length = TLVHelper.getLength(bytes, offset + 2);
        if (length < 0 || offset + 4 + length > bytes.length)
        	throw new AuthException("TLV 길이가 버퍼 범위를 벗어남");
        return length;
    }
    
    /**
     * Every tag a handler or verifyTagTable looks up must be listed here, or unboxing the null
     * lookup throws NullPointerException.
     */
    private void initTagTable() {
    	tagTable = new Hashtable<Short, Boolean>();
    	tagTable.put(Short.valueOf(TAG_UAFV1_SIGNED_DATA), false);
    	tagTable.put(Short.valueOf(TAG_AAID), false);
    	tagTable.put(Short.valueOf(TAG_ASSERTION_INFO), false);
    	tagTable.put(Short.valueOf(TAG_AUTHENTICATOR_NONCE), false);
    	tagTable.put(Short.valueOf(TAG_FINAL_CHALLENGE), false);
    	tagTable.put(Short.valueOf(TAG_KEYID), false);
    	tagTable.put(Short.valueOf(TAG_TRANSACTION_CONTENT_HASH), false);
    	tagTable.put(Short.valueOf(TAG_COUNTERS), false);
    	tagTable.put(Short.valueOf(TAG_SIGNATURE), false);
    }
    
    /**
     * Transaction content hash is the only tracked field not required here; its presence is
     * checked against the authentication mode in decode instead. The first missing field in this
     * order decides the message.
     */
    private void verifyTagTable() throws AuthException {
		if (!tagTable.get(Short.valueOf(TAG_UAFV1_SIGNED_DATA)))
			throw new AuthException("디코딩된 TLV 버퍼에 SignedData가 없음");
		if (!tagTable.get(Short.valueOf(TAG_AAID)))
			throw new AuthException("디코딩된 TLV 버퍼에 AAID가 없음");
		if (!tagTable.get(Short.valueOf(TAG_ASSERTION_INFO)))
			throw new AuthException("디코딩된 TLV 버퍼에 AssertionInfo가 없음");
		if (!tagTable.get(Short.valueOf(TAG_AUTHENTICATOR_NONCE)))
			throw new AuthException("디코딩된 TLV 버퍼에 AuthenticatorNonce가 없음");
		if (!tagTable.get(Short.valueOf(TAG_FINAL_CHALLENGE)))
			throw new AuthException("디코딩된 TLV 버퍼에 Final Challenge가 없음");
		if (!tagTable.get(Short.valueOf(TAG_KEYID)))
			throw new AuthException("디코딩된 TLV 버퍼에 KeyId가 없음");
		if (!tagTable.get(Short.valueOf(TAG_COUNTERS)))
			throw new AuthException("디코딩된 TLV 버퍼에 Counters가 없음");
		if (!tagTable.get(Short.valueOf(TAG_SIGNATURE)))
			throw new AuthException("디코딩된 TLV 버퍼에 Signature가 없음");
    }
    
    @SneakyThrows
    public AuthAssertion decode(byte[] data)
    {
        AuthAssertion assertion = new AuthAssertion();
        int tempLength;
        int decodedBytes = 0, tmpDecodedBytes=0;
    	// Get Tag_UAFV1_AUTH_ASSERTION. Should be first Tag
        // TAG
        if (data.length < 4)
        	throw new AuthException("TLV 헤더가 버퍼 범위를 벗어남");
        short currTag = TLVHelper.getTag(data, 0);
        if (currTag != TAG_UAFV1_AUTH_ASSERTION)
        	throw new AuthException("첫번째 태그가 Tag_UAFV1_Auth_Assertion이 아님");
        
        // Resetting here, after the first-tag check and before any handler, keeps flags from a
        // previous call on this instance from raising false duplicates.
        initTagTable();
        // LENGTH
        tempLength = readLength(data, 0);
        decodedBytes += 4;
		// Top-level children start right after the 4-byte header. With a length of 0 and a 4-byte
		// buffer, the first child read at offset 4 fails the header check.
		do {
			tmpDecodedBytes = this.decode(assertion, data, decodedBytes, TAG_UAFV1_AUTH_ASSERTION);
			decodedBytes += tmpDecodedBytes;
		} while (decodedBytes < tempLength + 4 /* TLV Header */);

		// A last child that extends past the declared assertion length leaves decodedBytes greater
		// than tempLength + 4. Bytes after the declared length are never read.
		if (decodedBytes != tempLength + 4 /* TLV Header */) 
			throw new AuthException("Tag_UAFV1_Auth_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
		
		try {
			verifyTagTable();
		}
		catch (AuthException e) {
			throw e;
		}
		
		// Mode 1 must come without a transaction content hash and mode 2 with one; other mode
		// values pass either way.
		if (assertion.getAuthenticationMode() == 1 && assertion.getTrContentHash() != null)
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		if (assertion.getAuthenticationMode() == 2 && assertion.getTrContentHash() == null)
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		
        return assertion;
    }
}
