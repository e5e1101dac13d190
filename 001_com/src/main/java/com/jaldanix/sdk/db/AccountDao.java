/*
 * Runs the ORMLite queries and updates on the Account table for AccountDBManager, always picking
 * rows by userId. The login state is kept in two flag columns, isCurrentLoginAccount and
 * isLastLoginAccount. The insert and update methods clear these flags on the other rows so that at
 * most one row carries each one. Listing and last-login lookups read the "is_temp_account_show"
 * preference and leave out rows whose platform is PLATFORM_TEMP when it is false. The DAO is a
 * static singleton that is built from the first helper it receives.
 */
package com.jaldanix.sdk.db;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.bean.Account;

import java.sql.SQLException;
import java.util.List;

public class AccountDao {

    protected RuntimeExceptionDao<Account, Long> dao;
    protected AccountDBHelper helper;
    private static AccountDao instance;

    /**
     * dao is always null in a fresh object, so it is always fetched from the given helper.
     */
    public AccountDao(AccountDBHelper dbHelper) {
        helper = dbHelper;
        if (dao == null) {
            dao = helper.getRuntimeExceptionDao(Account.class);
        }

    }

    /**
     * The helper only matters on the first call; later helpers are passed to fixObject, and
     * whatever it returns replaces the stored instance.
     */
    public static AccountDao getInstance(AccountDBHelper helper) {

        if (instance == null) {
            instance = new AccountDao(helper);
        }

        instance = DynamicFixManager.getInstance().fixObject(instance, helper);

        return instance;
    }

    public int setCurrentLogin(Account account, short loginState) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();
        // Both branches build the same update, so loginState is written to the row with this
        // userId whatever its value; the return is the number of rows changed.
        if (loginState == Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE) {
            update.updateColumnValue("isCurrentLoginAccount", loginState).where()
                    .eq("userId", account.getUserId());
        } else {
            update.updateColumnValue("isCurrentLoginAccount", loginState).where()
                    .eq("userId", account.getUserId());
        }

        return update.update();
    }

    /**
     * The list is scanned in memory instead of queried by userId, so the temp-account preference
     * also decides whether a temp account can be found here.
     */
    public Account findAccount(Context ctx, long userId) throws SQLException {

        List<Account> list = getAccountList(ctx);

        if (list != null && !list.isEmpty()) {

            for (Account acc : list) {

                if (acc.getUserId() == userId) {

                    return acc;
                }

            }

        }

        return null;
    }

    public int updateNick(long userId, String nick) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("nick", nick).where().eq("userId", userId);

        return update.update();
    }

    public Account getCurrentLoginAccount() throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        qb.where().eq("isCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        // queryForFirst gives the first matching row or null, so if several rows carry the flag,
        // only one is returned.
        return qb.queryForFirst();
    }

    public Account getTempAccount() throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        qb.where().eq("platform", Account.PLATFORM_TEMP);
        return qb.queryForFirst();
    }

    public int updateAvatar(long userId, String avatar) throws SQLException {

        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("avatar", avatar).where().eq("userId", userId);

        return update.update();
    }

    public int updateToken(long userId, String token) throws SQLException {

        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("token", token).where().eq("userId", userId);

        return update.update();
    }

    /**
     * Returns the number of rows created; through RuntimeExceptionDao, failures come out as
     * unchecked exceptions rather than SQLException.
     */
    public int insertAccount(Account account) {
        return dao.create(account);
    }

    /**
     * Only rows that are currently flagged and belong to another user are rewritten, so the given
     * account's own flag is left as it is.
     */
    public int clearOtherCurrentLogin(Account account) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("isCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE).where()
                .ne("userId", account.getUserId()).and().eq("isCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        return update.update();
    }

    /**
     * Example: rows with userId 5 (flagged) and 7; passing 7 sets 7 to true, then clears 5, and
     * returns 1, the count from the first update only.
     */
    public int updateLastLogin(Account account) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("isLastLoginAccount", Account.IS_LAST_LOGIN_ACCOUNT_TRUE).where()
                .eq("userId", account.getUserId());

        int updateRet = update.update();

        UpdateBuilder<Account, Long> clearOthersLastLogin = dao.updateBuilder();
        clearOthersLastLogin.updateColumnValue("isLastLoginAccount", Account.IS_LAST_LOGIN_ACCOUNT_FALSE).where()
                .ne("userId", account.getUserId());
        clearOthersLastLogin.update();

        return updateRet;
    }

    public int updatePhone(Account account) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("phone", account.getPhone()).where().eq("userId", account.getUserId());

        return update.update();
    }

    public int updateEmail(Account account) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("email", account.getEmail()).where().eq("userId", account.getUserId());

        return update.update();
    }

    public int updateSex(Account account) throws SQLException {
        UpdateBuilder<Account, Long> update = dao.updateBuilder();

        update.updateColumnValue("sex", account.getSex()).where().eq("userId", account.getUserId());

        return update.update();
    }

    public int deleteAccount(long userId) throws SQLException {
        DeleteBuilder<Account, Long> deleteQuery = dao.deleteBuilder();
        deleteQuery.where().eq("userId", userId);
        return deleteQuery.delete();
    }

    public List<Account> queryTempAccountsExcept(long userId) throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        qb.where().ne("userId", userId).and().eq("platform", Account.PLATFORM_TEMP);
        return qb.query();
    }

    public List<Account> getAccountList(Context ctx) throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        // The preference defaults to true, so temp accounts are listed unless it has been
        // explicitly set to false.
        boolean isTempAccountShow = AppInfoPrefs.getInstance().getBoolPref(ctx, "is_temp_account_show", true);
        if (!isTempAccountShow) {
            qb.where().ne("platform", Account.PLATFORM_TEMP);
        }
        // Rows are sorted by id descending, so the most recently inserted account comes first; a
        // re-saved account moves to the front because saving deletes and re-inserts it.
        qb.orderBy("id", false);

        return qb.query();
    }

    /**
     * The platform filter is joined with and() onto the same Where, so a hidden temp account
     * yields null even if it carries the last-login flag.
     */
    public Account getLastLoginAccount(Context ctx) throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        Where<Account, Long> where = qb.where();
        where.eq("isLastLoginAccount", Account.IS_LAST_LOGIN_ACCOUNT_TRUE);
        boolean isTempAccountShow = AppInfoPrefs.getInstance().getBoolPref(ctx, "is_temp_account_show", true);
        if (!isTempAccountShow) {
            where.and().ne("platform", Account.PLATFORM_TEMP);
        }
        return qb.queryForFirst();
    }
}
