package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo;

import android.content.Context;

import java.security.interfaces.RSAPublicKey;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility.ASMInstaller;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AuthInstaller;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib;

/**
 * [ASM] Authentictor Metadata & Authenticator 설치 모듈
 * - [Auth Type] RSASSA_PSS_SHA256_DER, KEY_RSA_2048_PSS_RAW
 * 1) ASM의 RSASSA_PSS_SHA256_DER Authenticator 정보를 설치한다.
 * 2) ASM의 RSASSA_PSS_SHA256_DER Authenticator 정보를 제거한다.
 */
public class ASM_RSASSA_DER_KEY_RAW {
	public static final String TAG = "ASM_RSASSA_DER_KEY_RAW";
	
	/* Authenticator 인증 서비스 Attestation ID (AAID) */
	public static final String AAID = "0071#0001";
	
	/* Authenticator 인증 서비스 정보 (Title) */
	public static final String Auth_Title = "IOP All Authenticator";

	/* Authenticator 인증 서비스 정보 (Name) */
	public static final String Auth_Name = "rsassa_der_key_raw";

	/* Authenticator 인증 서비스 정보 (Description) */
	public static final String Auth_Description = "IOP All Authenticator for RSASSA_PSS_SHA256_DER / KEY_RSA_2048_PSS_RAW";
	
	/* Attestation Certificate 정보 File Name */
	public static final String File_Attest_Cert = "attest.cer";
	
	/**
	 * 설치 Authenticator 정보 <br> <br>
	 *  
	 * @param context Application Context
	 * @return
	 */
	public static boolean installAuthenticatorInfo(Context context)
	{
		MetadataStatement metadataStatement; 	//Authenticator Metadata 정보
		// The installer takes a two-dimensional certificate array. Here it holds exactly one
		// entry, read from attest.cer.
		byte [][] attestCertArray = new byte[1][]; //Authenticator Attestation Certificate 정보
		byte [] secretKey;						//Authenticator Secret Key 정보 (Digest 생성시 사용) 
		byte [] wrapKey;						//Authenticator Wrap Key 정보 (Auth DB암호화 Key) 
		
		//Metadata File 정보 입력
		if( (metadataStatement = AssetReader.readMetadata()) == null )
			return false;
		
		//attest Cert 정보 입력
		if( (attestCertArray[0] = AssetReader.inputAsset(context, File_Attest_Cert)) == null )
			return false;
		
		//Digest 생성시 사용할 Secret Key 정보 획득
		if ( (secretKey = IOnePassSecretLib.getPrivkeyBytes()) == null ) return false;
		
		//Auth DB 암호화를 위한 Wrap Key 생성
		try {
			wrapKey = CryptoHelper.generateWrapKey();
		} catch (AuthException e1) {
			e1.printStackTrace();
			return false;
		}
		
		//Secure Element 지원시 wrapKey => 암호화 , secretKey => 암호화 저장 (SE 미사용시는 암호화하지 않음)
		if ( AndroidKeyStore.isHWSupported() )
		{
			// Nothing has been written to either database yet, so a failure in this block returns
			// false with no rows added.
			try {
				//Android KeyStore에 Authenticator의 RSA 키쌍을 설정하고 공개키를 획득
				RSAPublicKey authPubKey = AndroidKeyStore.setHWAuthKeyPair(context, AAID);
				
				//SE 지원시 wrappKey, secretKey  암호화
				secretKey = CryptoHelper.encryptwithWrapKey(wrapKey, secretKey);
				// The order matters. secretKey must be encrypted with the raw wrapKey before
				// wrapKey is replaced by its key-store-encrypted form. Swapping the lines would
				// encrypt secretKey with the already-encrypted wrap key.
				wrapKey = AndroidKeyStore.encryptRawKey(authPubKey, wrapKey); 
			}
			catch( AuthException ae ) {
				ae.printStackTrace();
				return false;
			}
		}
	
		// 1)
		//Authenticator DB에 Authenticator 등록 정보 기록 (DB_Transaction: ASM_DB + Auth_DB)
		AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
		ASMDBHelper asmDBHelper = ASMDBHelper.getInstance(context);
		
		// The index is read as a short but later stored as a byte. Values above 127 wrap, so 200
		// is stored as -56.
		short authIndex = asmDBHelper.getAuthIndex();
		
		// Both databases are held open together so that a failure in steps 1 to 3 leaves neither
		// changed. Every failure path ends both transactions without marking them successful.
		authDBHelper.beginTransaction();
		asmDBHelper.beginTransaction();
		
		if ( false == AuthInstaller.install(
								context, 
								metadataStatement, 											//Metadata Statement 정보
								secretKey, 													//Digest 생성시 사용할 Key 정보
								attestCertArray, 											//어음 인증서 정보
								wrapKey, 													//DB 정보 암호화 Key
								(short) 64,
								(byte) 10,
								(short) 2)
		) {
			authDBHelper.endTransaction();
			asmDBHelper.endTransaction();
			return false;
		}

		// 2)
		//ASM에 등록된 Authenticator 리스트에 Authenticator의 Metadata 정보 등록 (Index 순) 
		if ( false == ASMInstaller.install(
								context, 
								metadataStatement,
								2, 
								Auth_Title, 
								Auth_Description) 
		) {
			authDBHelper.endTransaction();
			asmDBHelper.endTransaction();
			return false;
		}

		// 3)
		//Index별 AAID 정보 등록
		if ( !authDBHelper.updateAuthenticatorIndex(metadataStatement.getAaid().getBytes(), (byte)authIndex) ) {
			authDBHelper.endTransaction();
			asmDBHelper.endTransaction();
			return false; 
		}	

		//Database 등록 완료
		authDBHelper.setTransactionSuccessful();
		asmDBHelper.setTransactionSuccessful();
		authDBHelper.endTransaction();
		asmDBHelper.endTransaction();
		 
		return true;
	}
		
	/**
	 * 제거 Authenticator 정보 <br> <br>
	 *  
	 * @param context Application Context
	 * @return
	 */
	public static boolean uninstallAuthenticatorInfo(Context context)
	{
		//Authenticator DB에서 Authenticator 등록 정보 제거 (DB_Transaction: ASM_DB + Auth_DB)
		AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
		ASMDBHelper asmDBHelper = ASMDBHelper.getInstance(context);
		
		// This follows the same two-database pattern as install. Steps 1 and 2 must both succeed
		// before either transaction is marked successful.
		authDBHelper.beginTransaction();
		asmDBHelper.beginTransaction();
	
		// 1)
		if ( false == AuthInstaller.uninstall(context, AAID.getBytes()) ) {
			authDBHelper.endTransaction();
			asmDBHelper.endTransaction();
			return false; 
		}
		
		// 2)
		if ( false == ASMInstaller.uninstall(context, AAID) ) {
			authDBHelper.endTransaction();
			asmDBHelper.endTransaction();
			return false; 
		}
		
		//Database 등록 완료
		authDBHelper.setTransactionSuccessful();
		asmDBHelper.setTransactionSuccessful();
		authDBHelper.endTransaction();
		asmDBHelper.endTransaction();
		
		// 3)
		//Secure Element 지원시 Signatrue용 Authenticator의 공개/개인 RSA 키쌍 삭제
		if ( true == AndroidKeyStore.isHWSupported() )
		{
			try {
				// Key pair removal runs only after both databases have been committed. A failure
				// here is only logged, and the records are already gone.
				AndroidKeyStore.deleteHWAuthKeyPair(AAID);
			}
			catch( AuthException ae )
			{
				ae.printStackTrace();
			}
		}
	    
		// This returns true even when deleting the key store pair threw.
		return true;
	}
}
