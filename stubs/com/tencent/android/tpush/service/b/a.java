// Replacement for the push client's token store: keeps the device's push token for each app.
package com.tencent.android.tpush.service.b;

import android.content.Context;

class a {
	static void a(Context context, String token, String packageName) {
		context.getSharedPreferences("xg_push_token", Context.MODE_PRIVATE).edit().putString(packageName, token).apply();
	}
}
