/*
 * Lists the ORMLite entity classes and fixes the database name and version; running main writes an
 * ORMLite table config file named ormLite_config for those classes.
 */
package com.jaldanix.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.jaldanix.sdk.bean.Account;

import java.io.IOException;
import java.sql.SQLException;

public class OrmConfigGenerator extends OrmLiteConfigUtil {

    public static final String CONFIG_FILE_NAME = "ormLite_config";
    public static final int CONFIG_VERSION = 1;
    // DO NOT CHANGE THE DATABASE NAME
    public static final String DATABASE_NAME = "star_game_sdk_" + CONFIG_VERSION + ".db";
    public static final int DATABASE_VERSION = CONFIG_VERSION;


    /**
     * AccountDBHelper.onCreate creates one table per entry here.
     */
    public static Class<?>[] ENTITY_CLASSES = new Class[]{
            Account.class
    };

    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile(CONFIG_FILE_NAME, ENTITY_CLASSES);
    }
}
