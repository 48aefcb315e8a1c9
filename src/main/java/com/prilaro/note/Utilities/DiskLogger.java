/*
 * Appends timestamped lines to a text file at the root of external storage, and lets callers read
 * back or empty that file. The singleton's constructor creates the file if it is missing. Each log
 * call opens the file in append mode, writes one line and closes it. IOExceptions are printed and
 * swallowed, so none reach callers, and a failed read returns an empty string.
 */
package com.prilaro.note.Utilities;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiskLogger {

	private static DiskLogger mInstance = null;

	private String logFileName = "no4e_shake_log.txt";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Each entry is the timestamp, two spaces, the message and a newline.
	 */
	public void log(String message){
		try {
			FileWriter fileWritter = new FileWriter(getLogFilePath(), true);
			BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write(formatLogMessage(message));
			// Closing flushes the buffered text. Without it the line would never reach the file.
			bufferWritter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getLogContent() {
		File logFile = new File(getLogFilePath());
		if(!logFile.exists()){
			return "";
		}
		else{
			try {
				// This one-argument overload decodes the file with the platform default charset.
				return org.apache.commons.io.FileUtils.readFileToString(logFile);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * Deleting and then recreating leaves an empty file at the same path, so later log calls and
	 * reads still find it.
	 */
	public void clearLog(){
		File logFile = new File(getLogFilePath());
		if(logFile.exists()){
			logFile.delete();
		}
		try {
			logFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private DiskLogger(){
		File logFile = new File(getLogFilePath());
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getLogFilePath(){
		return Environment.getExternalStorageDirectory().toString()+"/"+logFileName;
	}

	private String formatLogMessage(String message){
		Date dateNow = new Date();
		StringBuilder timeString = new StringBuilder(dateFormat.format(dateNow));
		String formattedString = String.format("%s  %s\n", timeString.toString(), message);
		return formattedString;
	}

	public static DiskLogger getInstance() {
		if (mInstance == null) {
			// Locks on the AppSettings class object, the same monitor that AppSettings.getInstance
			// uses.
			synchronized (AppSettings.class) {
				if (mInstance == null) {
					mInstance = new DiskLogger();
				}
			}
		}
		return mInstance;
	}
}
