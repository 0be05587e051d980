// Replacement for the push client's registration: it holds the app's context (d), the device's
// new push token (b) and the app's package (c), and runs c on them.
package com.tencent.android.tpush.service.b;

import android.content.Context;

public class b {
	Context d;
	String b;
	String c;

	public b(Context context, String token, String packageName) {
		this.d = context;
		this.b = token;
		this.c = packageName;
	}

	public void a() {
		new c(this).run();
	}
}
