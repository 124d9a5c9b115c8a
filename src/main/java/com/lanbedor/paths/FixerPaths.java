/*
 * Defines the fixer's paths and limits. Every directory sits under the app's internal files dir,
 * so getDexDir ends in /fixer/dex there, and the two limits bound DynamicFixManager's config and
 * download retry loops.
 */
package com.lanbedor.paths;

import android.content.Context;

public class FixerPaths
{
	private static final String DEX_DIR     = "/fixer/dex";
	private static final String CACHE_DIR   = "/fixer/cache";
	private static final String CONFIG_DIR  = "/fixer/config/";
	private static final String CONFIG_FILE_NAME = "wanmei.sdk.JaldaNixDynamicConfig.xml";
    private static final String CONFIG_NAME = "wanmei.sdk.JaldaNixDynamicConfig";
    public static final int CONFIG_TYPE_DYNAMIC = 1;                    //动态文件
    
    
    // 缓存数据
    public static final String MODIFIED_TIME_KEY = "fixer_config_modified_time";
    public static final String CACHE_PREFS_NAME = "fixer_cache";
    
    public static final int MAX_RETRY_COUNT = 3;
    public static final int MAX_LOAD_ATTEMPTS = 3;
    
    
    
    public static String getDexDir(Context c)
    {
        // Paths are built by string concatenation onto getFilesDir. The dex and cache dirs have no
        // trailing separator, while the config path appends CONFIG_FILE_NAME after CONFIG_DIR's
        // trailing slash.
        return c.getApplicationContext().getFilesDir() + DEX_DIR;
    }
    
    public static String getCacheDir(Context c)
    {
        return c.getApplicationContext().getFilesDir() + CACHE_DIR;
    }
    
    public static String getConfigFile(Context c)
    {
        return c.getApplicationContext().getFilesDir() + CONFIG_DIR + CONFIG_FILE_NAME;
    }
    
    /**
     * Every configType, CONFIG_TYPE_DYNAMIC included, maps to the same CONFIG_NAME.
     */
    public static String getConfigName(int configType)
    {
        String configName = CONFIG_NAME;
        switch (configType)
        {
            case CONFIG_TYPE_DYNAMIC:
                configName = CONFIG_NAME;
                break;
            default:
                configName = CONFIG_NAME;
                break;
        }
        return configName;
    }
}
