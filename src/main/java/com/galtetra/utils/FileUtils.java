/*
 * Reads and writes text files inside a folder named after the "userLogin" preference under the
 * app's files directory, so each login's files stay apart. Every name-based method resolves its
 * file through checkFile, which creates that folder when it is absent. getFilesByPrefix lists the
 * folder without creating it and then reads each matching file through readFile.
 */
package com.galtetra.utils;

import android.content.Context;

import com.galtetra.CoreApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {
	private static final String UTF8 = "utf-8";

	/**
	 * Overwrites the file with data as UTF-8; write errors are swallowed, and closing the writer
	 * in finally flushes its buffer.
	 */
	public static void saveToFile(Context context, String fileName, String data) {
		File file = checkFile(context, fileName);
		
		Writer writer = null;
		try {
			   writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
			   writer.write(data);					
		} catch (IOException e) {
			
		} finally {
		  close(writer);
		}
	}
	
	/**
	 * Returns "" for a missing file; lines are joined without their line breaks, and a read error
	 * returns whatever was read before it.
	 */
	public static String readFile(Context context, String fileName) {
		File file = checkFile(context, fileName);
		if(!file.exists()) {
			return "";
		}
		
		BufferedReader fileReader = null;
		StringBuilder data = new StringBuilder();
		try {
			fileReader = new BufferedReader(new FileReader(file));
			
			String line = fileReader.readLine();
			while(line != null) {
				data.append(line);
				line = fileReader.readLine();
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			close(fileReader);
		}
		
		return data.toString();
	}
	
	public static void deleteFile(File file){
		if(file.exists()){
			file.delete();
		}
	}
	
	public static void deleteFile(Context context, String fileName){
		File file = checkFile(context, fileName);
		if(file.exists()){
			file.delete();
		}
	}
	
	public static boolean isFileExists(Context context, String fileName){
		File file = checkFile(context, fileName);
		return file.exists();
	}
	
	/**
	 * Deletes the target first so that an existing file there does not block the rename, then
	 * returns renameTo's result.
	 */
	public static boolean rename(Context context, String from, String to){
		deleteFile(context, to);
		
		File oldFile = checkFile(context, from);
		File newFile = checkFile(context, to);
		
		return oldFile.renameTo(newFile);
	}
	
	/**
	 * Maps each file name in the user folder that starts with prefix to that file's contents.
	 */
	public static Map<String, String> getFilesByPrefix(Context context, String prefix){
		String login = CoreApplication.getPreferences().getString("userLogin");
		File userFolder = new File(context.getFilesDir(), login);
		
		Map<String, String> fileMap = new HashMap<String, String>();
		
		File[] files = userFolder.listFiles();
		// the user folder may not exist yet
		if(files == null){
			return fileMap;
		}
		
		for(File f : files){
			if(f.getName().startsWith(prefix)){
				String data = readFile(context, f.getName());
				
				fileMap.put(f.getName(), data);
			}
		}
		
		return fileMap;
	}
	
	/**
	 * Resolves fileName in the user folder and creates the folder itself, but no parent folders,
	 * if it is absent; the file itself is not created.
	 */
	private static File checkFile(Context context, String fileName){
		String login = CoreApplication.getPreferences().getString("userLogin");
		File userFolder = new File(context.getFilesDir(), login);
		if(!userFolder.exists()){
			userFolder.mkdir();
		}

		return new File(userFolder, fileName);
	}

	/**
	 * Closes quietly and accepts null, as the stream may never have been opened.
	 */
	private static void close(Closeable closable) {
		if(closable != null) {
			try {
				closable.close();
			} catch(IOException e) {
				
			}
		}
	}
}
