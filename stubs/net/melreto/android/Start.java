/*
 * The start: hosts the app in Robolectric and plays the user and the web page (a remote web app,
 * not rebuilt here). It reads one command a line from standard input; see README.md.
 */
package net.melreto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melreto.android.flexbox.Crypter;
import net.melreto.android.flexbox.FlexboxBox;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Start {

    static final String CALLBACK = "javascript: flexbox.activeX.callback('";
    static final String PERMISSION = "net.melreto.flexbox.PERMISSION_REQUEST";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private UsbDevice box;
    private int dialogs, toasts;

    @Test
    public void run() throws Exception {
        box = plugIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        report(settle(false));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            report(command(line));
            if (line.equals("quit"))
                break;
        }
    }

    /** The box plugged in, fresh and not yet allowed. */
    public static UsbDevice plugIn() {
        FlexboxBox.reset();
        UsbDevice box = FlexboxBox.device();
        shadowOf(usbManager()).addOrUpdateUsbDevice(box, false);
        return box;
    }

    static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** The user allows the permission the app asked for. */
    public static void grant(MainActivity activity, UsbDevice box) {
        usbManager().grantPermission(box);
        activity.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, box)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    public static void detach(MainActivity activity, UsbDevice box) {
        shadowOf(usbManager()).removeUsbDevice(box);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, box));
    }

    public static Intent attached(UsbDevice box) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(box, true);
        return new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box);
    }

    /** A fling at the top of the web view, downwards or upwards. */
    public static void fling(CustomWebView view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float[] ys = down ? new float[] {20, 120, 220} : new float[] {220, 120, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
    }

    /** The page calls a method of the bridge; a Lua argument is encrypted with the box's key, as the server does. */
    public static Object js(MainActivity activity, String method, String... args) throws Exception {
        Object bridge = shadowOf(activity.getBrowser()).getJavascriptInterface("FlexboxJavaScript");
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)
                    || m.getParameterCount() != args.length)
                continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                values[i] = type == int.class ? Integer.valueOf(args[i])
                        : type == boolean.class ? Boolean.valueOf(args[i])
                        : i == 0 && (method.equals("processProcedure") || method.equals("storeProcedure"))
                        ? Crypter.encode(args[i], FlexboxBox.KEY) : args[i];
            }
            return m.invoke(bridge, values);
        }
        throw new IllegalArgumentException("no bridge method " + method + " with " + args.length + " arguments");
    }

    /** Records every URL the app loads into a web view (what the page would be handed) and whether it can be debugged. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();
        static boolean debugging;

        /**
         * In this stub the call only records the flag, unlike WebView, which turns on debugging of
         * the app's web contents.
         */
        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

    /**
     * Runs the app's main looper until the app is quiet (and, when asked, until the final callback
     * came, 10 s at most); returns the URLs the web view loaded since the last call.
     */
    public static List<String> settle(boolean callback) throws InterruptedException {
        long now = System.currentTimeMillis(), quiet = now, end = now + 10000;
        int count = -1;
        while (now < end && (now - quiet < 400 || callback && Page.loaded.stream().noneMatch(u -> u.startsWith(CALLBACK)))) {
            shadowOf(Looper.getMainLooper()).idle();
            if (count != Page.loaded.size()) {
                count = Page.loaded.size();
                quiet = now;
            }
            Thread.sleep(10);
            now = System.currentTimeMillis();
        }
        List<String> urls = new ArrayList<>(Page.loaded);
        Page.loaded.clear();
        return urls;
    }

    /** The text of a callback: a payload is decrypted with the box's key. */
    public static String text(String url) throws Exception {
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url);
        StringBuilder plain = new StringBuilder();
        while (m.find())
            m.appendReplacement(plain, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        m.appendTail(plain);
        String payload = plain.substring(plain.indexOf("('") + 2, plain.lastIndexOf("')"));
        return url.startsWith(CALLBACK) && !payload.isEmpty() ? Crypter.decode(payload, FlexboxBox.KEY) : payload;
    }

    private List<String> command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "menu":
                Menu menu = shadowOf(activity).getOptionsMenu();
                int item = 0;
                while (item < menu.size() && !menu.getItem(item).getTitle().toString().equals(rest))
                    item++;
                if (item < menu.size())
                    shadowOf(activity).clickMenuItem(menu.getItem(item).getItemId());
                else
                    System.out.println("no such menu item: " + rest);
                break;
            case "click":
                click(rest);
                break;
            case "fling":
                fling(activity.getBrowser(), rest.equals("down"));
                List<String> urls = settle(false);
                System.out.println("action bar " + (activity.getActionBar().isShowing() ? "shown" : "hidden"));
                return urls;
            case "link":
                shadowOf(activity.getBrowser()).getWebViewClient().shouldOverrideUrlLoading(activity.getBrowser(), rest);
                break;
            case "js":
                String[] call = rest.split("\\s+", 2);
                String[] args = call.length > 1 ? call[1].split("\\s*\\|\\s*", -1) : new String[0];
                Object value = js(activity, call[0], args);
                System.out.println("= " + value);
                return settle(call[0].startsWith("process") && Boolean.TRUE.equals(value));
            case "grant":
                grant(activity, box);
                return settle(true);
            case "attach":
                controller.newIntent(attached(box));
                return settle(true);
            case "detach":
                detach(activity, box);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "quit":
                controller.pause().stop().destroy();
                System.out.println("box reset " + FlexboxBox.resets + " time(s)");
                break;
            default:
                System.out.println("unknown command");
        }
        return settle(false);
    }

    // presses the button or list item with that text in the newest showing dialog that has it
    private void click(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            AlertDialog dialog = (AlertDialog) shown.get(d);
            if (!dialog.isShowing())
                continue;
            for (Button button : buttons(dialog)) {
                if (button.getText().toString().equals(text)) {
                    button.performClick();
                    return;
                }
            }
            CharSequence[] items = items(dialog);
            for (int i = 0; i < items.length; i++) {
                if (items[i].toString().equals(text)) {
                    shadowOf(dialog).clickOnItem(i);
                    return;
                }
            }
        }
        System.out.println("no such button or item: " + text);
    }

    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE})
            if (dialog.getButton(which).getVisibility() == View.VISIBLE)
                buttons.add(dialog.getButton(which));
        return buttons;
    }

    private static CharSequence[] items(AlertDialog dialog) {
        return dialog.getListView() == null ? new CharSequence[0] : shadowOf(dialog).getItems();
    }

    // prints what changed: loaded URLs, new dialogs, toasts and started intents
    private void report(List<String> urls) throws Exception {
        for (String url : urls) {
            System.out.println("loaded " + url);
            if (url.startsWith("javascript: flexbox"))
                System.out.println("  text: " + text(url).replace("\n", "\\n"));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            AlertDialog dialog = (AlertDialog) shown.get(dialogs);
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            if (shadowOf(dialog).getMessage() != null)
                System.out.println("  " + shadowOf(dialog).getMessage().toString().trim().replace("\n", "\n  "));
            for (CharSequence item : items(dialog))
                System.out.println("  - " + item);
            for (Button button : buttons(dialog))
                System.out.println("  [" + button.getText() + "]");
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started " + started.getAction() + " " + started.getData());
    }
}
