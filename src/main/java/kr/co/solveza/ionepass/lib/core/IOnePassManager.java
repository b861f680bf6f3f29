package kr.co.solveza.ionepass.lib.core;

import app.auth.verify2.PinLockGuard;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IOnePass 관리자
 */
public class IOnePassManager {
    // 기본 키패드 ID
    private static final String KEYPAD_ID = "00000";

    /**
     * PinLockGuard 객체
     */
    public PinLockGuard authFailManager = null;

    /**
     * IOnePassManager 객체
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     */
    public IOnePassManager(Context context, String userID) {
        // Uses the default keypad ID "00000".
        this(context,userID,KEYPAD_ID);
    }

    /**
     * IOnePassManager 객체 생성
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @param keypadId 키패드 ID
     */
    public IOnePassManager(Context context, String userID,String keypadId) {
        // Each instance builds its own guard for this user and keypad. getFailCount, getFailDate
        // and isAuthenticationLock read through it.
        this.authFailManager = new PinLockGuard(context,keypadId,userID);
    }

    /**
     * IOnePassManager객체 생성
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @return IOnePassManager
     */
    public static IOnePassManager get(Context context, String userID) {
        return new IOnePassManager(context,userID,KEYPAD_ID);
    }

    /**
     * IOnePassManager 객체 생성
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @param keypadID 키패드 ID
     * @return IOnePassManager
     */
    public static IOnePassManager get(Context context, String userID,String keypadID) {
        return new IOnePassManager(context,userID,keypadID);
    }


    /**
     * 위조 감지 여부
     * @return 항상 true
     */
    public boolean isTimeManipulation() {
       // Always returns true, independent of IOnePassConfig.isTimeManipulation.
       return true;
    }

    /**
     * 누적 실패 횟수 가져오기
     * @return 누적 실패 카운트
     */
    public int getFailCount() {
        return authFailManager.getFailCount();
    }

    /**
     * 누적 실패 시간 가져오기
     * @return (timestamp) 누적 실패 시간
     */
    public long getFailDate() {
        return authFailManager.getFailDate();
    }

    /**
     * 누적 실패 시간 가져오기
     * @return Date 누적 실패 시간
     */
    public Date getFailDateTypeDate() {
        // A timestamp of 0 or below gives null instead of a Date.
        long date = getFailDate();
        if(date > 0) {
            return new Date(date);
        }
        return null;
    }

    /**
     * 누적 실패 시간 가져오기
     * @param dateFormatPattern 날짜 패턴
     * @return String 누적 실패 시간
     */
    public String getFailDateTypeString(String dateFormatPattern) {
        Date date = getFailDateTypeDate();
        if(date != null) {
            // Uses the default locale and time zone. An invalid pattern throws
            // IllegalArgumentException. A new formatter per call keeps SimpleDateFormat state from
            // being shared between callers.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
            return sdf.format(date);
        }
        return null;
    }

    /**
     * 인증 실패 횟수 증가 및 인증 횟수 가져오기
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @param keypadID 키패드 ID
     * @return Integer
     */
    public int addFailCountReturnInt(Context context,String userID,String keypadID) {
       // Static call on the guard class. It works on the given context, user and keypad, not on
       // this instance's authFailManager.
       return PinLockGuard.addFailCount(context,keypadID,userID);
    }

    /**
     * 인증 실패 횟수 증가 및 인증 횟수 가져오기
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @return Integer
     */
    public int addFailCountReturnInt(Context context,String userID){
        return PinLockGuard.addFailCount(context,KEYPAD_ID,userID);
    }

    /**
     * 실패 횟수 초기화
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @param keypadID 키패드 ID
     * @return Boolean
     */
    public boolean clearFailCount(Context context,String userID,String keypadID) {
        // Like addFailCountReturnInt, this uses the arguments rather than this instance's guard.
        return PinLockGuard.clearFailCount(context,keypadID,userID);
    }

    /**
     * 실패 횟수 초기화
     * @param context 어플리케이션 컨텍스트
     * @param userID 사용자 ID
     * @return Boolean
     */
    public boolean clearFailCount(Context context, String userID) {
        return PinLockGuard.clearFailCount(context,KEYPAD_ID,userID);
    }

    /**
     * 인증 잠김 여부 판단
     * @return true(잠김),false(잠금해제)
     */
    public boolean isAuthenticationLock() {
        return authFailManager.isLocked();
    }
}
