/*
 * Opens the SQLite database for account data through ORMLite, and on first creation builds one
 * table for each class listed in OrmConfigGenerator.ENTITY_CLASSES.
 */
package com.jaldanix.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jaldanix.sdk.account.StorageDirs;

import java.sql.SQLException;

public class AccountDBHelper extends OrmLiteSqliteOpenHelper {

    public AccountDBHelper(Context context) {
        // The database name is appended straight to getRootDir's result, with no separator added
        // here, and the version comes from the same generator class.
        super(context, StorageDirs.getRootDir(context) + OrmConfigGenerator.DATABASE_NAME, null
                , OrmConfigGenerator.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            for (Class cls : OrmConfigGenerator.ENTITY_CLASSES) {
                // Tables are created in array order; a failure is rethrown unchecked so database
                // creation does not finish silently.
                TableUtils.createTable(connectionSource, cls);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {

    }
}
