/*
 * Hands a pay result to native code, passing the target's class name with "3" appended and dots
 * turned into slashes, so a.b.Pay becomes a/b/Pay3.
 */
package com.elravik.framework;

import android.util.Log;

public final class NativeResultTask implements Runnable {
	final PayTarget target;
	final int resultCode;
	final String data;
	
	NativeResultTask(PayTarget payTarget, int code, String msg) {
		target = payTarget;
		resultCode = code;
		data = msg;
	}

	@Override
	public final void run() {
		// The log text assumes this task was posted to the main thread.
		Log.i("IAPWrapper", "call back invoked on main thread");
		String className = target.getClass().getName();
		IAPWrapper.nativeOnPayResult(new StringBuilder().append(className).append("3")
				.toString().replace('.', '/'), resultCode, data);
	}
}
