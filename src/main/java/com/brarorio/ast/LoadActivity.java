/*
 * Shows the load layout for 2.5 seconds, then starts jslr and finishes itself so this screen is
 * not on the back stack. If the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes
 * at once without showing the layout or scheduling the hand-off.
 */
package com.brarorio.ast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

// 加载界面
public class LoadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			this.getWindow().setFormat(PixelFormat.RGBA_8888);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

			this.setContentView(R.layout.load);
			PackageManager packageManager = getPackageManager();
			try {
				packageManager.getPackageInfo("com.brarorio.ast", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Activity启动Activity
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					Intent intent = new Intent(LoadActivity.this, jslr.class);
					LoadActivity.this.startActivity(intent);
					LoadActivity.this.finish();
				}
			};
			handler.postDelayed(r, 2500);
		}
	}

	/**
	 * Returns false for every key, back included, so no key counts as handled here; the back
	 * branch only adds a log line.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("LoadActivity onKeyDown");
			return false;
		}
		return false;
	}
}
