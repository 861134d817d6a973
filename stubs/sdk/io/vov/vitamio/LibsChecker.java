package io.vov.vitamio;

import android.app.Activity;

/** Stand-in for Vitamio's native library check: the player below needs no native libraries. */
public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		// Always true here, while Vitamio's own check returns false until its native libraries are
		// ready.
		return true;
	}
}
