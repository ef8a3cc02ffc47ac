/*
 * Hosts the web app in a CustomWebView and hands its pages a FlexboxJavaScript bridge, registered
 * under the name FlexboxJavaScript, through which the page drives the USB box. On a fresh start it
 * asks for the terms of use unless the preferences already hold "agreed", then shows the
 * retirement announcement. Options-menu items open further dialog fragments. A USB attach intent,
 * whether it launched the activity or arrives later through onNewIntent, is passed to the bridge
 * to reset the box. The activity stores account details and saves exported files for the bridge,
 * and passes resume, pause and destroy on to the box the bridge holds.
 */
package net.melreto.android;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.melreto.android.flexbox.FlexboxJavaScript;
import net.melreto.android.fragments.AccountInfo;
import net.melreto.android.fragments.AppInfo;
import net.melreto.android.fragments.AppRetiringAnnouncement;
import net.melreto.android.fragments.HelpText;
import net.melreto.android.fragments.Imprint;
import net.melreto.android.fragments.Licenses;
import net.melreto.android.fragments.PrivacyDisclaimer;
import net.melreto.android.fragments.TermsOfUse;

public class MainActivity extends Activity {

	// version of licenses/terms_of_use.txt, kept with the agreement
	static final int TOU_VERSION = 1;

	private CustomWebView browser;
	private FlexboxJavaScript flexboxJavaScript;
	private String userName = "";
	private String organizationName = "";
	private int credit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout's webview must be a CustomWebView, or this assignment fails with a
		// ClassCastException.
		browser = findViewById(R.id.webview);
		browser.setParentActivity(this);
		flexboxJavaScript = new FlexboxJavaScript(this);
		// Registered before loadUrl, because a JavaScript interface only becomes visible to the
		// page on the next load.
		browser.addJavascriptInterface(flexboxJavaScript, "FlexboxJavaScript");
		getActionBar().hide();
		// Runs after the bridge exists, since handleUsbIntent uses it. When a USB attach launched
		// the activity, the box is therefore connected at once.
		handleUsbIntent(getIntent());
		browser.loadUrl(getString(R.string.web_app_url));

		// savedInstanceState is non-null after a rotation. The fragment manager then restores the
		// dialogs shown before, so showing them again here would double them.
		if (savedInstanceState == null) {
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			// A missing key reads as "denied", so any value other than "agreed" shows the dialog.
			// The dialog is given the preferences so it can record the answer.
			if (!sp.getString("terms_of_use", "denied").equals("agreed"))
				showTermsOfUse(sp);
			// Shown after the terms on every fresh start, so it is added last and sits on top of
			// them.
			show(new AppRetiringAnnouncement());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleUsbIntent(intent);
	}

	// a Flexbox plugged in while the app starts or runs is connected at once
	private void handleUsbIntent(Intent intent) {
		// Calling equals on the constant keeps an intent with no action, such as a plain launch,
		// from throwing.
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
			flexboxJavaScript.resetFlexbox(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
	}

	private void showTermsOfUse(SharedPreferences sp) {
		TermsOfUse termsOfUse = new TermsOfUse();
		termsOfUse.setSharedPreferences(sp);
		termsOfUse.setTOUVersion(TOU_VERSION);
		show(termsOfUse);
	}

	private void show(DialogFragment dialog) {
		// The fragment tag is the class's simple name, for example "AppInfo".
		dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_about)
			show(new AppInfo());
		else if (id == R.id.action_account)
			show(new AccountInfo());
		else if (id == R.id.action_help)
			show(new HelpText());
		else if (id == R.id.action_licenses)
			show(new Licenses());
		else if (id == R.id.action_imprint)
			show(new Imprint());
		else if (id == R.id.action_privacy)
			show(new PrivacyDisclaimer());
		else if (id == R.id.action_terms)
			showTermsOfUse(getPreferences(Context.MODE_PRIVATE));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	// shows or hides the action bar, called by the web view on a fling at its top
	public void handleActionBar() {
		if (browser.actionBarIsVisible)
			getActionBar().hide();
		else
			getActionBar().show();
		browser.actionBarIsVisible = !browser.actionBarIsVisible;
	}

	public CustomWebView getBrowser() {
		return browser;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network at all.
		return info != null && info.isConnected();
	}

	// exports the page's data into the app's files folder
	public boolean saveFile(String fileName, String content) {
		// getExternalFilesDir(null) is the app's own folder on external storage. A fileName with
		// subfolders that do not exist cannot be opened, which gives false, as does any write
		// error. getBytes uses the platform's default charset.
		try (FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), fileName))) {
			out.write(content.getBytes());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUsername() {
		return userName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getCredit() {
		return credit;
	}

	public UsbManager getUsbManager() {
		return (UsbManager) getSystemService(Context.USB_SERVICE);
	}

	// no power problems are known on this side; the box connects whenever permission is granted
	public boolean getPowerIssues() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		flexboxJavaScript.getFlexbox().onResume();
	}

	// the box's onPause ends in onMyPause
	@Override
	protected void onPause() {
		// super.onPause is not called here. Android checks that it ran, so it is reached only
		// through onMyPause.
		flexboxJavaScript.getFlexbox().onPause();
	}

	public void onMyPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The box is told before the activity is torn down by super.onDestroy.
		flexboxJavaScript.getFlexbox().onDestroy();
		super.onDestroy();
	}
}
