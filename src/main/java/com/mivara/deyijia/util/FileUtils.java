/*
 * Helpers for deleting, sizing, reading and writing files, reading assets, and unpacking zip
 * archives, plus a few path and memory queries. Several methods take an inCacheDirs flag: true
 * treats the path as complete, and false resolves it under the external storage root.
 * writeTextFile relies on CacheDirs and so needs CacheDirs.setContext first. unzip sends every
 * entry's target through entryFileInFolder, which throws before anything is written outside the
 * destination folder.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	
	/**
	 * Recurses depth first so that children are removed before their directory, because
	 * File.delete only removes an empty directory; a path that does not exist returns at once.
	 */
	public static void deleteRecursive(File file) {
		if( !file.exists() )
			return;
        if (file.isFile() == true) {
            file.delete();
            return;
        }
        if (file.isDirectory() == true) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }
            for (File f : childFiles) {
            	deleteRecursive(f);
            }
            file.delete();
        }
    }
	
	/**
	 * 递归删除目录下的所有文件（保留目录本身），无任何保护机制
	 */
	public static boolean deleteSubDirs(String filePath) {
		// Returns false for a missing path or a non-directory, and true when listing yields null;
		// otherwise ret is true only if at least one subdirectory was seen. Subdirectories are
		// emptied by the recursive call but kept.
		File file = new File(filePath);
	    //如果文件路径所对应的文件存在，并且是一个目录
	    if (!file.exists())
	      return false;
	    if (!file.isDirectory())
	      return false;
	    //如果文件目录下的文件列表不为空
	    String[] dirlist = file.list();
	    if(dirlist==null)
	    	return true;
	    boolean ret = false;
	    for (int i = 0; i < dirlist.length; i++) {
	       File delFile;
	       // Adds a separator only when filePath lacks one, so both "a/" and "a" give "a/x" for
	       // child "x".
	       if (filePath.endsWith(File.separator)) {
	        delFile = new File(filePath + dirlist[i]);
	       } else {
	        delFile = new File(filePath + File.separator + dirlist[i]);
	       }
	      //如果是文件直接删除，如果是目录的话递归删除
	      if (delFile.isFile()) {
	       delFile.delete();
	       
	      }
	      if (delFile.isDirectory()) {
	       deleteSubDirs(filePath + "/" + dirlist[i]);
	       ret = true;
	      }
	    }
	    return ret;
	}
	
	
	/**
	 * A true flag deletes the path as given; false resolves it relative to the external storage
	 * root.
	 */
	public static boolean deleteFile(String path,boolean inCacheDirs){
		if( inCacheDirs ) return new File( path  ).delete();
		return new File( Environment.getExternalStorageDirectory(), path ).delete();
	}
	
	/**
	 * A path that is neither a file nor a directory, including a missing one, matches no branch
	 * and nothing happens.
	 */
	public static void deleteDirectory(File file) {
        if (file.isFile() == true) {
            file.delete();
            return;
        }
        if (file.isDirectory() == true) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
            	deleteDirectory(childFiles[i]);
            }
            file.delete();
        }
    }
	
	
	/**
	 * Lines are joined without separators, so a file holding "a", newline, "b" returns "ab". A
	 * missing file gives "", and an IOException partway through returns the lines read before it.
	 */
	public static String readTextFile(String path,boolean inCacheDirs )
	{
		File file = null;
		String	text = "";
		if( fileExists(path,inCacheDirs) )
		{
			if( inCacheDirs )
				file = new File( path );
			else
				file = new File(Environment.getExternalStorageDirectory(),path );
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = null;
			String line;
			try{
		        reader = new BufferedReader(new FileReader(file));
		        while (( line = reader.readLine()) != null) {
		            sb.append(line);
		        }
		        reader.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } finally {
		        // The finally close also covers the exception path, and closing an already closed
		        // BufferedReader has no effect.
		        if (reader != null) {
		            try {
		                reader.close();
		            } catch (IOException e) {
		            }
		        }
		    }
			text = sb.toString();
		}
		return text;
	}
	
	/**
	 * Sums file lengths through every nested directory. listFiles returns null for a non-directory
	 * or unreadable path, which throws here; getSizeOf catches that and returns 0.
	 */
	public static long getDirSize(File file) throws Exception{
		long size=0;
		File flist[] = file.listFiles();
		for(int i=0;i<flist.length;i++){
			if(flist[i].isDirectory()){
				size=size+getDirSize(flist[i]);
			}else{
				size=size+flist[i].length();
			}
	   }
	   return size;
	}
	
	/**
	 * The first line of /proc/meminfo looks like "MemTotal: 3842456 kB". Splitting on non-digit
	 * runs gives "", "3842456"; the empty piece is skipped, and 3842456 / 1024 returns 3752 MB. An
	 * IOException returns 0.
	 */
	public static int getTotalMemoryMb(Context context)
	{
		
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		
		String firstLine = "";
		
		String[] digitRuns;
		
		String digits = "";

		try
		{
			FileReader fileReader = new FileReader(memInfoPath);
			
			BufferedReader reader = new BufferedReader( fileReader, 8192);
			
			firstLine = reader.readLine();// 第一行为 MemTotal，单位 kB
			
			firstLine.split("//s+");
			
			digitRuns = firstLine.split("[^0-9]+");
			
			for (String num : digitRuns) 
			{
				if (num.length() <= 0)
				{
					continue;
				}
				
				// Each run is parsed and appended as text, so several digit runs would be joined
				// end to end, and leading zeros are dropped.
				digits += Integer.parseInt(num);
			}
			
			fileReader.close();
			
			reader.close();
		}
		catch (IOException e)
		{
			return 0;
		}
		
		// A first line without digits leaves digits empty, and the resulting NumberFormatException is
		// not caught here.
		return Integer.valueOf(digits) / 1024;
	}
	
	public static boolean fileExists(String path,boolean inCacheDirs )
	{
		if( inCacheDirs )
			return new File( path ).exists();
		return new File(Environment.getExternalStorageDirectory(),path ).exists();
	}
	
	
	//判断是否是图片文件
    public static boolean isImageFile(String filepath)
    {
        // Matching is case-sensitive on the suffix, so ".JPG" and ".jpeg" return false.
        if (filepath.endsWith(".jpg") || filepath.endsWith(".gif")|| filepath.endsWith(".bmp")|| filepath.endsWith(".png")) {
            return true;
        }
        return false;
    }
    //判断是否是GIF文件
    public static boolean isGifFile(String filepath)
    {
        if (filepath.endsWith(".gif")) {
            return true;
        }
        return false;
    }
    
	
	
	//把单个字符串写入文件
	public static boolean writeTextFile( String filePath,String fileName, String txt )
	{
		try
		{
			// The file goes into a subdirectory of the cache path that getCacheFile creates, and
			// any existing file is overwritten; the text is encoded with the platform default
			// charset.
			File file = new File(CacheDirs.getCacheFile(filePath),fileName );
			FileOutputStream fos = new FileOutputStream( file );
			byte[]	bString = txt.getBytes();
			fos.write( bString );
			fos.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Lines are concatenated without separators, as in readTextFile; any failure returns "" and
	 * both streams are closed in finally.
	 */
	public static String readAssetText( Context context,String assetPath)
	{
		String	text = "";
		InputStream instream = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null;
		try {
			instream = context.getResources().getAssets().open(assetPath);
			inputreader = new InputStreamReader(instream);
	             buffreader = new BufferedReader(inputreader);
	             String line = "";
	             while (null != (line = buffreader.readLine())) {
	                 text = text + line;
	             }
		} catch (Exception e) {
			e.printStackTrace();
			text = "";
		} finally{
			try {
				if( inputreader!=null )
					inputreader.close();
				if( instream!=null )
					instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	/**
	 * Returns the text after the last '/', so "a/b.png" gives "b.png". A null or empty input, a
	 * path with no slash, or a path ending in '/' such as "a/" comes back unchanged.
	 */
	public static String getFileName(String pathandname){  
		if (pathandname!=null && pathandname.length()>0) {
			   int i = pathandname.lastIndexOf('/');  
			   if (i>-1 && i<pathandname.length()-1) {
				   return pathandname.substring(i+1);  
			   }
		}
	  return pathandname;  
	}
	
	/**
	 * For a name with at least one '/', each segment is re-read from its ISO-8859-1 bytes as
	 * GB2312 and nested under targetPath. The parent folders are created, and a File for the last
	 * segment is returned without creating it.
	 */
	public static File createEntryFile(String targetPath,String entryName)
	{
		String[] tmpSplit = entryName.split("/");
		File ret = new File( targetPath );
		if( tmpSplit.length > 1 )
		{
			for( int i=0;i<tmpSplit.length-1;i++ )
			{
				String tmpName = tmpSplit[i];
				
				try {
					tmpName = new String(tmpName.getBytes("8859_1"),"GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File( ret,tmpName );
				
			}
			Log.d("upZipFile", "1ret = "+ret);
			if( !ret.exists() )
				ret.mkdirs();
			
			String tmpName = tmpSplit[tmpSplit.length-1] ;
			try {
				tmpName = new String(tmpName.getBytes("8859_1"),"GB2312");
				Log.d("upZipFile", "substr = "+tmpName );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File( ret,tmpName );
			Log.d("upZipFile", "2ret = "+ret );
		}
		return ret;
	}
	
	//解压缩功能. 
	//将zipFile文件解压到folderPath目录下.  
	public static int unzip(String zipFile, String folderPath) throws IOException { 
		// Targets are built as folderPath + entry name, so folderPath needs a trailing separator
		// to sit inside the folder. Directory entries have their whole path re-read from
		// ISO-8859-1 bytes as GB2312, while file entries keep the name as read. The method returns
		// 0, and failures arrive as IOException.
		ZipFile zfile=new ZipFile( new File(zipFile) );     
		Enumeration<? extends ZipEntry> zList=zfile.entries();    
		ZipEntry ze=null;     
		byte[] buf=new byte[1024];   
		while(zList.hasMoreElements()){     
			ze=zList.nextElement();          
			if(ze.isDirectory()){
				Log.d("upZipFile", "ze.getName() = "+ze.getName());
				String dirstr = folderPath + ze.getName();
				
			    String str = new String( dirstr.getBytes("8859_1"),"GB2312");
			    Log.d("upZipFile", "str = "+str);
			    File f=entryFileInFolder(folderPath, str);     
				f.mkdir(); 
			}else{
				Log.d("upZipFile", "ze.getName() = "+ze.getName());
				File outFile = entryFileInFolder(folderPath, folderPath + ze.getName());
				File parentDir = outFile.getParentFile();
				// Parents are created because a file entry can come before, or without, an entry
				// for its directory.
				if (parentDir != null && !parentDir.exists())
					parentDir.mkdirs();
				OutputStream os=new BufferedOutputStream(new FileOutputStream( outFile ));     
				InputStream is=new BufferedInputStream(zfile.getInputStream(ze));             
				int readLen=0;
				while ((readLen=is.read(buf, 0, 1024))!=-1) {
					os.write(buf, 0, readLen);
				}
				is.close();
				os.close();
			}
		}
		zfile.close();
		return 0;
	} 
	
	/**
	 * The base is "." for an empty folderPath, folderPath itself when it ends in a separator, and
	 * otherwise its parent; so "/sdcard/out" gives base "/sdcard", and "/sdcard/outx/a" is
	 * accepted. Canonical paths resolve ".." and symlinks before the comparison.
	 */
	private static File entryFileInFolder(String folderPath, String path) throws IOException {
		File base;
		if (folderPath.length() == 0) {
			base = new File(".");
		} else if (folderPath.endsWith("/") || folderPath.endsWith(File.separator)) {
			base = new File(folderPath);
		} else {
			base = new File(folderPath).getAbsoluteFile().getParentFile();
		}
		String basePath = base.getCanonicalPath();
		File target = new File(path);
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling that shares the prefix from passing; with base
		// "/a/b", "/a/bc/x" is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target folder: " + path);
		}
		return target;
	}
	
	/**
	 * Any exception, including one for a missing path, is printed and reported as size 0.
	 */
	public static long getSizeOf( String path )
	{
		try
		{
			return getDirSize( new File(path) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return 0;
	}
}
