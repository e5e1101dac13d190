/*
 * Opens the SDK's account database as an ORMLite SQLite helper: the file lives in the SDK root
 * directory, and on first creation one table is built for each class listed in
 * DbConfig.tableClasses.
 */
package com.jaldanix.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jaldanix.sdk.account.StoragePaths;

import java.sql.SQLException;

/**
 * 
 * @Description: 游戏的帐号存储库
 *
 */
public class AccountDBHelper extends OrmLiteSqliteOpenHelper {

    public AccountDBHelper(Context ctx) {
        // The path is the root directory joined directly to DbConfig.DATABASE_NAME, so getRootDir
        // must already end with a separator.
        super(ctx, StoragePaths.getRootDir(ctx) + DbConfig.DATABASE_NAME, null, DbConfig.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            // A failure on any table aborts creation with an unchecked exception, so the database
            // is not left half-built.
            for (Class<?> clazz : DbConfig.tableClasses) {
                TableUtils.createTable(source, clazz);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both version hooks are empty, so changing DATABASE_VERSION leaves existing tables and rows
     * untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
