/*
 * Static file helpers: md makes sure a directory exists, rm deletes through File.delete, and cp
 * copies one file to another in 1024-byte chunks, logging open and close failures through
 * LogPrint.
 */
package jp.brisarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	public static boolean md(String strDir){
		boolean ret = false;
		File dir = new File(strDir);
		
		// A plain file at the path would block mkdirs, so it is deleted first; if that fails, md
		// returns false.
		if(dir.isFile()){
			ret = rm(dir);
			if(!ret){
				return ret;
			}
		}
		
		// True when the directory already exists or mkdirs creates it along with missing parents.
		if(!dir.isDirectory()){
			ret = dir.mkdirs();
		}else{
			ret = true;
		}
		return ret;
	}
	public static void mkdir(String strDir){
		try{
			md(strDir);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		
	}
	public static boolean rm(String strFileName){
		boolean ret = false;
		File file = new File(strFileName);
		
		// A path that does not exist returns false without trying to delete.
		if(file.isFile()||file.isDirectory()){
			ret = rm(file);
		}
		
		return ret;
	}
	public static boolean rm(File FileObject){
		return FileObject.delete();
	}
	public static boolean cp(String strFileA , String strFileB){
		boolean ret = false;
		byte [] buff = new byte[1024];
		boolean cont = true;
		
		FileOutputStream outfile = null;
		FileInputStream infile = null;
		
		try{
			infile = new FileInputStream(strFileA);
		}catch(FileNotFoundException e){
			LogPrint.setLogPrint("入力ファイルがありません" , "E");
			return false;
		}
		try{
			outfile = new FileOutputStream(strFileB);
		}catch(FileNotFoundException e){
			LogPrint.setLogPrint("出力ファイルがありません" , "E");
			// The already-open input is closed before returning when the output cannot be opened.
			try{
				infile.close();
			}catch(IOException ex){
			}
			return false;
		}
		
		// read() returns -1 at end of file; an exception is a read or write error
		while(cont){
			try {
				int n = infile.read(buff);
				if(n < 0) break;
				outfile.write(buff, 0, n);
			} catch (Exception e) {
				cont = false;
			}
		}
		
		try{
			infile.close();
			outfile.close();
			// True only if the loop ended at end of file without an error and both streams closed.
			ret = cont;
		}catch(IOException e){
			LogPrint.setLogPrint("ファイルのエラーです" , "E");
		}
		return ret;
	}
}
