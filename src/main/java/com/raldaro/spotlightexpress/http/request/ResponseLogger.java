/*
 * Appends each HTTP response, behind a timestamped header line, to a single log file whose body
 * size is held near a 5 MB cap by shifting the oldest bytes out from the front. It also deletes
 * zipped log files from the same directory.
 */
package com.raldaro.spotlightexpress.http.request;

import com.raldaro.spotlightexpress.util.DateUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ResponseLogger {
	/**
	 * File names are appended directly to this path, so it has to end with a separator.
	 */
	public static String logDirectory = "/data/user/0/com.raldaro.spotlightexpress/files/spotlight/";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	private static long maxLogSize = 1024*1024*5L;

	public static void logResponse(String briefInfo, byte[] body) {
		// Only the body of these requests is replaced; the header line with briefInfo is still
		// written.
		if (briefInfo.contains("uiconfiguration/metricsmetadata") || briefInfo.contains("openid-connect/token") || briefInfo.contains("/usrmng/current_user")) {
			body = "\n\r".getBytes();// the body of these requests is not recorded
		}
		
		File logDir = new File(logDirectory);
		if (!logDir.exists()){
			// mkdir creates only the last directory level, and its result is ignored; if the
			// directory is still missing, opening the file throws an IOException that appendLog
			// catches and prints.
			logDir.mkdir();
		}

		appendLog(briefInfo, body);
	}

	private static void appendLog(String briefInfo, byte[] body) {

		final String filePath = logDirectory + "http-response-log.txt";
		try (RandomAccessFile logFile = new RandomAccessFile(filePath, "rw")) {
			long ps = logFile.length();
			// A body larger than the cap writes nothing, not even the header line, though the file
			// is still created if it was absent.
			if (body.length > maxLogSize) {
				return;
			}
			
			// Only the body length is compared with the cap; the header line written below adds to
			// the file size.
			if (body.length + ps > maxLogSize) {
				// drop the oldest bytes by shifting the rest of the file to the front
				long offset = 0;
				final long increment = 1024;
				// Example: with ps = 5,242,000 and a 2,000-byte body, overflow is 1,120 and ps
				// becomes 5,240,880, the number of bytes kept, which are moved from position 1,120
				// to position 0.
				long overflow = ps + body.length - maxLogSize;
				ps -= overflow;
				// Copies whole 1 KB blocks from overflow + offset down to offset; because the
				// comparison is strict, a final block ending exactly at ps is left for the
				// remainder copy, e.g. ps = 2048 copies one block here and 1,024 bytes below.
				while ((offset + increment) < ps) {
					logFile.seek(overflow + offset);
					byte[] bytes = new byte[(int) increment];
					logFile.read(bytes);
					logFile.seek(offset);
					logFile.write(bytes);
					offset += increment;
				}

				// copy the remaining partial block
				if (ps > offset) {
					logFile.seek(overflow + offset);
					byte[] bytes = new byte[(int) (ps - offset)];
					logFile.read(bytes);
					logFile.seek(offset);
					logFile.write(bytes);
				}

				// Truncating to the kept length removes the stale tail that the shift left behind.
				logFile.setLength(ps);
			}
			
			// Positions writing at the end of the file, or at the new end after trimming.
			logFile.seek(ps);
			// The header uses the platform default charset, like the skipped-body marker.
			logFile.write(("\n\rtime:" + DateUtil.formatUtc(System.currentTimeMillis()) + " Brief info= " + briefInfo + "\n\r").getBytes());
			logFile.write(body);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every file directly in the log directory whose name contains "appLog.zip"; a failed
	 * delete is ignored.
	 */
	public static void deleteZipLogs() {
		File logDir = new File(logDirectory);
		if (logDir.exists()) {
			File [] files = logDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().contains("appLog.zip")) {
						return true;
					}
					return false;
				}
			});
			
			// listFiles returns null when the directory cannot be read, so that case is skipped.
			if (files != null && files.length > 0) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

}
