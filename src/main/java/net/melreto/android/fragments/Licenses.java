/*
 * Shows a list of bundled licenses. Picking an entry opens a new SimpleDisplay with the matching
 * asset text on top, and the OK button only closes the list.
 */
package net.melreto.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;

import net.melreto.android.R;

public class Licenses extends DialogFragment {
	private static String title;
	private static String contentString;

	//constructor
	public Licenses(){

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Captured as final so the click listener can load asset files after onCreateDialog has
		// returned.
		final AssetManager assets = getActivity()
				.getBaseContext().getAssets();
		// each list item opens the matching license text
		builder.setTitle(R.string.title_licenses_dialog)
				.setItems(R.array.licenses_array,
						new DialogInterface.OnClickListener() {
							// The value of which is the tapped index in licenses_array, so the
							// branch order must match that array; an index outside 0 to 5 creates
							// a dialog but never shows it.
							public void onClick(DialogInterface dialog,
									int which) {
								// A new fragment per tap, so each license text gets its own
								// dialog; all of them share the tag "licenseText".
								SimpleDisplay myLicenseText = new SimpleDisplay();
								if (which == 0) {
									myLicenseText.setTitle("Libusb");
									myLicenseText
											.setContentFromFile(
													"licenses/libusb_license.txt",
													assets);
									// The file is read at tap time, before the dialog is shown, so
									// a missing asset opens an empty dialog.
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");

								} else if (which == 1) {
									myLicenseText.setTitle("Newlib");
									myLicenseText
											.setContentFromFile(
													"licenses/newlib_license.txt",
													assets);
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");
								} else if (which == 2) {
									myLicenseText.setTitle("D3 JS");
									myLicenseText
											.setContentFromFile(
													"licenses/d3js_license.txt",
													assets);
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");
								} else if (which == 3) {
									myLicenseText.setTitle("AngularJs");
									myLicenseText
											.setContentFromFile(
													"licenses/angularjs_license.txt",
													assets);
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");
								} else if (which == 4) {
									myLicenseText
											.setTitle("Bootstrap/Font Awesome");
									myLicenseText
											.setContentFromFile(
													"licenses/bootstrap_license.txt",
													assets);
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");
								} else if (which == 5) {
									myLicenseText.setTitle("Open Font");
									myLicenseText
											.setContentFromFile(
													"licenses/open_font_license.txt",
													assets);
									myLicenseText.show(
											getFragmentManager(),
											"licenseText");
								}

							}
						}).setPositiveButton(R.string.ok_button_licenses_diaolog,
				new DialogInterface.OnClickListener() {
					// Empty on purpose; the positive button already dismisses the dialog.
					public void onClick(DialogInterface dialog, int id) {
						///nothing to do here
					}
				});
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
