package com.raldaro.spotlightexpress.activity.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.raldaro.spotlightexpress.http.request.ResponseLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogMailer {
	
	private Context context;

	public LogMailer(Context context) {
		this.context = context;
	}
	
	/**
	 * The entry name is the part after the last '/', so "/a/b/log.txt" becomes "log.txt"; with no
	 * '/', lastIndexOf gives -1 and the whole name is used. Data is copied in 2048-byte chunks.
	 * Any exception is printed and swallowed, so the zip may be missing or partial and sendLog
	 * still carries on.
	 */
	public void zipFile(String inputFileName, String zipFileName) {
	    // The streams are closed on every path, an I/O error included.
	    try (FileOutputStream fos = new FileOutputStream(zipFileName);
	         ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
	         BufferedInputStream origin = new BufferedInputStream(new FileInputStream(inputFileName), 2048)) {
	        byte[] data = new byte[2048];
	        int index = inputFileName.lastIndexOf("/");
	        String filename = inputFileName.substring(index + 1);
	        ZipEntry ze = new ZipEntry(filename);
	        zos.putNextEntry(ze);
	        int count;

	        while ((count = origin.read(data, 0, 2048)) != -1) {
	            zos.write(data, 0, count);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void sendLog() {
		ResponseLogger.deleteZipLogs();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Spotlight Mobile Log");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Sent from my android phone");
		
		String responseLog = ResponseLogger.logDirectory + "http-response-log.txt";
		String appLog = ResponseLogger.logDirectory + "appLog.zip";
		zipFile(responseLog, appLog);
		
		// The receiving mail app can open the file only through the read permission granted on
		// this content URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    File file = new File(context.getFilesDir(), "spotlight");
		    File newFile = new File(file, "appLog.zip");
		    Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), newFile);
		    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + ResponseLogger.logDirectory + "appLog.zip"));
		}
		
		try {
		    // If no app can handle the chooser, a toast is shown instead of a crash.
		    context.startActivity(Intent.createChooser(sendIntent, "Send log by mail"));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
