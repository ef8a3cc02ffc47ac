/*
 * Shows an about dialog whose title comes from a string resource and whose text pairs a fixed name
 * with this build's version name.
 */
package net.melreto.android.fragments;

import android.app.Dialog;
import android.os.Bundle;

import net.melreto.android.BuildConfig;
import net.melreto.android.R;

public class AppInfo extends SimpleDisplay {

	// constructor
	public AppInfo() {

	}

	// === override super class ===

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setTitle(R.string.action_about);
		setContent("Examplesoft\nVersion " + BuildConfig.VERSION_NAME);
		return super.onCreateDialog(savedInstanceState);
	}
}
