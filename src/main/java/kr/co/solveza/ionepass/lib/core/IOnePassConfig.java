/*
 * Keeps SDK settings in one private SharedPreferences file, each under its own key. The settings
 * are the screen color option as JSON, a time manipulation flag, a key type, a maximum failure
 * count and a lock time in minutes. Every write ends with commit(), which saves to disk before
 * returning, and its result is ignored. Passing null to a setter that takes an object removes its
 * key, so the matching getter falls back to its default. Those defaults are an all-null option, a
 * failure count of 10 and a lock time of 30 minutes.
 */
package kr.co.solveza.ionepass.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

public class IOnePassConfig {

    /**
     * Every method opens this same file name with mode 0 (MODE_PRIVATE), so renaming it would
     * leave earlier settings unreadable.
     */
    private static final String KEY_IOnePass_info = "ionepass_sdk_info";

    private static final String KEY_VIEW_OPTION = "VIEW_OPTION";

    private static final String KEY_TIME_MANIPULATION = "TIMEMANIPULATION";

    private static final String KEY_IONEKEY_TYPE = "IONEKEY_TYPE";

    private static final String KEY_LOCKTIME_MIN = "LOCKTIMEMIN";

    private static final String KEY_SETMAXCOUNT = "SETMAXCOUNT";

    /**
     * 템플릿 초기화
     * @param context Context
     * @param option IOnePassAuthOption
     */
    public static void initIOnePassAuthOption(Context context, IOnePassAuthOption option) {
        // Removing the key makes getIOnePassAuthOption return a fresh all-null option.
        if (option == null) {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.remove(KEY_VIEW_OPTION);
            e.commit();
        } else {
            String json = option.toJSON();
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.putString(KEY_VIEW_OPTION, json);
            e.commit();
        }
    }

    /**
     * 템플릿 정보 가져오기
     * @param context Context
     * @return IOnePassAuthOption
     */
    public static IOnePassAuthOption getIOnePassAuthOption(Context context) {
        // A missing key is read as "", which sends a fresh install down the default branch.
        String json = context.getSharedPreferences(KEY_IOnePass_info, 0).getString(KEY_VIEW_OPTION,"");
        IOnePassAuthOption option = null;
        if(json.isEmpty()) {
            option = new IOnePassAuthOption();
        } else {
            // Stored JSON that cannot be parsed still comes back as an all-null option via
            // fromJSON.
            option = IOnePassAuthOption.fromJSON(json);
        }
        return option;
    }


    /**
     * The flag is read back by isTimeManipulation, which returns false if it was never written.
     */
    public static void initTimeManipulation(Context context, boolean isCheck) {
        Boolean check = isCheck;
        if (check == null) {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.remove(KEY_TIME_MANIPULATION);
            e.commit();
        } else {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.putBoolean(KEY_TIME_MANIPULATION, check.booleanValue());
            e.commit();
        }
    }

    public static boolean isTimeManipulation(Context context) {
        return context.getSharedPreferences(IOnePassConfig.KEY_IOnePass_info, 0).getBoolean(KEY_TIME_MANIPULATION, false);
    }

    /**
     * The value is kept under IONEKEY_TYPE as a plain int.
     */
    public static void setIOneKeyType(Context context, int keyType) {
        Integer ioneKeyType = keyType;
        if (ioneKeyType == null) {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.remove(KEY_IONEKEY_TYPE);
            e.commit();
        } else {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.putInt(KEY_IONEKEY_TYPE, ioneKeyType.intValue());
            e.commit();
        }
    }

    /**
     * 인증 실패 최대 횟수 (디폴트 10회)
     * @param context Context
     * @param SetMaxCount Max count
     */
    public static void setMaxFailCount(Context context, Integer SetMaxCount) {
        // Removing the key makes getMaxFailCount return 10.
        if (SetMaxCount == null) {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.remove(KEY_SETMAXCOUNT);
            e.commit();
        } else {
            // No range check is done here. A stored 0 is returned as 0, while a stored negative
            // number is later treated as unset.
            int MaxCount = SetMaxCount.intValue();
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.putInt(KEY_SETMAXCOUNT, MaxCount);
            e.commit();
        }
    }

    /**
     * 인증 실패 최대 횟수 (디폴트 10회)
     * @param context Context
     */
    public static int getMaxFailCount(Context context) {
        // The value -1 marks a missing key, and any negative count becomes 10. For example,
        // missing or -5 gives 10, and 3 gives 3.
        int count = context.getSharedPreferences(KEY_IOnePass_info, 0).getInt(KEY_SETMAXCOUNT,-1);
        if(count < 0) {
            count = 10;
        }
        return count;
    }

    /**
     * 인증 실패 시 잠김 시간 (디폴트 30분)
     * @param context Context
     * @param setLockTimeToMin 잠김 시간(분)
     */
    public static void setLockTimeToMin(Context context, Integer setLockTimeToMin) {
        // Removing the key makes getLockTimeToMin return 30.
        if (setLockTimeToMin == null) {
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.remove(KEY_LOCKTIME_MIN);
            e.commit();
        } else {
            int LockTimeToMin = setLockTimeToMin.intValue();
            SharedPreferences.Editor e = context.getSharedPreferences(KEY_IOnePass_info, 0).edit();
            e.putInt(KEY_LOCKTIME_MIN, LockTimeToMin);
            e.commit();
        }
    }

    public static int getLockTimeToMin(Context context){
        // The same -1 marker is used here, so a missing or negative value gives 30 minutes, while
        // a stored 0 or 5 is returned unchanged.
        int min = context.getSharedPreferences(KEY_IOnePass_info, 0).getInt(KEY_LOCKTIME_MIN,-1);
        if(min < 0){
            min = 30;
        }
        return min;
    }
}
