/*
 * Holds the ORMLite queries and updates on the Account table, each built with a query, delete or
 * update builder and keyed by the userId column rather than the id column. The flag columns
 * isCurrentLoginAccount and isLastLoginAccount hold 1 or 0; after updateLastLoginFlag, only the
 * given user's rows carry the last-login flag. Temp accounts are rows whose platform is -1, and
 * the list and last-login queries hide them when the is_temp_account_show preference is false.
 * None of these methods opens a transaction itself; AccountDBManager wraps the flag changes in
 * one.
 */
package com.jaldanix.sdk.db;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.bean.Account;

import java.sql.SQLException;
import java.util.List;

public class AccountDao {
    /**
     * RuntimeExceptionDao rethrows database errors unchecked, which is why insertAccount declares
     * no SQLException.
     */
    protected RuntimeExceptionDao<Account, Long> dao;
    protected AccountDBHelper helper;

    private static AccountDao sInstance;

    /**
     * The stored instance is built with the first helper passed. Every call, including later ones
     * with other helpers, also sends the instance through resolveFix with the helper given.
     */
    public static AccountDao getInstance(AccountDBHelper helper) {
        if (sInstance == null) {
            sInstance = new AccountDao(helper);
        }

        sInstance = DynamicFixManager.getInstance().resolveFix(sInstance, helper);
        return sInstance;
    }

    public AccountDao(AccountDBHelper helper) {
        this.helper = helper;
        // In a new object dao is still null here, so it is fetched from the helper on each
        // construction.
        if (dao == null) {
            dao = this.helper.getRuntimeExceptionDao(Account.class);
        }
    }

    public Account queryCurrentLoginAccount() throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("isCurrentLoginAccount", (short) 1);

        // queryForFirst returns null when no row matches; no ordering is set, so with several
        // matches the first one the database returns wins.
        return queryBuilder.queryForFirst();
    }

    public int deleteAccount(long userId) throws SQLException {
        DeleteBuilder<Account, Long> builder = dao.deleteBuilder();
        builder.where().eq("userId", userId);
        // Returns the number of deleted rows, which is 0 when the userId is absent.
        return builder.delete();
    }

    public int insertAccount(Account account) {
        return dao.create(account);
    }

    /**
     * Only rows of other users that currently hold the flag are touched; the given account's own
     * flag is left as it was.
     */
    public int clearCurrentLoginFlag(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("isCurrentLoginAccount", (short) 0)
                .where()
                .ne("userId", account.getUserId())
                .and()
                .eq("isCurrentLoginAccount", (short) 1);

        return builder.update();
    }

    public List<Account> queryAccountList(Context context) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = dao.queryBuilder();
        // The preference defaults to true, so temp accounts are listed unless it was set to false.
        boolean showTempAccount = AppPrefs.getInstance().getBooleanPref(context, "is_temp_account_show", true);
        if (!showTempAccount) {
            queryBuilder.where().ne("platform", (short) -1);
        }
        // false means descending, so the most recently inserted id comes first, e.g. ids 3, 2, 1.
        queryBuilder.orderBy("id", false);

        return queryBuilder.query();
    }

    /**
     * Filters in memory over queryAccountList, so it obeys the same temp-account preference; a
     * hidden temp account gives null just like a missing one.
     */
    public Account findAccount(Context context, long userId) throws SQLException {
        List<Account> accounts = queryAccountList(context);
        if (accounts != null && !accounts.isEmpty()) {
            for (Account item : accounts) {
                if (userId == item.getUserId()) {
                    return item;
                }
            }
        }

        return null;
    }

    public Account queryTempAccount() throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("platform", (short) -1);

        return queryBuilder.queryForFirst();
    }

    public List<Account> queryOtherTempAccounts(long userId) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().ne("userId", userId)
                .and()
                .eq("platform", (short) -1);
        // Returns every temp account except the one for userId, which may be an empty list.
        return queryBuilder.query();
    }


    public Account queryLastLoginAccount(Context context) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = dao.queryBuilder();
        Where<Account, Long> query = queryBuilder.where();
        query.eq("isLastLoginAccount", (short) 1);
        boolean showTempAccount = AppPrefs.getInstance().getBooleanPref(
                context, "is_temp_account_show", true);
        if (!showTempAccount) {
            // Chained with and() onto the same where, so a row must be last-login and not a temp
            // account.
            query.and().ne("platform", (short) -1);
        }

        return queryBuilder.queryForFirst();
    }

    public int setCurrentLoginFlag(Account account, short isCurrentLoginAccount) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("isCurrentLoginAccount", isCurrentLoginAccount)
                .where()
                .eq("userId", account.getUserId());
        // Returns the number of rows changed; 0 means the userId is not stored.
        return builder.update();
    }

    /**
     * Two separate updates: this user gets 1, then every other row gets 0. Only the first count is
     * returned, so a result of 0 still clears the flag everywhere else.
     */
    public int updateLastLoginFlag(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("isLastLoginAccount", (short) 1)
                .where()
                .eq("userId", account.getUserId());
        int result = builder.update();

        UpdateBuilder<Account, Long> removeOtherLastAccount = dao.updateBuilder();
        removeOtherLastAccount.updateColumnValue("isLastLoginAccount", (short) 0)
                .where()
                .ne("userId", account.getUserId());
        removeOtherLastAccount.update();

        return result;
    }

    /**
     * Like the other single-column updates below, writes one value to the rows with this userId
     * and returns how many changed.
     */
    public int updateNick(long userId, String nick) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("nick", nick)
                .where()
                .eq("userId", userId);
        return builder.update();
    }

    public int updateAvatar(long userId, String avatar) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("avatar", avatar)
                .where()
                .eq("userId", userId);
        return builder.update();
    }

    public int updatePhone(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("phone", account.getPhone())
                .where()
                .eq("userId", account.getUserId());
        return builder.update();
    }

    public int updateEmail(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("email", account.getEmail())
                .where()
                .eq("userId", account.getUserId());
        return builder.update();
    }
    
    public int updateSex(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("sex", account.getSex())
                .where()
                .eq("userId", account.getUserId());
        return builder.update();
    }

    /**
     * clearToken calls this with an empty string.
     */
    public int updateToken(long userId, String token) throws SQLException {
        UpdateBuilder<Account, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("token", token)
                .where()
                .eq("userId", userId);
        return builder.update();
    }
}
