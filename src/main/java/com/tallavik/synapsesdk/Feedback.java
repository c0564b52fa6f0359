package com.tallavik.synapsesdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects feedback fields and posts them as one multipart form; call Submit off the main thread,
 * since it blocks on the network.
 */
public class Feedback {
	/** Optional list of files to send with the feedback */
	public List<File> SupplementalFiles;
	
	/** The feedback title. This is a mandatory field */
	public String Title = STR_EMPTY_FIELD;
	
	/** The feedback description. This is a mandatory field */
	public String Description = STR_EMPTY_FIELD;
	
	/** 
	 * Optional data that the developer may send along with the feedback.
	 * Empty values are sent as "--notdefined"
	 * */
	public String SupplementalData = STR_EMPTY_FIELD;
	
	/** The category that describes feedback content */
	public Category FeedbackCategory = Category.GENERAL;
	
	/** If true, the log files will be uploaded as part of the feedback */
	public boolean IncludeLogs = true;
	
	private static final String TAG = "Feedback";
	private static final String STR_EMPTY_FIELD = "--notdefined";
	private static final int BUFFSIZE = 4096;	// Used in zip creation
	
	/** Synchronously submit feedback report to the server */
	public long Submit() {
		// Stays 0 when the request, the upload or the number parse fails, so callers can treat 0
		// as "no reference".
		long reference = 0;
		try {
			Request request = new Request.Builder()
					.url("https://feedback.vendor.example/report/submit")
					.post(GetEntity())
					.build();
	
			String strResponse = HttpUtility.getInstance().getStringResponse(request);
			Logger.i(TAG, "Feedback response: " + strResponse);
			
			try {
				// A failed request still returns a COP XML error string rather than throwing,
				// which lands here as a parse failure.
				reference = Long.valueOf(strResponse);
			} catch (Exception e) {
				Logger.e(TAG, "Parse failed", e);
				Logger.e(TAG, "Failed to parse \"" + strResponse + "\" as a long");
			}
		} catch (Exception e) {
			Logger.e(TAG, "ExecuteRequest failed", e);
		}
		return reference;
	}
	
	/** Generate the multipart entity from the supplied feedback fields */
	@TargetApi (Build.VERSION_CODES.JELLY_BEAN)
	private RequestBody GetEntity() {
		// Ensure that the necessary fields are set:
		if (TextUtils.isEmpty(Title)) {
			// Empty mandatory fields are replaced in place, so the object keeps the placeholder
			// after submitting.
			Title = STR_EMPTY_FIELD;
		}
		
		if (TextUtils.isEmpty(Description)) {
			Description = STR_EMPTY_FIELD;
		}
		
		if (TextUtils.isEmpty(SupplementalData)) {
			SupplementalData = STR_EMPTY_FIELD;
		}
		
		// Retrieve app version:
		String versionName = STR_EMPTY_FIELD;
		try {
			Context ctx = SynapseSDK.AppContext;
			// If AppContext is null this throws a NullPointerException, which is not caught here
			// but by the outer catch in Submit.
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "Unable to retrieve version information", e);
		}
		
		// Retrieve server IP
		String serverIp = Authentication.getIntance().GetCurrentUser().GetServerIp();
		// The user's server IP is only set when the user was built from a login response;
		// otherwise it is null.
		if (serverIp == null) {
			serverIp = "0.0.0.0";
		}
		
		// Retrieve service code
		int serviceCode = SynapseSDK.GetInstance().GetServiceCode();
		
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// Sent as the numeric code from Category.GetValue, not the enum name.
		builder.addFormDataPart("category", String.valueOf(Category.GetValue(FeedbackCategory)));
		
		// Product codes, i.e. the service code, are sent as 4 digits
		builder.addFormDataPart("product", String.format("%04d", serviceCode));
		builder.addFormDataPart("version", versionName);
		builder.addFormDataPart("title", Title);
		builder.addFormDataPart("description", Description);
		builder.addFormDataPart("extra_data", SupplementalData);
		builder.addFormDataPart("razer_id", Authentication.getIntance().GetCurrentUser().GetId());
		builder.addFormDataPart("server_ip", serverIp);
		builder.addFormDataPart("language", Language.English.GetCopValue());
		builder.addFormDataPart("os", SystemInfo.GetOsName());
		builder.addFormDataPart("os_version", SystemInfo.GetOsVersion());
		builder.addFormDataPart("os_language", SystemInfo.GetLocale());
		builder.addFormDataPart("cpu_type", SystemInfo.GetArchitecture());
		builder.addFormDataPart("cpu_speed", STR_EMPTY_FIELD);
		builder.addFormDataPart("gpu_type", STR_EMPTY_FIELD);
		builder.addFormDataPart("gpu_speed", STR_EMPTY_FIELD);
		builder.addFormDataPart("memory_type", STR_EMPTY_FIELD);
		builder.addFormDataPart("memory_speed", STR_EMPTY_FIELD);
		builder.addFormDataPart("system", "1" ); 					// Always 1
		builder.addFormDataPart("device", "0" );					// Always 0
		
		// ActivityManager.MemoryInfo.totalMem exists only from Jelly Bean on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager actManager = (ActivityManager) SynapseSDK.AppContext.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		    actManager.getMemoryInfo(memInfo); 
			builder.addFormDataPart("memory_size", String.valueOf(memInfo.totalMem)); // memory size (bytes)
		} else {
			builder.addFormDataPart("memory_size", STR_EMPTY_FIELD); // memory size (bytes)
		}
		
		// Files go before logs; either part is simply left out when it has nothing to add or
		// fails.
		AddFiles(builder);
		AddLogs(builder);
		return builder.build();
	}
	
	/** Retrieves the log files, and adds them to the supplied entity */
	private void AddLogs(MultipartBuilder builder) {
		if (IncludeLogs) {
			FileOutputStream out = null;
			
			try {
				String logString = GetLogs();
				
				if (logString != null) {
					// Write the log data to the zip file
					File outputFile = File.createTempFile("logs", ".zip", SynapseSDK.AppContext.getCacheDir());
					// The stream is closed only through zip.close() or, on failure, in the catch;
					// the temporary file is never deleted here.
					out = new FileOutputStream(outputFile);
					ZipOutputStream zip = new ZipOutputStream(out);
					zip.putNextEntry(new ZipEntry("Android_razer.log"));
					// Encoded with the platform default charset.
					zip.write(logString.getBytes());
					zip.closeEntry();
					zip.close();
					
					// add zip to builder
					
					builder.addFormDataPart("zip_log", outputFile.getName(),
							RequestBody.create(null, outputFile));
				}
			} catch (IOException e) {
				Logger.e(TAG, "Failed to add logs to feedback report", e);
				
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e1) {
					Logger.e(TAG, "Parse failed", e1);;
				}
			}
		}
	}
	
	/** Retrieves the comprehensive logs */
	private String GetLogs() {
		try {
			// Obtain process IDs for processes that have started at a point after
			// the log history is cleared
			List<String> processIds = GetProcessIds();
			
			// "-d" dumps the current buffer and exits, so the read loop ends.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
	
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// A plain substring match, so a pid such as "12" also matches lines holding "123"
				// or a timestamp with those digits. A line matching several pids is appended once
				// per match.
				for (String processId : processIds) {
					if (line.contains(processId)) {
						builder.append(line).append('\n');
					}
				}
			}
			// Returns an empty string, not null, when nothing matches, so an empty log zip is
			// still attached.
			return builder.toString();
		} catch (Exception e) {
			Logger.e(TAG, "Error reading logs", e);
		}
		return null;
	}
	
	/** 
	 * Retrieve a list of process IDs representing the processes that were executed after
	 * the log file was cleared.
	 * Also includes the process ID for the app, in case the app isn't created at the same
	 * time as the log file is cleared
	 */
	private List<String> GetProcessIds() {
		List<String> pids = new ArrayList<String>();
		
		try {
			Process pidProcess = Runtime.getRuntime().exec("logcat -d -v process");
			
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(pidProcess.getInputStream()));
					
			Pattern pattern = Pattern.compile("[0-9]+");
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Only session start markers are scanned; the first number on such a line is taken
				// as its process ID.
				if (line.contains("*** Session Start ***")) {
					Matcher matcher = pattern.matcher(line);
					// Take the first number on the line as the process ID
					if (matcher.find()) {
						pids.add(matcher.toMatchResult().group());
					}
				}
			}
			
			// Add the current process, in case the app process wasn't started at the same
			// time as the log cleared (which logcat doesn't note)
			pids.add(String.valueOf(android.os.Process.myPid()));
		} catch (Exception e) {
			Logger.e(TAG, "Error reading logs", e);
		}
		
		return pids;
	}
	
	/** Zips the supplemental files and adds them to the multipart request */
	private void AddFiles(MultipartBuilder builder) {
		FileOutputStream out = null;
		
		// Null or empty lists add no part at all.
		if (SupplementalFiles == null || SupplementalFiles.size() == 0) {
			return;
		}
		
		try {
			// Write the supplemental files to the zip file
			File outputFile = File.createTempFile("Supp", ".zip", SynapseSDK.AppContext.getCacheDir());
			out = new FileOutputStream(outputFile);
			ZipOutputStream zip = new ZipOutputStream(out);
			
			//create a buffer for reading the files
			byte[] buf = new byte[BUFFSIZE];
			
			for (File file: SupplementalFiles) {
				// A missing file throws out of the loop here, before the try, so the whole zip
				// part is dropped.
				FileInputStream in = new FileInputStream(file);
				BufferedInputStream originBuff = new BufferedInputStream(in, BUFFSIZE);
				try {
					// Two files with the same name throw a duplicate entry error; that file is
					// logged and skipped.
					zip.putNextEntry(new ZipEntry(file.getName()));
					
					int length;
					while((length = originBuff.read(buf, 0, BUFFSIZE)) != -1) {
						zip.write(buf, 0, length);
					}
					zip.closeEntry();
				} catch (Exception e) {
					Logger.e(TAG, "Failed to add " + file.getName() + " to supplemental files.", e);
				} finally {
					originBuff.close();
				}
			}
			
			zip.close();
			// The supplemental zip is sent under the form field "dxdiag".
			builder.addFormDataPart("dxdiag", outputFile.getName(),
					RequestBody.create(null, outputFile));
		} catch (IOException e) {
			Logger.e(TAG, "Failed to add logs to feedback report", e);
			
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e1) {
				Logger.e(TAG, "Parse failed", e1);;
			}
		}
	}

	/** A field to identify the category of feedback reports */
	public enum Category {
		GENERAL,
		FEATURE_REQUEST,
		BUG_REPORT;
		
		/**
		 * Maps to the server's category codes: GENERAL 1, FEATURE_REQUEST 2, BUG_REPORT 3.
		 */
		static int GetValue(Category category) {
			int value;
		    switch (category) {
		    case FEATURE_REQUEST:
		        value = 2;
		        break;
		    case BUG_REPORT:
		        value = 3;
		        break;
		    default:
		    	value = 1; // GENERAL
		    }
		    return value;
		}
	}
}
