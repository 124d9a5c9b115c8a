/*
 * Swaps chosen classes at runtime for replacement classes loaded from downloaded dex files. init
 * stores the client id, the channel id and a numeric version string, then reads the candidate
 * ConfigItem list. loadFixAsync refreshes that config off the main thread, wipes and re-downloads
 * the matching dex files, and calls back on the main thread. resolveFix and instantiateFragment
 * take the first item whose filters and old class name match, compare the dex file's processed
 * hash with the item's check code, and build the replacement through a DexClassLoader. On any
 * mismatch or error they fall back to the original.
 */
package com.lanbedor.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanbedor.config.ConfigItem;
import com.lanbedor.config.ConfigLoader;
import com.lanbedor.download.PatchDownloader;
import com.lanbedor.paths.FileHasher;
import com.lanbedor.paths.FixerPaths;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

//动态修复的入口单例，调用方通过getInstance()获取该单例，并在需要实例化可替换的类时调用resolveFix()将原始对象提交进来，返回dex中修复类的实例或原始对象

public class DynamicFixManager
{
    private static final String TAG = DynamicFixManager.class.getSimpleName();
    
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DynamicFixManager instance = null;
    
    public static DynamicFixManager getInstance()
    {
        if (instance == null)
        {
            instance = new DynamicFixManager();
        }
        return instance;
    }
    
    private Context          mContext;
    private int	configType;                                                    //配置文件类型
    private List<ConfigItem> configs = new ArrayList<>();    					//保存所有的候选修复类列表,需显示初始化
    
    private String clientId;                                                    //客户端ID
    private String channelId;                                                   //渠道ID
    /**
     * Parsed with Integer.parseInt each time an item carries a version bound.
     */
    private String version;                                                     //终端SDK版本号（int）
    
    
    // Used to load the 'fixer' library on application startup.
    static
    {
        System.loadLibrary("fixer");
    }
    
    //利用此方法可外部调用，动态切换配置文件类型
    public void init(Context context,String clientId,String channelId,String version,int configType)
    {
    	this.configType = configType;
    	
        // Only the application context is kept, so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        
        storeParams(clientId, channelId, version);
        
        // Configs are read synchronously, so resolveFix works right after init with whatever
        // ConfigLoader returns for configType.
        loadConfigs();
    }
    
    private void loadConfigs()
    {
    	configs = ConfigLoader.loadConfigs(mContext, configType);
    }

    //保存调用方传过来的参数
    private void storeParams(String clientId,String channelId,String version)
    {
        this.clientId = clientId;
        this.channelId = channelId;
        this.version = version;
    }
    
    /**
     * Runs the config update and the dex downloads on a background thread, then calls back on the
     * main thread. The callback fires whether the update succeeded, failed or ran out of retries.
     */
    private class FixLoadTask extends AsyncTask<Object,Object,Object>{

    	private String configUrl;
    	private FixCallback callback;
    	
    	public FixLoadTask(String configUrl, FixCallback callback) {
			super();
			this.configUrl = configUrl;
			this.callback = callback;
		}

		@Override
    	protected Object doInBackground(Object... objects)
    	{
			loadWithRetry(configUrl,0);
    		return null;
    	}
    	
    	@Override
		protected void onPostExecute(Object object) {
    		callback.onComplete();
			super.onPostExecute(object);
		}
    }
    
    /** 异步更新配置并下载fix对应的dex文件，完成后回调*/
    public void loadFixAsync(String configUrl,FixCallback callback){
    	FixLoadTask fixLoadTask = new FixLoadTask(configUrl, callback);
    	fixLoadTask.execute(0);
    }
    
    /** fix重新加载完成 接口*/
    public interface FixCallback{
    	public void onComplete();
    }

    //返回原始对象，或dex中修复类的实例
    //找到满足所有条件(客户端ID、渠道ID、SDK版本范围、原始类名一致)的修复项时，返回实例化完成的修复类，原始对象只用于比对类型
    public <T> T resolveFix(T oldClzObj,Object... ctrParams)
    {
        // 不能修复，返回原始类
        if (configs == null)
            return oldClzObj;
        
        try
        {
            // Matching uses the canonical name of the object's runtime class, so a subclass
            // instance only matches items that name that subclass.
            Class<?> oldClazz = oldClzObj.getClass();
            String oldClazzName = oldClazz.getCanonicalName();      
            for (ConfigItem item : configs)
            {
                // An empty client id, channel id or version bound acts as a wildcard. Bounds are
                // inclusive: with version "5", an item with min "3" and max "5" matches, but one
                // with max "4" does not.
                if (!TextUtils.isEmpty(item.getClientId()) &&
                        !item.getClientId().equals(clientId))             //客户端ID不同
                    continue;
                
                if (!TextUtils.isEmpty(item.getChannelId()) &&
                        !item.getChannelId().equals(channelId))             //渠道ID不同
                    continue;
                
                if (!TextUtils.isEmpty(item.getSdkVersionMin()) &&
                        Integer.parseInt(version) < Integer.parseInt(item.getSdkVersionMin()))       //当前SDK版本小于修复版SDK最低权限
                    continue;
                
                if (!TextUtils.isEmpty(item.getSdkVersionMax()) &&
                        Integer.parseInt(version) > Integer.parseInt(item.getSdkVersionMax()))       //当前SDK版本大于修复版SDK最高权限
                    continue;
                
                if (TextUtils.isEmpty(item.getOldClass()) ||
                    !item.getOldClass().equals(oldClazzName) ||
                    TextUtils.isEmpty(item.getNewClass()) ||
                    TextUtils.isEmpty(item.getDexFileName()) ||
                    TextUtils.isEmpty(item.getCheckCode()))          //原始类名不一致或修复信息不完整
                    continue;
                
                
                // 按构造函数加载dex的类，返回构造好的实例
                return loadDexInstance(oldClzObj, item,ctrParams);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return oldClzObj;
    }


	/**
	 * Uses the same item filter as resolveFix but builds a Fragment by class: the original comes
	 * from Fragment.instantiate with the given arguments, and the replacement from
	 * loadFragmentFromDex.
	 */
	public Fragment instantiateFragment(Class<? extends Fragment> oldClz, Activity activity, Bundle data)
	{
		// 不能修复，返回原始类
		if (configs == null)
			return Fragment.instantiate(activity, oldClz.getCanonicalName(), data);

		try
		{
			String oldClzName = oldClz.getCanonicalName();
			for (ConfigItem item : configs)
			{
				if (!TextUtils.isEmpty(item.getClientId()) &&
						!item.getClientId().equals(this.clientId))            //客户端ID不同
					continue;

				if (!TextUtils.isEmpty(item.getChannelId()) &&
						!item.getChannelId().equals(this.channelId))        //渠道ID不同
					continue;

				if (!TextUtils.isEmpty(item.getSdkVersionMin()) &&
						Integer.parseInt(version) < Integer.parseInt(item.getSdkVersionMin()))       //当前SDK版本小于修复版SDK最低权限
					continue;

				if (!TextUtils.isEmpty(item.getSdkVersionMax()) &&
						Integer.parseInt(version) > Integer.parseInt(item.getSdkVersionMax()))       //当前SDK版本大于修复版SDK最高权限
					continue;

				if (TextUtils.isEmpty(item.getOldClass()) ||
						!item.getOldClass().equals(oldClzName) || TextUtils.isEmpty(item.getNewClass()) || TextUtils.isEmpty(item.getDexFileName()) ||
						TextUtils.isEmpty(item.getCheckCode()))          //原始类名不一致或修复信息不完整
					continue;

				File dex = new File(FixerPaths.getDexDir(mContext), item.getDexFileName());
				if (!dex.exists())
					return Fragment.instantiate(activity, oldClz.getCanonicalName(), data);

				// The hex digest is upper-cased before processEncrypt, and the result is compared
				// with the item's check code ignoring case. Any mismatch falls back to the
				// original.
				String checkCode = processEncrypt(FileHasher.hash(dex).toUpperCase());
				if (!checkCode.equalsIgnoreCase(item.getCheckCode()))
					return Fragment.instantiate(activity, oldClz.getCanonicalName(), data);

				return loadFragmentFromDex(oldClz, item.getDexFileName(), item.getNewClass(), activity, data);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return Fragment.instantiate(activity, oldClz.getCanonicalName(), data);
	}

	/**
     * 从指定路径加载dex，返回实例
     * @param oldClzObj 旧类对象
     * @param item 修复项
     * @param ctrParams 影响构造方法选择的参数
     * @return 指定路径dex中的修复类对象，失败时返回旧类对象
     */
    private <T> T loadDexInstance(T oldClzObj, ConfigItem item, Object... ctrParams)
	{
		File dex = new File(FixerPaths.getDexDir(mContext), item.getDexFileName());

		if (!dex.exists())
			return oldClzObj;

		String checkCode = processEncrypt(FileHasher.hash(dex).toUpperCase());
		if (!checkCode.equalsIgnoreCase(item.getCheckCode()))
			return oldClzObj;

		// DexClassLoader needs its optimized output directory to exist, so the cache dir is
		// created first.
		File cache = new File(FixerPaths.getCacheDir(mContext));
		if (!cache.exists())
		{
			cache.mkdirs();
		}

    	// The parent is the app's class loader, so classes in the dex can refer to and extend the
    	// app's own types, such as the original class.
    	DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), FixerPaths.getCacheDir(mContext), null, mContext.getClassLoader());
        
        try
        {
        	Class newClazz = classLoader.loadClass(item.getNewClass());
        	try{
        		// The new class must be the original's runtime class or a subtype of it, which
        		// makes the unchecked cast to T hold.
        		if(!oldClzObj.getClass().isAssignableFrom(newClazz))
        			return oldClzObj;
        		
        		T newObject;
        		if(ctrParams.length != 0){
        			// Constructor lookup uses each argument's exact runtime class, except that any
        			// Context subtype is looked up as Context. So an Activity argument needs a
        			// constructor taking Context, and a boxed Integer argument needs an Integer
        			// parameter rather than int.
        			Class<?>[] paramClzs = new Class<?>[ctrParams.length];
        			for(int i = 0; i < ctrParams.length; i++){
        				if(Context.class.isAssignableFrom(ctrParams[i].getClass())){
        					paramClzs[i] = Context.class;
        				}else{
        					paramClzs[i] = ctrParams[i].getClass();
        				}
        				
        			}
        			
        			Constructor<?> constructor = newClazz.getDeclaredConstructor(paramClzs);
        			constructor.setAccessible(true);
        			newObject = (T) constructor.newInstance(ctrParams);
        		}else
        		{
        			// With no arguments, an accessible no-argument constructor is needed.
        			newObject = (T) newClazz.newInstance();
        		}

            	return newObject;             	
        	}catch (InstantiationException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        	
        }catch(ClassNotFoundException e){
        	e.printStackTrace();
        }

        
        return oldClzObj;
    }

	/**
	 * 从指定路径加载dex，返回实例
	 * @return 指定路径dex中的Fragment实例，失败时返回原始Fragment实例
	 */
	private Fragment loadFragmentFromDex(Class<? extends Fragment> oldFragmentClz, String dexFileName, String newFragClzName, Activity activity, Bundle data)
	{
		File dex = new File(FixerPaths.getDexDir(mContext), dexFileName);

		if (!dex.exists())
			return Fragment.instantiate(activity, oldFragmentClz.getCanonicalName(), data);

		File cache = new File(FixerPaths.getCacheDir(mContext));
		if (!cache.exists())
		{
			cache.mkdirs();
		}

		DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), FixerPaths.getCacheDir(mContext), null, activity.getClassLoader());

		try
		{
			Class newClazz = classLoader.loadClass(newFragClzName);
			try
			{
				// The replacement Fragment needs a public no-argument constructor, and the Bundle
				// is attached as its arguments, as Fragment.instantiate does.
				Fragment frag = (Fragment)newClazz.newInstance();
				frag.setArguments(data);
				return frag;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		return Fragment.instantiate(activity, oldFragmentClz.getCanonicalName(), data);
	}

    //*******************************************************************************************
    
    /**
     * 对dex文件的摘要做处理，结果与配置中的校验码比对
     */
    private native String processEncrypt(String source);
    
    /**
     *
     * @param configUrl 需要更新的配置
     * @param  count 当前重试计数器
     */
    private void loadWithRetry(String configUrl, int count)
	{
		// Counts config update attempts, and only STATUS_FAILED recurses. With MAX_LOAD_ATTEMPTS
		// 3, a failing server is tried at counts 0, 1 and 2 and then given up.
		if (count >= FixerPaths.MAX_LOAD_ATTEMPTS)
			return;
		// 重试次数达到3次，直接return
		short result = PatchDownloader.getInstance(mContext).updateConfig(false, configUrl);

		if (result == PatchDownloader.STATUS_UPDATED)
		{
			// On STATUS_UPDATED, the new config is read, every file in the dex and cache dirs is
			// deleted, and then the dex files for matching items are fetched. The order matters,
			// since deleting after the download would remove the new files.
			loadConfigs();
			cleanLocalDex();
			// 重新读取config后，删除本地旧文件，再下载匹配的dex
			if (configs != null)
			{
				for (ConfigItem item : configs)
				{
					// This filter checks only the client, channel and version bounds, not the old
					// class or the check code, so every item passing them is downloaded.
					if (!TextUtils.isEmpty(item.getClientId()) &&
							!item.getClientId().equals(this.clientId))              //客户端ID不同
						continue;

					if (!TextUtils.isEmpty(item.getChannelId()) &&
							!item.getChannelId().equals(this.channelId))              //渠道ID不同
						continue;

					if (!TextUtils.isEmpty(item.getSdkVersionMin()) &&
							Integer.parseInt(version) < Integer.parseInt(item.getSdkVersionMin()))       //当前SDK版本小于修复版SDK最低权限
						continue;

					if (!TextUtils.isEmpty(item.getSdkVersionMax()) &&
							Integer.parseInt(version) > Integer.parseInt(item.getSdkVersionMax()))       //当前SDK版本大于修复版SDK最高权限
						continue;

					downloadDexWithRetry(item.getDexFileName(), item.getRemoteDexPath(), 0);
				}
			}
		} else if (result == PatchDownloader.STATUS_NOT_MODIFIED)
		{
			// Not modified keeps the existing dex files and only rereads the config; any other
			// status does nothing.
			loadConfigs();
		} else if (result == PatchDownloader.STATUS_FAILED)
		{
			loadWithRetry(configUrl, count + 1);
		}

	}

	//下载远程dex文件，失败时重试
	private void downloadDexWithRetry(String dexFileName, String remoteDexPath, int count)
	{
		// A failing download gets at most MAX_RETRY_COUNT attempts: counts 0, 1 and 2 with the
		// value 3. A success stops the recursion.
		if (count >= FixerPaths.MAX_RETRY_COUNT)
			return;

		if (!PatchDownloader.getInstance(mContext).downloadFile(dexFileName, remoteDexPath))
		{
			downloadDexWithRetry(dexFileName, remoteDexPath, count + 1);
		}
	}

    /**
     * 清除本地dex和cache中的文件
     */
    private void cleanLocalDex()
    {
    	// Only plain files are deleted and subdirectories are left; the cache dir is cleared
    	// before the dex dir.
    	File dexdir = new File(FixerPaths.getDexDir(mContext));
    	File cache = new File(FixerPaths.getCacheDir(mContext));
    	
    	try{
    		
    		for (File f : cache.listFiles()){
	    		if(f.isFile()){
	    			f.delete();
	    		}
    		}
    		
    		for (File f : dexdir.listFiles()){
	    		if(f.isFile()){
	    			f.delete();
	    		}
    		}
    		
    	}catch(Exception e){
    		Log.e(TAG,"cleanLocalDex failed:" + e.getMessage());
    	}
    }
}
