/*
 * Shows a notice that the app is being retired, with a button that opens the store page of the new
 * app through an ACTION_VIEW intent. It builds its own dialog instead of calling the base class,
 * so it can offer two buttons.
 */
package net.melreto.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppRetiringAnnouncement extends SimpleDisplay {

	// constructor
	public AppRetiringAnnouncement() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setTitle("App Retirement!");
		setContent("We have recently launched our new Android app that includes both USB and Bluetooth support. We will be retiring this app at the end of October 2023. We kindly request you to install the new application from the Play Store. If you have any questions or require assistance, please don't hesitate to reach out to our customer service team for further assistance.");

		// The notice cannot be dismissed with back or an outside tap; only the two buttons close
		// it.
		setCancelable(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Reads the title and content fields filled by the setters just above.
		builder.setTitle(title).setMessage(content)
				.setPositiveButton("Install New App", (dialog, id) -> {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.example.nativeapp")));
				})
				.setNegativeButton("Close", (dialog, id) -> {
				});

		return builder.create();
	}

}
