/*
 * Stand-in for the xdroid.toaster library, which no registry here serves; it holds only the member
 * the app calls. toastLong shows the text as a long Toast, posted to the main thread whatever
 * thread calls it, with the application's own context, as the callers hand it none.
 */
package xdroid.toaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {
	private Toaster() {
	}

	public static void toastLong(final CharSequence text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Context app = (Context) Class.forName("android.app.ActivityThread")
							.getMethod("currentApplication").invoke(null);
					Toast.makeText(app, text, Toast.LENGTH_LONG).show();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
