/*
 * Resolves a cache directory path, preferring the external app cache when storage is mounted, and
 * creates subdirectories under it. setContext must be called first, because the path comes from
 * the stored Context. The result ends with "/" and is kept in a static field, and the mounted
 * branch returns that stored value once it is set.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirs
{

	private static Context context;
	private static String cacheDir;
	
	public static File getCacheFile(String subDir)
	{
		// subDir is appended directly to the slash-terminated base, so "img/" resolves to the base
		// path plus "img/".
		File file = new File( getCacheDirPath()+subDir );
		if( !file.exists() )
			file.mkdirs();
		return file;
	}
	
	public static String getCacheDirPath()
	{
		boolean sdCardMounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
	      if(sdCardMounted) {                                                          
	    	  if( cacheDir!=null )
	    		  return cacheDir;
	    	  File file = context.getExternalCacheDir();
	    	  if( !file.exists() )
	    		  file.mkdirs();
	    	  return cacheDir = file.getPath()+"/";                 
	      }else{
	    	  return cacheDir = context.getCacheDir()+"/";
	      }
	}
	
	public static void setContext(Context context) {
		CacheDirs.context = context;
	}
	
	public boolean fileExists( String path )
	{
		try
		{
			File file = new File(path);
			if( !file.exists() )
				return false;
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}
}
