/*
 * Tracks failed PIN attempts for a user and app pair in the customer database and decides whether
 * that pair is locked out. The static helpers add to or clear the stored fail count and fold any
 * database exception into a failure value. An instance holds the identifiers plus the limits read
 * from config, and each query fetches the customer record anew. isLocked combines the stored count
 * with the last failure time and the configured lock window.
 */
package app.auth.verify2;

import android.content.Context;
import android.provider.Settings;

import kr.co.solveza.ionepass.lib.core.IOnePassConfig;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;

public class PinLockGuard {
    public String userId;
    public String appId;
    public Context context;
    /**
     * These defaults hold only until the constructor runs, and it always replaces both with
     * configured values or the same fallbacks.
     */
    public int maxFailCount = 10;
    public int lockTimeMinutes = 30;

    /**
     * Any exception from getting the helper or from the update becomes -1, so a -1 result means
     * the call threw.
     */
    public static int addFailCount(Context context, String userID, String appID) {
        try {
            CustomerDBHelper db = CustomerDBHelper.getInstance(context);
            return db.addCustomerFailCountReturnInt(userID, appID);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns false when the helper call throws, otherwise passes through the helper's own result.
     */
    public static boolean clearFailCount(Context context, String userID, String appID) {
        try {
            CustomerDBHelper db = CustomerDBHelper.getInstance(context);
            return db.clearCustomerFailCount(userID, appID);
        } catch (Exception e) {
            return false;
        }
    }

    // A verified user starts again from zero failures.
    public static boolean onAuthSuccess(Context context, String customerCd, String userId) {
        // Passes its second argument as the user ID and its third as the app ID of clearFailCount.
        return clearFailCount(context, customerCd, userId);
    }

    public PinLockGuard(Context context, String userId, String appId) {
        this.userId = userId;
        this.appId = appId;
        this.context = context;
        // Config values below 1, including zero and negatives, fall back to 10 failures and 30
        // minutes.
        int maxFailCount = IOnePassConfig.getMaxFailCount(context);
        if (maxFailCount < 1) maxFailCount = 10;
        this.maxFailCount = maxFailCount;

        int lockTime = IOnePassConfig.getLockTimeToMin(context);
        if (lockTime < 1) lockTime = 30;
        this.lockTimeMinutes = lockTime;
    }

    /**
     * Looks the record up on every call, so results follow the current database; a lookup that
     * throws is treated like an absent record and yields null.
     */
    public CustomerDB getCustomer3() {
        CustomerDB customerDB;
        try {
            customerDB = CustomerDBHelper.getInstance(this.context).getCustomer(this.userId, this.appId);
        } catch (Exception exception) {
            customerDB = null;
        }
        return customerDB;
    }

    public int getFailCount() {
        CustomerDB customerDB = getCustomer3();
        if (customerDB == null) {
            return 0;
        }
        return customerDB.getFailCountInt();
    }

    public long getFailDate() {
        CustomerDB customerDB = getCustomer3();
        if (customerDB == null) {
            return 0L;
        }
        return customerDB.getFailDateLong();
    }

    /**
     * Locked only while the stored count has reached maxFailCount and the window after the last
     * failure has not passed. With the defaults, a count of 10 and a fail date of 1,000,000 ms
     * give 1,000,000 + 30*60*1000 = 2,800,000, so the pair stays locked until the clock passes
     * that instant. No record means not locked.
     */
    public boolean isLocked() {
        CustomerDB customerDB = getCustomer3();
        if (customerDB == null) {
            return false;
        }
        if (customerDB.getFailCountInt() >= this.maxFailCount) {
            // The fail date comes from a second lookup, not from customerDB.
            long failDate = getFailDate();
            long alowedTime = failDate + this.lockTimeMinutes * 60 * 1000;
            long curTime = System.currentTimeMillis();
            if (alowedTime > curTime) {
                return true;
            }
            return false;
        }
        return false;
    }


    // Writes the current auto-time setting back and reports whether it was off.
    public boolean toggleAutoTime(Context context) {
        int cur = 0, next = 0;
        try {
            // Any value other than 1 counts as off.
            cur = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME) == 1 ? 1 : 0;
            Settings.System.putInt(context.getContentResolver(), Settings.System.AUTO_TIME, cur);
            next = cur ^ 1;
        } catch (Settings.SettingNotFoundException e) {
        }
        // If the setting is missing, nothing is written, next stays 0 and the result is false.
        return next != 0;
    }

}
