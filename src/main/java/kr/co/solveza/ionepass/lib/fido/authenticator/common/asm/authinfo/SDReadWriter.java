package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AndroidFileHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64Helper;

/**
 * SDCard File에서 Icon, Metadata 정보를 읽고 Metadata, Wrap Key 정보를 저장한다.
 */
public class SDReadWriter {
	public static final String TAG = "SDReadWriter";

	/**
	 * SDCardFile에 추출된 Metadata에 Icon File 추가 <br>
	 * 
	 * @param fileName Icon File Name
	 * @param metadata Authentciator Mtadata 정보
	 * @return
	 */
	public static boolean readIconIntoMetadata(String fileName, MetadataStatement metadata)
	{
		// A missing or unreadable file yields null, and the metadata icon is then left unchanged.
		byte[] iconByte = AndroidFileHelper.inputSDFile(fileName);
		if ( iconByte == null )
			return false;
		
		StringBuffer icon = new StringBuffer();
		// The icon is stored as a data URI. The PNG media type is fixed whatever format the file
		// really has.
		icon.append("data:image/png;base64,");
		icon.append(Base64Helper.encodeToString(iconByte));
		
		metadata.setIcon(icon.toString());
		
		return true;
	}

	/**
	 * SDCardFile에 추출된 Metadata File에서 Metadata 추출 <br>
	 *  
	 * @param fileName metadata File Name
	 * @return
	 */
	public static MetadataStatement readMetadata(String fileName)
	{
		String metaDataStr = AndroidFileHelper.readSDFile(fileName, "UTF-8");
		if ( metaDataStr == null)
			return null;
		
		MetadataStatement metadataStatement = null;
		try {
			// Any exception from parsing, not only a JSON syntax error, is logged and turned into
			// null. Callers see one failure signal.
			metadataStatement = MetadataStatement.fromJSON(metaDataStr);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return metadataStatement;
	}
	
	/**
	 * Metadata를 json 문자열 형태로 변환하여 SDCardFile에 저장 <br>
	 *  
	 * @param fileName metadata File Name
	 * @param  metadata json 문자열 형태의 Metadata
	 * @return
	 */
	public static boolean writeMetadata(String fileName, String metadata)
	{
		if ( !AndroidFileHelper.writeSDFile(fileName, metadata, "UTF-8") )
			return false;
		
		return true;
	}

	/**
	 * Wrap Key를 SDCardFile에 저장 <br>
	 *  
	 * @param wrapKey Wrap Key 정보
	 * @param fileName wrap key File Name
	 * @return
	 */
	public static boolean writeWrapKey(byte [] wrapKey, String fileName)
	{
		if ( !AndroidFileHelper.outputSDFile(wrapKey, fileName) )
			return false;
		
		return true;
	}
}
