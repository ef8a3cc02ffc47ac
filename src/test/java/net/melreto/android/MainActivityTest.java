/*
 * Runs MainActivity under Robolectric and checks it from the user's side: start-up dialogs and
 * their stored answers, the menu's dialogs, the action-bar toggle on flings, link handling, and
 * the bridge's file, account and network calls. Each test gets a fresh activity from start(),
 * which also fetches the bridge object the web view registered, so tests call it as the page
 * would. Dialogs and broadcasts are posted to the main looper, so every action is followed by
 * idle() before its effects are checked.
 */
package net.melreto.android;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.melreto.android.flexbox.FlexboxJavaScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CustomWebView browser;
    private FlexboxJavaScript bridge;

    @Before
    public void start() {
        // setup() takes the activity from create through resume and makes it visible, so onCreate
        // has already shown its dialogs and loaded the URL.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        browser = activity.getBrowser();
        // Fetched from the shadow by the name onCreate registered it under. The cast fails if a
        // different object is registered there.
        bridge = (FlexboxJavaScript) shadowOf(browser).getJavascriptInterface("FlexboxJavaScript");
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as fragment transactions and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an options-menu item and returns the newest AlertDialog, so it only fits items whose
     * fragment builds an AlertDialog.
     */
    private AlertDialog menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startLoadsTheWebAppWithTheBridgeAndAsksForTermsOnce() {
        assertEquals(activity.getString(R.string.web_app_url), shadowOf(browser).getLastLoadedUrl());
        assertTrue(bridge != null);
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(Start.Page.debugging);

        // the dialogs come back after a rotation
        controller.recreate();
        idle();
        activity = controller.get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The terms come before the announcement, matching the order in which onCreate showed
        // them.
        AlertDialog terms = (AlertDialog) dialogs.get(dialogs.size() - 2);
        AlertDialog retiring = (AlertDialog) dialogs.get(dialogs.size() - 1);
        assertEquals("Terms of use", title(terms));
        terms.getButton(BUTTON_POSITIVE).performClick();
        idle();
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("agreed", sp.getString("terms_of_use", null));
        // TermsOfUse stores both the answer and the version it was handed.
        assertEquals(MainActivity.TOU_VERSION, sp.getInt("terms_of_use_version", 0));

        assertEquals("App Retirement!", title(retiring));
        retiring.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the announcement starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        int shown = ShadowDialog.getShownDialogs().size();
        // A second activity reads the same per-activity preferences, which now hold "agreed". It
        // therefore adds exactly one dialog, the announcement.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("App Retirement!", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void menuDialogsShowTheirTexts() {
        assertTrue(message(menu(R.id.action_about)).endsWith("Version 3.3.1"));
        assertEquals(activity.getString(R.string.dialog_help_text), message(menu(R.id.action_help)));
        assertTrue(message(menu(R.id.action_imprint)).startsWith("Imprint"));
        assertTrue(message(menu(R.id.action_privacy)).startsWith("Privacy disclaimer"));
        assertTrue(message(menu(R.id.action_terms)).startsWith("Terms of use"));

        String[] names = activity.getResources().getStringArray(R.array.licenses_array);
        // The licenses dialog is a list whose items equal the resource array, in order.
        assertArrayEquals(names, shadowOf(menu(R.id.action_licenses)).getItems());
        for (int i = 0; i < names.length; i++) {
            // The list is opened again for each item. Item i's dialog must have the license name
            // as its title and a text that starts with the name followed by a blank line.
            AlertDialog list = menu(R.id.action_licenses);
            shadowOf(list).clickOnItem(i);
            idle();
            AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(names[i], title(text));
            assertTrue(names[i], message(text).startsWith(names[i] + "\n\n"));
        }
    }

    @Test
    public void flingAtTheTopTogglesTheActionBarExceptWhileReconfiguring() {
        // The bar starts hidden because onCreate hides it. A downward fling at the top shows it
        // and an upward one hides it again.
        Start.fling(browser, true);
        idle();
        assertTrue(activity.getActionBar().isShowing());
        Start.fling(browser, false);
        idle();
        assertFalse(activity.getActionBar().isShowing());

        // After reconfigureStatChanged, the same downward fling leaves the bar hidden.
        bridge.reconfigureStatChanged();
        Start.fling(browser, true);
        idle();
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void followedLinksStayInTheWebView() {
        String link = "http://localhost:8080/other.html";
        // shouldOverrideUrlLoading returns true and loads the link into this same web view.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, link));
        assertEquals(link, shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void bridgeSavesFilesSetsTheAccountAndTellsTheNetwork() throws Exception {
        // The bytes land in the app's external files folder. A name with folders that do not exist
        // gives false and raises the toast checked below.
        assertTrue(bridge.saveFile("export.csv", "a;b;c"));
        assertEquals("a;b;c", new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "export.csv").toPath())));
        assertFalse(bridge.saveFile("no/such/folder/export.csv", "a;b;c"));
        assertEquals("Could not export data", ShadowToast.getTextOfLatestToast());

        bridge.setAccountInformation("alice", "ACME", 42);
        // The account dialog lists the three values, with two spaces after "user name:".
        assertEquals("user name:  alice\norganization: ACME\ncredits: 42", message(menu(R.id.action_account)));
        assertTrue(browser.isLoggedIn);

        // Robolectric starts with a connected active network. Clearing it makes the bridge report
        // offline and set browser.isOnline to false.
        assertTrue(bridge.isDeviceOnline());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(bridge.isDeviceOnline());
        assertFalse(browser.isOnline);
    }
}
