package com.jaldanix.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.jaldanix.sdk.bean.Account;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 生成ormLite_config文件
 * 所有新建的表单，都要加到tableClasses变量
 * 
 */
public class DbConfig extends OrmLiteConfigUtil {
	public static final String CONFIG_FILE_NAME = "ormLite_config";

	public static final String DATABASE_NAME = "star_game_sdk_1.db";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	public static final int DATABASE_VERSION = 1;

	public static final int CONFIG_VERSION = 1;

	/**
	 * Every stored entity must be listed here, because both the generated config file and
	 * AccountDBHelper.onCreate read this array.
	 */
	public static Class<?>[] tableClasses = { Account.class };

	/**
	 * Run this as a standalone program to regenerate the ormLite_config file from tableClasses.
	 */
	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile(CONFIG_FILE_NAME, tableClasses);
	}
}
