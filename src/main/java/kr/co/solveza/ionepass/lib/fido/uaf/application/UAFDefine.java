/*
 * String constants used as JSON keys and operation names for UAF messages; the class holds no
 * state and no methods.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

/**
 * FIDO UAF JSON 기본 key 리스트
 */
public class UAFDefine {

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // UAF JSON key
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static final  String UAFOperation				= "UAF_OPERATION";

    /**
     * Each Ret constant repeats its base value with _RESULT appended; for example, DISCOVER pairs
     * with DISCOVER_RESULT.
     */
    public static final  String UAFOperationRet				= "UAF_OPERATION_RESULT";

    public static final  String UAFDiscover 				= "DISCOVER";

    public static final  String UAFDiscoverRet 				= "DISCOVER_RESULT";

    public static final  String UAFCheckPolicy 				= "CHECK_POLICY";

    public static final  String UAFCheckPolicyRet 			= "CHECK_POLICY_RESULT";

    public static final  String UAFIntentType 				= "UAFIntentType";

    /**
     * UAFMessage and ASMMessage share the value "message", so a lookup by value cannot tell which
     * of the two was meant.
     */
    public static final  String UAFMessage 					= "message";

    public static final  String UAFOrigin 					= "origin";

    public static final  String UAFChannelBindings 			= "channelBindings";

    /**
     * The constant's name and its value, componentName, differ in spelling: a search for the JSON
     * key needs the value, while a search in code needs the name.
     */
    public static final  String UAFCommoneName 				= "componentName";

    public static final  String UAFOperationCompletionStatus 	= "UAF_OPERATION_COMPLETION_STATUS";

    public static final  String UAFDiscoveryData 			= "discoveryData";

    public static final  String UAFResponseCode 			= "responseCode";

    public static final  String UAFErrorCode 			    = "errorCode";

    /**
     * The ASM constants hold operation names in capitalised words, unlike the upper-case UAF
     * operation values above.
     */
    public static final  String ASMRegister                   = "Register";

    public static final  String ASMAuthenticate 			  = "Authenticate";
    public static final  String ASMDeregister 				  = "Deregister";
    public static final  String ASMGetRegister 				  = "GetRegistrations";
    public static final  String ASMOpenSettings 			  = "OpenSettings";
    public static final  String ASMGetInfo					  = "GetInfo";
    public static final  String ASMMessage					  = "message";


}
