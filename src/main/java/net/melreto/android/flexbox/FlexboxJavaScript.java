/*
 * Bridges a web page's JavaScript to the native Flexbox device and the hosting MainActivity. Each
 * @JavascriptInterface method either forwards to the currently held Flexbox, reads or sets state
 * on the activity and its browser object, or returns a fixed value. resetFlexbox swaps in a
 * Flexbox bound to a given USB device, so every later bridge call goes to the new instance.
 */
package net.melreto.android.flexbox;

import android.hardware.usb.UsbDevice;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import net.melreto.android.MainActivity;

public class FlexboxJavaScript {

	/**
	 * Replaced wholesale by resetFlexbox, so holders of the result of getFlexbox keep the old
	 * instance after a reset.
	 */
	Flexbox myFlexbox;
	MainActivity parentActivity;

	public FlexboxJavaScript(MainActivity parentActivity) {
		this.parentActivity = parentActivity;
		// The first Flexbox is built from the activity alone, with no USB device attached.
		this.myFlexbox = new Flexbox(parentActivity);
	}

	public void resetFlexbox(UsbDevice ud) {
		this.myFlexbox = new Flexbox(parentActivity, ud);
	}

	public Flexbox getFlexbox() {
		return myFlexbox;
	}

	// == functions available through the js-interface ==

	@JavascriptInterface
	public boolean isDeviceOnline() {
		// Copies the activity's online status onto the browser object before returning it, so a
		// status check from the page also refreshes that flag.
		parentActivity.getBrowser().isOnline = parentActivity.isOnline();
		return parentActivity.isOnline();
	}

	@JavascriptInterface
	public boolean saveFile(String fileName, String content) {
		// On failure the user sees a short toast and the page gets false; success shows nothing
		// and returns true.
		if (!parentActivity.saveFile(fileName, content)) {
			Toast.makeText(parentActivity, "Could not export data",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	@JavascriptInterface
	public void setAccountInformation(String username, String usergroup,
			int credits) {
		parentActivity.setUserName(username);
		parentActivity.setOrganizationName(usergroup);
		parentActivity.setCredit(credits);
		// Marks the browser as logged in whatever values arrive, including empty names or zero
		// credits.
		parentActivity.getBrowser().isLoggedIn = true;
	}

	@JavascriptInterface
	public void reconfigureStatChanged() {
		// Each call flips the flag, so the page must call this exactly once per change of state; a
		// missed or doubled call leaves it inverted.
		if (parentActivity.getBrowser().reconfiguring)
			parentActivity.getBrowser().reconfiguring = false;
		else
			parentActivity.getBrowser().reconfiguring = true;
	}

	@JavascriptInterface
	public boolean isLoaded() {
		// Reports the Flexbox's own online state, not the device network state used by
		// isDeviceOnline.
		return myFlexbox.isOnline();
	}

	@JavascriptInterface
	public int getState() {
		return myFlexbox.getState();
	}

	@JavascriptInterface
	public String getSerialnumber() {
		return myFlexbox.getSerialNumber();

	}

	@JavascriptInterface
	public String getStoredValue(String key) {
		return myFlexbox.getStoredValue(key);
	}

	@JavascriptInterface
	public String getFlexboxType() {
		return myFlexbox.getFlexboxType();
	}

	@JavascriptInterface
	public boolean processProcedure(String lua_code, boolean terminateOnPause) {
		return myFlexbox.processProcedure(lua_code, terminateOnPause);
	}

	@JavascriptInterface
	public boolean luaTerminateRunningProgram() {
		myFlexbox.luaTerminateRunningProgram();
		// Returns true whatever happened inside the Flexbox call.
		return true;
	}

	@JavascriptInterface
	public boolean storeProcedure(String lua_code, String key) {
		// The page passes code first and key second, while Flexbox takes key first, so the
		// arguments are swapped here.
		return myFlexbox.storeProcedure(key, lua_code);
	}

	@JavascriptInterface
	public boolean processStoredCommonProcedure(String key) {
		// Runs the same stored-procedure lookup as processStoredProcedure.
		return myFlexbox.processStoredProcedure(key);
	}

	@JavascriptInterface
	public boolean processStoredProcedure(String key) {
		return myFlexbox.processStoredProcedure(key);
	}

	@JavascriptInterface
	public void enableLiveAnswer() {
		this.myFlexbox.enableLiveAnswer();
	}

	@JavascriptInterface
	public void disableLiveAnswer() {
		this.myFlexbox.disableLiveAnswer();
	}

	// == dummy functions ==

	@JavascriptInterface
	public String getFirmwareVersion() {
		return "";
	}

	@JavascriptInterface
	public boolean connectBox(String serialNumber) {
		return false;
	}

	@JavascriptInterface
	public String getBoxList() {
		return "";
	}

	@JavascriptInterface
	public void hardClose() {
	}

	@JavascriptInterface
	public String getJavaAppVersion() {
		return "3.3.1";
	}

	@JavascriptInterface
	public String getJavaInformation() {
		return "Android, I don't care!";
	}

	@JavascriptInterface
	public int getError() {
		return -1;
	}

	@JavascriptInterface
	public String getErrorText(int errorNumber) {
		return "no valid error";
	}

	@JavascriptInterface
	public String setLogLevel(int level) {
		return "nope, no can do sugarcube!";
	}

	@JavascriptInterface
	public String getVersion() {
		return "1.0.0";
	}

	@JavascriptInterface
	public String getAppVersion() {
		return "3.3.1";
	}

	@JavascriptInterface
	public int isBoxInBootloader(){
		return 0;
	}

}
