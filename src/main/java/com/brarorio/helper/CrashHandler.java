/*
 * Shows a crash screen after native code reports a crash, and lets the user upload the crash logs.
 * setContext must run before onNativeCrashed, because onNativeCrashed starts this activity from
 * the stored static context and passes the Lua stack as the "luaStack" extra, which onCreate reads
 * back. The report button starts a LogTask behind a non-cancelable progress dialog. If the task
 * has not finished 5 seconds later, the button cancels it and shows an alert. LogTask calls
 * getMobileInfo to put the device details into its report.
 */
package com.brarorio.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.ast.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";

	/**
	 * Static so that the static onNativeCrashed can start the activity; setContext assigns it.
	 */
	private static Context context;
    private String m_luaStack;

    /**
     * Builds one "NAME=value<br/>" entry per static field of Build, for example "MODEL=x<br/>".
     * Any exception, such as a field whose value is null, ends the loop, and the entries gathered
     * before it are returned.
     */
    public static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        // 通过反射获取系统的硬件信息
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                // Build's fields are static; an instance field (Robolectric adds one) has no value here.
                if (!Modifier.isStatic(field.getModifiers())) continue;
                // 暴力反射 ,获取私有的信息
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                sb.append(name + "=" + value);
                sb.append("<br/>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
        
	/**
	 * Reads the stream one line at a time through an 8096-char buffer. Each line gets a "\n", so a
	 * last line without a newline still ends with one.
	 */
	static String readAllOf(final InputStream io) throws IOException
	{
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(io), 8096);

		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			sb.append(line);
			sb.append("\n");
		}
		return sb.toString();
	}
	public static void setContext(final Context context) {
		CrashHandler.context = context; 

	}

    public static void onNativeCrashed(String luaStack) {
    	Log.e("crash" , "dump file Folder. 1");
    	// Prints a stack trace of the calling path to the log; nothing is thrown.
    	new RuntimeException("crashed here.").printStackTrace();
    	Intent intent = new Intent();
	    // Uses the static context, so this call depends on setContext having run before it.
	    intent.setClass(context, CrashHandler.class);
    	Bundle b = new Bundle();
        b.putString("luaStack", luaStack);
	    intent.putExtras(b);
	    context.startActivity(intent);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle b = this.getIntent().getExtras();  
        m_luaStack = b.getString("luaStack");
        setTitle(R.string.crash_title);
		setContentView(R.layout.crashhandler);
		((TextView) findViewById(R.id.crashText)).setText(getString(R.string.crash_tip));
		final Button reportButton = findViewById(R.id.report);
		final Button closeButton = findViewById(R.id.close);
		reportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog progress = new ProgressDialog(CrashHandler.this);
				progress.setMessage(getString(R.string.getting_log));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.show();
				// Gets this activity, which LogTask uses for the files directory and for
				// finishing, plus the static context, the progress dialog and the Lua stack.
				final AsyncTask<Void, Void, Void> task = new LogTask(CrashHandler.this, context, progress, m_luaStack).execute();

				// After 5000 ms, a task that is still pending or running is cancelled. Cancelling
				// means onPostExecute never runs, so this screen stays open under the alert, and
				// the dump is not deleted.
				reportButton.postDelayed(new Runnable() {
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED)
						{
							progress.dismiss();
							task.cancel(true);
							
							new AlertDialog.Builder(CrashHandler.this)
							.setMessage(R.string.get_log_faild)
							.setCancelable(true)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
						}
						
					}
					
				}, 5000);
			}

		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

}
