/*
 * A background job that finds a crash dump (".dmp") in the app's files directory and uploads it.
 * The upload is a multipart POST that also carries device info, the Lua stack, memory figures and
 * up to five interface logs; afterwards the job closes the crash screen. doInBackground picks the
 * first matching file in listing order. uploadFile gathers interface1.log to interface5.log, and
 * reportErrorWithFile sends everything and sets uploaded only on HTTP 200. onPostExecute then
 * dismisses the progress dialog, finishes the activity and deletes the dump only when it was
 * uploaded. reportError is a form-encoded variant that sends no file.
 */
package com.brarorio.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brarorio.ast.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class LogTask  extends AsyncTask<Void, Void, Void> {
	/**
	 * The dump chosen by doInBackground; onPostExecute reads it on the UI thread to decide whether
	 * to delete it.
	 */
	private File selectFile = null;
	/**
	 * Becomes true only when reportErrorWithFile gets a 200 response; it decides whether the dump
	 * is deleted.
	 */
	private boolean uploaded = false;
    Activity activity;
    ProgressDialog progress;
    Context context;
    Process process;
    String logText;
    private String m_luaStack;

    LogTask(Activity activity, Context context, ProgressDialog progress, String luaStack) {
    	this.activity = activity;
    	this.progress = progress;
    	this.context = context;
		this.m_luaStack = luaStack;
        Log.e("crash" , "xxxxxxx ->" + m_luaStack);
	}

	@Override
    protected Void doInBackground(Void... params) {
    	Log.e("crash" , "dump file Folder.");
    	String dirPath = activity.getApplication().getFilesDir().getAbsolutePath(); 
    	Log.e("crash" , "dump file Folder.1");
    	File dirFile = new File(dirPath);
    	Log.e("crash" , "dump file Folder.2");
    	Log.e("crash" , "dump file Folder ->" + dirFile.getName());
    	File[] currentFiles = dirFile.listFiles();
		// listFiles returns null when the directory cannot be listed; then nothing is uploaded.
		if (currentFiles != null) {
			for (File file : currentFiles) {
				String filename = file.getName();
				Log.e("crash" , "all file name ->" + filename);
				int length = filename.length();
				// The length check skips a name that is just ".dmp", which is 4 chars long. For
				// example, "a.dmp" has length 5, and its last four chars ".dmp" match.
				if ((length > 4) && (filename.substring(length - 4).endsWith(".dmp"))) {
					Log.e("crash" , "dump file name ->" + filename);
					Log.e("crash" , "dump file name ->" + file.getAbsolutePath());
					selectFile = file;
					// Only the first match is handled; any other dumps stay on disk.
					break;
				}
			}
		}
		
		// With no dump found, nothing is sent, and onPostExecute only closes the screen.
		if (selectFile != null) {
			Log.e("crash" , "select file Path->" + selectFile.getAbsolutePath());
			uploadFile(selectFile.getAbsolutePath());
		}
		Log.e("crash" , "dump file over");
		
    	return null;
    }
    
    /**
     * Byte counts for this process from Runtime: the heap limit, the current heap size and the
     * free part of that heap.
     */
    private String displayAvailMemory(String type) {
    	StringBuffer sb = new StringBuffer().append("\n========"+type+"===========\n");
    	sb.append("\n=====maxMemory:").append(Runtime.getRuntime().maxMemory());
    	sb.append("\n=====totalMemory:").append(Runtime.getRuntime().totalMemory());
    	sb.append("\n=====availMem:").append(Runtime.getRuntime().freeMemory());
    	sb.append("\n=====string:").append(Runtime.getRuntime().toString());
    	sb.append("\n========================");
    	return sb.toString();
    }
    
    private void uploadFile(String filePath) {
    	String dirPath = activity.getApplication().getFilesDir().getAbsolutePath();
    	String msg = "";
    	// Each header "\nmsgN\n" is always added, and the file text only when it is non-empty. For
    	// example, a missing interface2.log leaves "\nmsg2\n" followed directly by "\nmsg3\n".
    	for (int i = 1; i <= 5 ; i++) {
    		msg = msg + String.format("\nmsg%d\n" , i);
        	String s = ReadMsgFile(String.format("%s/interface%d.log" , dirPath , i));
        	if (!s.isEmpty()) {
        		msg = msg + s;
        	}
    	}
    	Log.e("crash" , "msg file is " + msg);
    	reportErrorWithFile(filePath , msg);
    }
    
    /**
     * Returns the file's text with every line ending in "\n". A directory or a missing file gives
     * "". An IOException while reading returns the lines read before it.
     */
    public String ReadMsgFile(String fileName) {
		String res = "";
		File file = new File(fileName);
		if (file.isDirectory())
			Log.d("TestFile", "The File doesn't not exist.");
		else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);

					String line = "";

					while ((line = buffreader.readLine()) != null) {
						res += line + "\n";
					}
					instream.close();//close io;
				}
			} catch (java.io.FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
		}
		return res;
	}
    
    @Override
    protected void onCancelled() {
    	Log.e("crash" , "onCancelled");
    	// Destroyed only when set; the task's own work is not undone.
    	if (process != null) {
    		process.destroy();
    	}
    }
    
    @Override
    protected void onPostExecute(Void v) {
    	Log.e("crash" , "onPostExecute");
    	// Sets the message and then dismisses the dialog right away.
    	progress.setMessage(activity.getString(R.string.over));
    	progress.dismiss();
    	// Finishes the crash activity whether or not the upload succeeded.
    	activity.finish();
    	// Deleting only after a 200 response keeps a dump that failed to upload on disk for the
    	// next report.
    	if (selectFile != null && uploaded) {
    		selectFile.delete();
    	}
    	Log.e("crash" , "onPostExecute over");
    }
    
    /**
     * POSTs "game=...&msg=..." as the body, with the hardware info and the given stack URL-encoded
     * in UTF-8. On 200 the response is only logged, and exceptions are printed, not thrown.
     */
    public void reportError(String luaStack) {
		Log.e("jslr", "--------------------游戏崩溃了-------------------");
        String phoneHardwareInfo = CrashHandler.getMobileInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("game=mobile_jslr_android");
		sb.append("&msg=");

		StringBuilder uploadData = new StringBuilder();
		uploadData.append("android版僵尸猎人崩溃了\n");
		uploadData.append("手机硬件信息：\n");
		uploadData.append(phoneHardwareInfo);
		uploadData.append("========================\n");
		uploadData.append(luaStack + "\n");
		try {
			sb.append(URLEncoder.encode(uploadData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
        try {
            Log.e("jslr", "--------------------上传崩溃信息【开始】-------------------");
            String reportUrl = "http://crash-report.example/root/flash/writeWithFile.action";
            URL url = new URL(reportUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("utf-8"));
			os.close();

			int respCode = conn.getResponseCode();
			String message = conn.getResponseMessage();
			Log.e("jslr", "--------------------上传崩溃信息【结束】-------------------");
			Log.e("jslr", "上传结果: " + respCode + "\n " + message);

			if (200 == respCode) { //先不判断内容了
				StringBuffer resp = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = in.readLine()) != null) {
					resp.append(line).append("\n");
				}
				in.close();
				Log.e("reponse: %s", resp.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(null != conn) {
                conn.disconnect();
            }
        }
	}

	public void reportErrorWithFile(String file ,String msg) {
		Log.e("jslr", "--------------------游戏崩溃了-------------------");
        String phoneHardwareInfo = CrashHandler.getMobileInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("?game=mobile_jslr_android&");
		sb.append("msg=");

		StringBuilder uploadData = new StringBuilder();
		uploadData.append("android is crashed\n");
		uploadData.append("phone hardware data：\n");
		uploadData.append(phoneHardwareInfo);
		// Appended as it is, with no newline; a null stack appears as "null".
		uploadData.append(m_luaStack);
		uploadData.append("========================\n");
		uploadData.append(displayAvailMemory("memory data"));
		uploadData.append("\nsys_version.client = 1.1.0.0\n");
		uploadData.append("\nchannel_id is and_anysdk\n");
		uploadData.append("dump file -> " + file + "\n");
		uploadData.append(msg + "\n");
		try {
			sb.append(URLEncoder.encode(uploadData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
        try {
            Log.e("jslr", "--------------------上传崩溃信息【开始】-------------------");

            String reportUrl = "http://crash-report.example/root/flash/writeWithFile.action";
            URL url = new URL(reportUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
			
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary is built from the current time in millis. Each part must start with
            // "--" plus this exact string, and the body must end with it.
            String BOUNDARY = "---------" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data;" +
                    "boundary=" + BOUNDARY);
            
			// Builds the game field, the msg field holding the full report, and the header of the
			// file part. The file's bytes follow that header directly, and the closing boundary
			// comes after them.
			StringBuilder sb1 = new StringBuilder();
			sb1.append("--");
			sb1.append(BOUNDARY);
			sb1.append("\r\n");
			String param1 = "game";
			String value1 = "mobile_jslr_android";
			sb1.append("Content-Disposition: form-data; name=\"").append(param1).append("\"\r\n\r\n")
				.append(value1);
			sb1.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
			String param2 = "msg";
			sb1.append("Content-Disposition: form-data; name=\"").append(param2).append("\"\r\n\r\n")
				.append(uploadData);
			sb1.append("\r\n");
			sb1.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data;")
				.append(" name=\"file\"; filename=\"" +  file.substring(file.lastIndexOf("/") + 1) + "\"\r\n")
				.append("Content-Type:application/octet-stream\r\n\r\n");
            
            DataOutputStream os = new DataOutputStream( conn.getOutputStream() );
            os.write(sb1.toString().getBytes("utf-8"));
            
            int n = 0;
            int bufferSize = 1024 * 8;
            int rSize = 0;
            byte[] buffer = new byte[bufferSize];
            // Copies the file in 8 KB chunks and logs the running byte total; try-with-resources
            // closes the file.
            try (FileInputStream fis = new FileInputStream(file)) {
            	while ( (n = fis.read(buffer)) != -1 ) {
            		os.write(buffer, 0, n);
            		rSize += n;
            		Log.e("crash" , "dump file upload. -> " + rSize);
            	}
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            String endLine =  "\r\n--" + BOUNDARY + "--\r\n";
            os.write(endLine.getBytes("utf-8"));
            os.flush();
            os.close();

			// The response body is read only on 200. Any exception in this block is just printed,
			// and the task continues; the dump is then kept for a later report.
			int respCode = conn.getResponseCode();
			String message =  conn.getResponseMessage();
			Log.e("jslr", "--------------------上传崩溃信息【结束】-------------------");
			Log.e("jslr", "上传结果: " + respCode + "\n " + message);


			if (200 == respCode) { //先不判断内容了
				// Set before the body is read, so a failure while reading the body still counts as
				// uploaded.
				uploaded = true;
				StringBuffer resp = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = in.readLine()) != null) {
					resp.append(line).append("\n");
				}
				in.close();
				Log.e("reponse: %s", resp.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
            if(null != conn) {
                conn.disconnect();
            }
        }
	}
}
