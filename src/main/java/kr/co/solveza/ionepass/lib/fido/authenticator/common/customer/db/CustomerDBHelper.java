package kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer DB: one customer row per (customerCd, userId) with its default verification type and
 * fail count, and the verification types the customer has registered (authtype).
 */
public class CustomerDBHelper extends SQLiteOpenHelper {
	public static final String DB_Name = "customer.db";
	private static final String T_Customer = "customer";
	private static final String T_AuthType = "authtype";
	private static final String BY_USER = "customercd = ? AND userid = ?";

	private static CustomerDBHelper instance;
	private final Context appContext;

	private CustomerDBHelper(Context context) {
		super(context, DB_Name, null, 1);
		appContext = context;
	}

	public static synchronized CustomerDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app)
			instance = new CustomerDBHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_Customer + " (customercd TEXT NOT NULL, userid TEXT NOT NULL, defverify INTEGER, "
				+ "failcount INTEGER DEFAULT 0, faildate INTEGER DEFAULT 0, PRIMARY KEY (customercd, userid))");
		db.execSQL("CREATE TABLE " + T_AuthType + " (customercd TEXT NOT NULL, userid TEXT NOT NULL, authtype INTEGER NOT NULL, "
				+ "PRIMARY KEY (customercd, userid, authtype))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void beginTransaction() { getWritableDatabase().beginTransaction(); }
	public void setTransactionSuccessful() { getWritableDatabase().setTransactionSuccessful(); }
	public void endTransaction() { getWritableDatabase().endTransaction(); }

	/** null when the customer is not registered. */
	public CustomerDB getCustomer(String customerCd, String userId) {
		try (Cursor c = getReadableDatabase().query(T_Customer, null, BY_USER, new String[] { customerCd, userId }, null, null, null)) {
			if (!c.moveToFirst())
				return null;
			CustomerDB customer = new CustomerDB();
			customer.customerCd = customerCd;
			customer.userId = userId;
			customer.defVerify = c.getInt(c.getColumnIndexOrThrow("defverify"));
			customer.failCount = c.getInt(c.getColumnIndexOrThrow("failcount"));
			customer.failDate = c.getLong(c.getColumnIndexOrThrow("faildate"));
			return customer;
		}
	}

	public boolean insertCustomer(String customerCd, String userId, int defVerify) {
		ContentValues v = new ContentValues();
		v.put("customercd", customerCd);
		v.put("userid", userId);
		v.put("defverify", defVerify);
		return getWritableDatabase().insert(T_Customer, null, v) != -1;
	}

	private boolean update(String customerCd, String userId, ContentValues v) {
		return getWritableDatabase().update(T_Customer, v, BY_USER, new String[] { customerCd, userId }) > 0;
	}

	public boolean updateCustomer(CustomerDB customer) {
		ContentValues v = new ContentValues();
		v.put("defverify", customer.defVerify);
		v.put("failcount", customer.failCount);
		v.put("faildate", customer.failDate);
		return update(customer.customerCd, customer.userId, v);
	}

	public boolean changeCustomerDefVerify(String customerCd, String userId, int defVerify) {
		ContentValues v = new ContentValues();
		v.put("defverify", defVerify);
		return update(customerCd, userId, v);
	}

	public boolean deleteCustomerCd(String customerCd, String userId) {
		getWritableDatabase().delete(T_Customer, BY_USER, new String[] { customerCd, userId });
		return true;
	}

	/** A type already registered stays as it is (true). */
	public boolean insertAuthType(String customerCd, String userId, int authType) {
		ContentValues v = new ContentValues();
		v.put("customercd", customerCd);
		v.put("userid", userId);
		v.put("authtype", authType);
		getWritableDatabase().insertWithOnConflict(T_AuthType, null, v, SQLiteDatabase.CONFLICT_IGNORE);
		return getAuthType(customerCd, userId, authType) != null;
	}

	/** The type when registered, else null. */
	public Integer getAuthType(String customerCd, String userId, int authType) {
		List<Integer> types = authTypes(BY_USER + " AND authtype = ?", customerCd, userId, String.valueOf(authType));
		return types.isEmpty() ? null : types.get(0);
	}

	public List<Integer> getAuthTypeList(String customerCd, String userId) {
		return authTypes(BY_USER, customerCd, userId);
	}

	private List<Integer> authTypes(String where, String... args) {
		List<Integer> types = new ArrayList<>();
		try (Cursor c = getReadableDatabase().query(T_AuthType, new String[] { "authtype" }, where, args, null, null, "authtype")) {
			while (c.moveToNext())
				types.add(c.getInt(0));
		}
		return types;
	}

	public boolean deleteAuthType(String customerCd, String userId, int authType) {
		return getWritableDatabase().delete(T_AuthType, BY_USER + " AND authtype = ?", new String[] { customerCd, userId, String.valueOf(authType) }) > 0;
	}

	public boolean deleteAuthTypeAll(String customerCd, String userId) {
		getWritableDatabase().delete(T_AuthType, BY_USER, new String[] { customerCd, userId });
		return true;
	}

	public void addCustomerFailCount(String customerCd, String userId) {
		addCustomerFailCountReturnInt(customerCd, userId);
	}

	/** Raises the fail count by one, stamps the failure time and returns the new count (-1: no customer). */
	public int addCustomerFailCountReturnInt(String customerCd, String userId) {
		CustomerDB customer = getCustomer(customerCd, userId);
		if (customer == null)
			return -1;
		customer.failCount++;
		customer.failDate = System.currentTimeMillis();
		return updateCustomer(customer) ? customer.failCount : -1;
	}

	public boolean clearCustomerFailCount(String customerCd, String userId) {
		ContentValues v = new ContentValues();
		v.put("failcount", 0);
		v.put("faildate", 0);
		return update(customerCd, userId, v);
	}
}
