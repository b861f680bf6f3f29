/*
 * Turns a metadata statement plus caller-supplied verification, title and description into an
 * ASMAuthenticator record and stores it in the ASM database. install assigns the record the
 * database's current authenticator index and then stores the next index. uninstall removes records
 * by AAID. Array-valued settings are kept as JSON strings produced by Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility;

import android.content.Context;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMAuthenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.metadata.Version;
import com.google.gson.Gson;

public class ASMInstaller {

    /**
     * Copies values from the metadata statement, adds fixed defaults, and turns the arrays
     * (versions, attestation types, display PNG characteristics) into JSON text. Nothing is
     * written to the database here.
     */
    public static ASMAuthenticator createAuthenticatorInfo(MetadataStatement metadataStatement,
                                                           int userVerification, String title, String description) {

        ASMAuthenticator asmAuthenticator = new ASMAuthenticator();

        //Metadate 에 있는 값들은 모두 넣어줌.
        asmAuthenticator.setAAID(metadataStatement.getAaid());

        //ASMVersion
        Version[] versions = new Version[1];
        // A single version entry (1,1) is serialized, so the stored versions string is a
        // one-element JSON array.
        versions[0] = new Version((short) 1, (short) 1);		//asmVersion (+ default Enroll user)
        Gson gson = new Gson();
        String asmVersions;

        asmVersions = gson.toJson(versions);
        asmAuthenticator.setAsmVersions(asmVersions);
        asmAuthenticator.setUserEnrolled(true);
        asmAuthenticator.setHasSettings(false);

        asmAuthenticator.setAssertionscheme("UAFV1TLV");
        asmAuthenticator.setAuthenticationAlg(metadataStatement.getAuthenticationAlgorithm());

        asmAuthenticator.setAttestationTypes(gson.toJson(metadataStatement.getAttestationTypes()));

        asmAuthenticator.setUserVerification(userVerification);
        asmAuthenticator.setKeyProtection(metadataStatement.getKeyProtection());
        asmAuthenticator.setMatcherProtection(metadataStatement.getMatcherProtection());
        asmAuthenticator.setAttachmentHint(metadataStatement.getAttachmentHint());

        asmAuthenticator.setSecondFactorOnly(false);
        asmAuthenticator.setRoamingAuthenticator(false);
        // The literal empty JSON array keeps this field in the same JSON-text format as the
        // Gson-produced fields.
        asmAuthenticator.setSupportedExtensionIds("[]");

        asmAuthenticator.setTCDisplay(metadataStatement.getTcDisplay());
        asmAuthenticator.setTCContentType(metadataStatement.getTcDisplayContentType());
        asmAuthenticator.setTCPNGs(gson.toJson(metadataStatement.getTcDisplayPNGCharacteristics()));

        asmAuthenticator.setTitle(title);
        asmAuthenticator.setDescription(description);
        asmAuthenticator.setIcon(metadataStatement.getIcon());

        return asmAuthenticator;

    }
    public static boolean install(Context context, MetadataStatement metadataStatement, int userVerification,
                                  String title, String description) {

        ASMAuthenticator asmAuthenticator = createAuthenticatorInfo(metadataStatement, userVerification, title, description);

        if(asmAuthenticator == null)
            return false;

        ASMDBHelper dbHelper = ASMDBHelper.getInstance(context);

        //새로운 AuthIndex 발급 후, ASMDB에 등록
        short index = dbHelper.getAuthIndex();
        asmAuthenticator.setAuthenticatorIndex(index);

        // If the insert succeeds but the counter update fails, the record stays stored while the
        // method still returns false.
        if(!dbHelper.insertASMAuthenticator(asmAuthenticator))
            return false;

        // The short addition wraps, so an index of 32767 stores -32768 as the next index.
        if(!dbHelper.updateNextAuthIndex((short) (index + 1)))
            return false;

        return true;
    }



    /**
     * Returns the database helper's delete result unchanged; false means that helper reported
     * failure.
     */
    public static boolean uninstall(Context context, String AAID) {
        ASMDBHelper dbHelper = ASMDBHelper.getInstance(context);

        //AAID를 가진 Authenticator를 데이터베이스에서 삭제.
        if(!dbHelper.deleteAuthenticator(AAID))
            return false;

        return true;
    }

}
