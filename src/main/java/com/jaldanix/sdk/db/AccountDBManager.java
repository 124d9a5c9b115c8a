/*
 * Wraps account storage in one process-wide manager. Each public operation first calls
 * ensureDatabase to get a writable database and the shared AccountDao, then hands the query or
 * update to that DAO. Any SQLException is logged and turned into false or null instead of being
 * thrown, and every operation ends in releaseDatabase. Saving and logging out run inside a
 * database transaction, so the login flags on all rows change together. Shared state is the
 * application context, the helper held through a weak reference, and the database and DAO from the
 * last ensureDatabase call.
 */
package com.jaldanix.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class AccountDBManager {

    protected static final String TAG = "AccountDBManager";

    protected Context mContext;
    /**
     * Set by ensureDatabase and used by updateAccount and setAccountLogout to begin and end their
     * transactions.
     */
    protected SQLiteDatabase database;
    /**
     * Only the first ensureDatabase call builds a helper; later calls reuse whatever the reference
     * still holds.
     */
    protected WeakReference<AccountDBHelper> helperRef;
    protected AccountDao accountDao;

    private static AccountDBManager sInstance;

    /**
     * The instance is built once and replaced by what DynamicFixManager.resolveFix returns. init
     * still runs on every call, so mContext follows the latest caller's application context.
     */
    public static synchronized AccountDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountDBManager();
            sInstance = DynamicFixManager.getInstance().resolveFix(sInstance);
        }

        sInstance.init(context);

        return sInstance;
    }

    protected void init(Context context) {
        // Keeping the application context rather than the caller's context keeps the singleton
        // from holding a short-lived one such as an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Must run before any use of database or accountDao. If the weakly held helper has been
     * cleared, neither field is reassigned, so both keep their earlier values, which are null
     * before the first success.
     */
    protected synchronized void ensureDatabase() throws SQLException {
        if (helperRef == null) {
            AccountDBHelper helper = new AccountDBHelper(mContext);
            helperRef = new WeakReference<>(helper);
        }

        AccountDBHelper helper = helperRef.get();
        if (helper != null) {
            database = helper.getWritableDatabase();
            // The helper is passed to AccountDao.getInstance on every call.
            accountDao = AccountDao.getInstance(helper);
        }
    }

    protected synchronized void releaseDatabase() {

    }

    /**
     * Returns null both when no row is flagged as current and when the query fails.
     */
    public synchronized Account getCurrentLoginAccount() {
        Account account = null;
        try {
            ensureDatabase();
            account = accountDao.queryCurrentLoginAccount();
        } catch (SQLException e) {
            Logger.e(TAG, "error when getCurrentLoginAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return account;
    }

    /**
     * Clears rather than deletes: the token column is set to an empty string for the account's
     * userId, and true means at least one row matched. The account must be non-null, since only
     * SQLException is caught.
     */
    public boolean clearToken(Account account) {
        try {
            ensureDatabase();
            return accountDao.updateToken(account.getUserId(), "") > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when setTokenError : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }

    /**
     * Saving always goes through updateAccount, so a stored row with the same userId is replaced,
     * not merged.
     */
    public boolean saveAccount(Account account) {
        return updateAccount(account);
    }

    protected boolean updateAccount(Account account) {
        boolean result = false;
        // A null account returns false without touching the database.
        if (account == null) {
            return result;
        }

        try {
            ensureDatabase();
            database.beginTransaction();
            // The delete runs inside the transaction, so a failed insert brings the old row back.
            // Saving is always delete-then-insert, keyed by userId.
            deleteAccount(account.getUserId());

            // dao.create returns the number of rows inserted, so 1 counts as success. On 0 the
            // transaction is left unmarked and endTransaction rolls it back.
            result = accountDao.insertAccount(account) > 0;
            if (result) {
                // Order matters: other rows lose the current flag first, then this user becomes
                // last login and every other row loses that flag.
                accountDao.clearCurrentLoginFlag(account);
                accountDao.updateLastLoginFlag(account);

                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateAccount : " + e.getMessage());
            result = false;
        } finally {
            // The null check covers a failure in ensureDatabase before any database was opened.
            if (database != null)
                database.endTransaction();
            releaseDatabase();
        }

        return result;
    }


    /**
     * Returns true when at least one row with this userId was removed, and false when none matched
     * or the delete failed.
     */
    public boolean deleteAccount(long userId) {
        try {
            ensureDatabase();
            return accountDao.deleteAccount(userId) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when deleteAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }

    /**
     * With the temp-account preference off, rows with platform -1 are left out, and the newest id
     * comes first. Returns null on a query error, so callers must tell that apart from an empty
     * list.
     */
    public synchronized List<Account> getAccountList() {
        try {
            ensureDatabase();
            return accountDao.queryAccountList(mContext);
        } catch (SQLException e) {
            Logger.e(TAG, "error when getAccountList : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return null;
    }

    /**
     * Returns the first row with platform -1, or null if none exists or the query fails.
     */
    public Account getTempAccount() {
        try {
            ensureDatabase();
            return accountDao.queryTempAccount();
        } catch (SQLException e) {
            Logger.e(TAG, "error when getTempAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return null;
    }

    /**
     * Keeps the temp account of userId and removes every other temp account one by one; each
     * nested deleteAccount call runs ensureDatabase again. Returns true even when none were found,
     * and false only when the lookup throws, since a failed nested delete is logged inside
     * deleteAccount.
     */
    public boolean deleteOtherTempAccounts(long userId) {
        try {
            ensureDatabase();
            List<Account> tempAccounts = accountDao.queryOtherTempAccounts(userId);
            for (Account account : tempAccounts) {
                deleteAccount(account.getUserId());
            }
            return true;
        } catch (SQLException e) {
            Logger.e(TAG, "error when deleteOtherTempAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }


    /**
     * Returns the row flagged as last login, skipping temp accounts when the preference hides
     * them; returns null otherwise.
     */
    public Account getLastLoginAccount() {
        try {
            ensureDatabase();
            return accountDao.queryLastLoginAccount(mContext);
        } catch (SQLException e) {
            Logger.e(TAG, "error when getLastLoginAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return null;
    }

    /**
     * Logging out clears only the current-login flag. The user stays flagged as last login, so
     * getLastLoginAccount still returns it.
     */
    public boolean setAccountLogout(Account account) {
        boolean result = false;
        if (account == null) {
            return result;
        }
        try {
            ensureDatabase();
            database.beginTransaction();

            result = accountDao.setCurrentLoginFlag(account, (short) 0) > 0;
            if (result) {
                accountDao.updateLastLoginFlag(account);
            }

            // Committed even when no row matched, since nothing changed in that case; the return
            // value is then false.
            database.setTransactionSuccessful();
            return result;
        } catch (SQLException e) {
            Logger.e(TAG, "error when setAccountLogout : " + e.getMessage());
            result = false;
        } finally {
            if (database != null)
                database.endTransaction();
            releaseDatabase();
        }

        return result;
    }

    /**
     * Each update method below returns true only when a row with the given userId was changed.
     */
    public boolean updateNickName(long userId, String nick) {
        try {
            ensureDatabase();
            return accountDao.updateNick(userId, nick) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateNickName : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return false;
    }

    public boolean updateAvatar(long userId, String avatar) {
        try {
            ensureDatabase();
            return accountDao.updateAvatar(userId, avatar) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateAvatar : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return false;
    }

    /**
     * Phone, email and sex are taken from the account object, which must be non-null.
     */
    public boolean updatePhone(Account account) {
        try {
            ensureDatabase();
            return accountDao.updatePhone(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updatePhone : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }

    public boolean updateEmail(Account account) {
        try {
            ensureDatabase();
            return accountDao.updateEmail(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }
    
    public boolean updateSex(Account account) {
        try {
            ensureDatabase();
            return accountDao.updateSex(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return false;
    }

    /**
     * Looks the user up through the visible account list. With the temp-account preference off, a
     * temp account's token comes back as null, the same as for an unknown userId.
     */
    public String getToken(long userId) {
        try {
            ensureDatabase();
            Account account = accountDao.findAccount(mContext, userId);
            return account == null ? null : account.getToken();

        } catch (SQLException e) {
            Logger.e(TAG, "error when getToken : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return null;
    }
}
