/*
 * Base dialog fragment showing one title and one message with a single OK button. Each can be a
 * plain string or a resource ID; subclasses set them in onCreateDialog before calling super.
 * Values set from outside live only in fields, so a fragment recreated by the system starts empty
 * unless onCreateDialog sets them again.
 */
package net.melreto.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.melreto.android.R;

public class SimpleDisplay extends DialogFragment {

	// === Attributes ===

	String content;
	String title;
	/**
	 * -1 means no resource has been chosen; once an ID is set it takes precedence over the
	 * matching string.
	 */
	int contentID = -1;
	int titleID = -1;

	public SimpleDisplay() {
		content = "";
		title = "";
	}

	// === Methodes ===

	public void setTitle(String newTitle) {
		title = newTitle;
	}

	public void setTitle(int newTitleID) {
		titleID = newTitleID;
	}

	public void setContent(String newContent) {
		content = newContent;
	}

	public void setContent(int newContentID) {
		contentID = newContentID;
	}

	/**
	 * Reads the whole asset synchronously on the calling thread.
	 */
	public void setContentFromFile(String fileName, AssetManager assets) {
		content = readFile(fileName, assets);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The ID is never reset, so setTitle(R.string.x) followed by setTitle("a") still shows the
		// resource title.
		if (titleID != -1) {
			builder.setTitle(titleID);
		} else {
			builder.setTitle(title);
		}
		if (contentID != -1) {
			builder.setMessage(contentID);
		} else {
			builder.setMessage(content);
		}
		builder.setPositiveButton(R.string.ok_button_licenses_diaolog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						///nothing to do here
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Joins the lines with a newline after each one, so "a" and "b" become "a\nb\n". An
	 * IOException is swallowed and whatever was read so far is returned; a missing file gives an
	 * empty string. Text is decoded with the platform default charset.
	 */
	private static String readFile(String fileName, AssetManager assets) {
		BufferedReader reader = null;
		StringBuilder contentString = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(
					assets.open(fileName)));
			String line = "";
			while ((line = reader.readLine()) != null) {
				contentString.append(line).append("\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return contentString.toString();
	}
}
