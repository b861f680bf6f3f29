/*
 * Holds string constants for the UAF layer. These are message key names, an intent type key with
 * three request values and their matching result values, and request type names for the ASM layer.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

public class UAFDefine {

    /**
     * UAFMessage and ASMMessage share the same key text, so one key name serves both layers.
     */
    public static final String UAFMessage               = "message";
    
    public static final String UAFIntentType            = "UAFIntentType";
    public static final String UAFCheckPolicy           = "CHECK_POLICY";
    public static final String UAFDiscover              = "DISCOVER";
    public static final String UAFOperation             = "UAF_OPERATION";

    /**
     * Each result value pairs with the request value above it, for example CHECK_POLICY with
     * CHECK_POLICY_RESULT.
     */
    public static final String UAFCheckPolicyRet        = "CHECK_POLICY_RESULT";
    public static final String UAFDiscoverRet           = "DISCOVER_RESULT";
    public static final String UAFOperationRet          = "UAF_OPERATION_RESULT";
    
    
    public static final String UAFDiscoveryData         = "discoveryData";
    public static final String UAFOrigin                = "origin";
    public static final String UAFChannelBindings       = "channelBindings";
    public static final String UAFOperationCompletionStatus = "UAF_OPERATION_COMPLETION_STATUS";

    public static final String UAFResponseCode          = "responseCode";
    public static final String UAFErrorCode             = "errorCode";
    public static final String UAFCommoneName           = "componentName";

    public static final String ASMMessage           = "message";

    public static final String ASMGetInfo           = "GetInfo";
    public static final String ASMGetRegister       = "GetRegistrations";
    public static final String ASMRegister          = "Register";
    public static final String ASMAuthenticate      = "Authenticate";
    public static final String ASMDeregister        = "Deregister";
    public static final String ASMOpenSettings      = "OpenSettings";

}
