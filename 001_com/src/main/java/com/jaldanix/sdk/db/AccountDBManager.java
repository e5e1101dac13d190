/*
 * Keeps the SDK's locally stored game accounts and offers operations to read them, save them, flag
 * them as logged in and patch single fields. Callers get one shared manager from getInstance, and
 * each operation first calls ensureOpen, which lazily builds the helper, the writable database and
 * the AccountDao, then delegates to that DAO. Every SQLException is logged and turned into null or
 * false, so callers cannot tell "no row" from "query failed". Saving and logging out wrap several
 * DAO writes in one SQLite transaction, so the login and last-login flags change together with the
 * row.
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

    private static AccountDBManager instance;

    protected WeakReference<AccountDBHelper> helperRef;
    protected SQLiteDatabase database;
    protected AccountDao accountDao;
    protected Context mContext;

    protected void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context is re-applied on every call, not only the first, so mContext always holds the
     * application context of the latest caller, never an Activity.
     */
    public static synchronized AccountDBManager getInstance(Context context) {
        if (instance == null) {

            instance = new AccountDBManager();
            // Whatever object fixObject returns becomes the shared instance, so the singleton may
            // not be the plain object built on the line above.
            instance = DynamicFixManager.getInstance().fixObject(instance);

        }
        instance.init(context);
        return instance;
    }

    /**
     * Fills database and accountDao, which every public method dereferences right after this call.
     */
    protected synchronized void ensureOpen() throws SQLException {

        // helperRef is never reset, so the helper is built at most once per manager; if the weak
        // reference is later cleared, database and accountDao keep their last assigned values.
        if (helperRef == null) {
            AccountDBHelper helper = new AccountDBHelper(mContext);
            helperRef = new WeakReference<AccountDBHelper>(helper);
        }

        AccountDBHelper helper = helperRef.get();
        if (helper != null) {
            database = helper.getWritableDatabase();
            accountDao = AccountDao.getInstance(helper);
        }
    }

    protected synchronized void release() {
        // 不关闭数据库
    }

    /**
     * Returns null both when no row has the current-login flag set and when the query throws.
     */
    public synchronized Account getCurrentLoginAccount() {
        try {

            ensureOpen();
            return accountDao.getCurrentLoginAccount();

        } catch (SQLException e) {
            Logger.e(TAG, "error when getCurrentLoginAccount : " + e.getMessage());
        } finally {
            release();
        }

        return null;
    }

    /**
     * On failure this returns null rather than an empty list, so callers must check for null
     * before iterating.
     */
    public synchronized List<Account> getAccountList() {

        try {

            ensureOpen();
            return accountDao.getAccountList(mContext);

        } catch (SQLException e) {
            Logger.e(TAG, "error when getAccountList : " + e.getMessage());
        } finally {
            release();
        }

        return null;
    }

    public Account getTempAccount() {
        try {

            ensureOpen();
            return accountDao.getTempAccount();

        } catch (SQLException e) {
            Logger.e(TAG, "error when getTempAccount : " + e.getMessage());
        } finally {
            release();
        }

        return null;
    }

    public Account getLastLoginAccount() {
        try {

            ensureOpen();
            return accountDao.getLastLoginAccount(mContext);

        } catch (SQLException e) {
            Logger.e(TAG, "error when getLastLoginAccount : " + e.getMessage());
        } finally {
            release();
        }

        return null;
    }

    /**
     * Saving always replaces the row: any existing row with the same userId is deleted, the
     * account is re-inserted, and it becomes the only current and last login.
     */
    public boolean saveAccount(Account account) {

        return updateAccount(account);

    }

    protected boolean updateAccount(Account account) {

        boolean bRet = false;

        if (account != null) {

            try {

                ensureOpen();

                // The delete runs inside the transaction, so it is undone if the insert below
                // fails.
                database.beginTransaction();
                deleteAccount(account.getUserId());
                bRet = accountDao.insertAccount(account) > 0;
                if (bRet) {
                    // The order matters: the other current-login flags are cleared first, then
                    // this account is marked last login and the same flag is cleared on every
                    // other row, all inside the open transaction.
                    accountDao.clearOtherCurrentLogin(account);
                    accountDao.updateLastLogin(account);
                } else {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls the transaction back.
                    return bRet;
                }

                database.setTransactionSuccessful();

            } catch (SQLException e) {
                Logger.e(TAG, "error when updateAccount : " + e.getMessage());
                bRet = false;
            } finally {

                // The null check covers an ensureOpen that threw before database was ever
                // assigned; endTransaction must pair with the beginTransaction above.
                if (database != null) {
                    database.endTransaction();
                }

                release();
            }
        }

        return bRet;
    }

    /**
     * Logging out keeps the row but clears its current-login flag, and still marks it as the last
     * login account so it can be offered again later.
     */
    public boolean setAccountLogout(Account account) {
        boolean bRet = false;

        if (account != null) {
            try {
                ensureOpen();
                database.beginTransaction();
                bRet = accountDao.setCurrentLogin(account, Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE) > 0;
                if (bRet) {
                    accountDao.updateLastLogin(account);
                }

                // This commits even when no row matched the userId, in which case nothing was
                // changed and false is returned.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger.e(TAG, "error when setAccountLogout : " + e.getMessage());
                bRet = false;
            } finally {
                if (database != null) {
                    database.endTransaction();
                }

                release();
            }

        }
        return bRet;
    }

    public boolean updatePhone(Account account) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updatePhone(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updatePhone : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    public boolean updateEmail(Account account) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updateEmail(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    public boolean updateNickName(long userId, String nickName) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updateNick(userId, nickName) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateNickName : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    public boolean updateAvatar(long userId, String avatar) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updateAvatar(userId, avatar) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateAvatar : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    public boolean updateSex(Account account) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updateSex(account) > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    /**
     * The token is overwritten with an empty string rather than null; account must be non-null,
     * since the NullPointerException is not caught here.
     */
    public boolean clearToken(Account account) {
        boolean bRet = false;
        try {
            ensureOpen();
            bRet = accountDao.updateToken(account.getUserId(), "") > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "error when setTokenError : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    public boolean deleteAccount(long userId) {
        boolean bRet = false;
        try {
            ensureOpen();
            int deleteRet = accountDao.deleteAccount(userId);
            bRet = (deleteRet > 0);
        } catch (SQLException e) {
            Logger.e(TAG, "error when deleteAccount : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    /**
     * Each delete goes through deleteAccount, which logs and swallows its own errors, so true
     * means the query ran, not that every row was removed. An empty list also returns true.
     */
    public boolean deleteOtherTempAccount(long curAccountId) {
        boolean bRet = false;
        try {
            ensureOpen();
            List<Account> list = accountDao.queryTempAccountsExcept(curAccountId);
            for (Account account : list) {
                deleteAccount(account.getUserId());
            }
            bRet = true;

        } catch (SQLException e) {
            Logger.e(TAG, "error when deleteOtherTempAccount : " + e.getMessage());
        } finally {
            release();
        }
        return bRet;
    }

    /**
     * The lookup goes through the visible account list, so when the temp-account preference is
     * false, a temp account's token is not found and null is returned.
     */
    public String getToken(long userId) {

        try {
            ensureOpen();
            Account account = accountDao.findAccount(mContext, userId);
            if (account != null) {
                return account.getToken();
            }

        } catch (SQLException e) {
            Logger.e(TAG, "error when getToken : " + e.getMessage());
        } finally {
            release();
        }

        return null;
    }

}
