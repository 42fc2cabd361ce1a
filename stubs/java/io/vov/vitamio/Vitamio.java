// Stand-in for Vitamio: the app only asks whether it is initialised; videos play in Android's own VideoView.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
