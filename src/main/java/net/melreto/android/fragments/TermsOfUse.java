/*
 * Shows the terms of use from a bundled asset file. If preferences record no agreement, it offers
 * Agree, which stores the agreement and the terms version, and Decline, which stores a refusal and
 * ends the process. Otherwise it offers only Ok. The version comes from setTOUVersion and survives
 * recreation through the saved instance state.
 */
package net.melreto.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TermsOfUse extends SimpleDisplay {

	// === attributes ===

	private SharedPreferences sp;
	private final String DENIED = "denied";
	private final String AGREED = "agreed";
	private int version = 0;

	// constructor
	public TermsOfUse() {
	}

	// === other methodes ===

	public void setSharedPreferences(SharedPreferences sharedPref) {
		sp = sharedPref;
	}

	public void setTOUVersion(int TOUVersion) {
		version = TOUVersion;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// after the system recreates the dialog, the activity's preferences and the saved version
		if (sp == null)
			sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Restores the version written by onSaveInstanceState, because the fields reset when the
		// fragment is rebuilt.
		if (savedInstanceState != null)
			version = savedInstanceState.getInt("terms_of_use_version");
		setTitle("Terms of use");
		setContentFromFile("licenses/terms_of_use.txt", getActivity()
				.getBaseContext().getAssets());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// A missing key counts as denied, so a first run always gets the Agree and Decline choice.
		if (sp.getString("terms_of_use", DENIED).equals(DENIED)) {
			builder.setTitle(title)
					.setMessage(content)
					.setPositiveButton("Agree",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int id) {
									// Two separate edits, each committed synchronously; the
									// agreement is written before the version.
									sp.edit().putString("terms_of_use",
											AGREED).commit();
									sp.edit()
											.putInt("terms_of_use_version",
													version).commit();
								}
							})
					.setNegativeButton("Decline",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int id) {
									sp.edit().putString("terms_of_use",
											DENIED).commit();
									// Ends the process right after the refusal is stored, so no
									// later code in the app runs.
									System.exit(0);
								}
							});

		} else {
			// After an earlier agreement the terms are shown read-only and preferences are left
			// unchanged.
			builder.setTitle(title).setMessage(content)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
								}
							});

		}
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so the version read back in onCreateDialog matches what Agree will store.
		outState.putInt("terms_of_use_version", version);
	}
}
