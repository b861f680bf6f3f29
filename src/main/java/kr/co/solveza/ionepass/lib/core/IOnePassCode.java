package kr.co.solveza.ionepass.lib.core;

/**
 * 사용자 인증 수단 코드
 */
public class IOnePassCode {

    /**
     * 지문
     */
    public static final int User_Verify_Fingerprint = 0x0002;
    /**
     * 패스코드
     */
    public static final int User_Verify_Passcode = 0x0004;
    /**
     * 목소리
     */
    public static final int User_Verify_Voiceprint = 0x0008;
    /**
     * 얼굴
     */
    public static final int User_Verify_Faceprint = 0x0010;
    /**
     * 위치
     */
    public static final int User_Verify_Location = 0x0020;
    /**
     * 눈
     */
    public static final int User_Verify_Eyeprint = 0x0040;
    /**
     * 패턴
     */
    public static final int User_Verify_Pattern = 0x0080;
    /**
     * 손
     */
    public static final int User_Verify_Handprint = 0x0100;
}
