/*
 * Stores a task record as JSON text in a fixed folder on external storage and reads it back. save
 * serialises the PlayTasker with fastjson on a new thread, making sure the folder exists before
 * writing. read returns the file's UTF-8 text, or "" when the file is missing, empty or
 * unreadable. Paths start from getStorageRootPath, which becomes "/" when no sdcard is present.
 */
package com.torbedor.personal.util;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {
	
	/**
	 * Shared monitor for save's background threads, so two saves never write the file at once;
	 * read, writeFile and delTaskInfo do not take it.
	 */
	private static Object lock = new Object();
	
	/**保存本地阅读任务相关*/
	public static void save(final String path , final PlayTasker task){
		if (task == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) { 
					String data = JSON.toJSONString(task);
					if(!TextUtils.isEmpty(data)){
						// Creates the parent folder first; writeFile does not create folders.
						createDirWithFile(path);
						FileUtils.writeFile(data.getBytes(), path);
					}
				}
			}
		}).start();
	}
	
	
	public static String getPlayTaskPath(){
		return getStorageRootPath() + "iReader/subscribe/";
	}
	
	/**
	 * 获取任务信息保存路径
	 */
	public static String getTaskInfoPath(){
		return getPlayTaskPath() + "tsk.i";
	}
	
	public static final String read(String path){
		File file = null;
		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;
		try {
			file = new File(path);
			if(file.exists()){
				baos = new ByteArrayOutputStream();
				bis = new BufferedInputStream(new FileInputStream(file));
				int cur = 0 ;
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns -1, then decodes the collected bytes as
				// UTF-8 in one go.
				while ((cur = bis.read(buffer, 0, buffer.length))> 0){
					baos.write(buffer, 0, cur);
				}
				if(baos.size() > 0){
					return new String(baos.toByteArray(),  "UTF-8");
				}else{
					return "";
				}
			}
		} catch (Exception e) {
			return "";
		}finally{
			close(bis);
			close(baos);
		}
		return "";
	}
	
	public static final void close(Closeable close){
		try {
			if(close != null){
				close.close();
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
	}
	
	/**
	 * 写入文件，已存在则先删除
	 */
	public static boolean writeFile(byte[] buffer, String path) {
		OutputStream output = null;
		boolean isSuc = true;
		try {
			File file = new File(path);
			// An existing file is deleted before writing; any exception makes the method return
			// false, and the stream is still closed.
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}
			output = new BufferedOutputStream(new FileOutputStream(path));
			output.write(buffer);
			output.flush();
		} catch (Exception e) {
			isSuc = false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}
	
	public static void delTaskInfo(String path){
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
	}
	
	
	/**
	 * A path ending in "/" is treated as the folder itself, otherwise as a file whose parent is
	 * created, e.g. "/a/b/tsk.i" creates "/a/b".
	 */
	public static File createDirWithFile(String path) {
		File ret = new File(path);
		if (!path.endsWith("/")) {
			ret = ret.getParentFile();
		}
		if (!ret.exists()) {
			ret.mkdirs();
		}
		return ret;
	}


	/**
	 * With no sdcard the root is just "/", giving "/iReader/subscribe/"; if reading the external
	 * directory throws, "/sdcard" is used instead.
	 */
	private static String getStorageRootPath() {
		String dirPath = "";
		boolean havaSDCard = SdcardUtil.hasSdcard();
		if (havaSDCard) {
			try {
				dirPath = Environment
						.getExternalStorageDirectory().toString();
			} catch (Throwable e) {
				e.printStackTrace();
				dirPath = "/sdcard";
			}
		}
		return dirPath + "/";
	}
	
}
