/*
 * Drives the bridge against the simulated box in FlexboxBox. It covers connecting on permission,
 * detach and re-attach, the busy state, running encrypted Lua, live answers, termination, stored
 * values and procedures, and the lifecycle. start() plugs the box in before the activity is built,
 * so the box is listed but not yet permitted. connect() then grants permission and waits for a
 * callback URL. Scripts go in encrypted with the box's key, and their output is read back from the
 * callback URLs the web view loaded, decrypted by Start.text.
 */
package net.melreto.android.flexbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melreto.android.MainActivity;
import net.melreto.android.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlexboxTest {

    /**
     * Lua that prints one line. Stored as "powerDown", it also runs when the app pauses a script
     * started with terminateOnPause.
     */
    private static final String POWER_DOWN = "print(\"powering down\")";

    private UsbDevice box;
    private ActivityController<MainActivity> controller;
    private FlexboxJavaScript bridge;

    @Before
    public void start() throws Exception {
        // Plugged in before the activity exists, with no permission yet. plugIn also resets the
        // box's counters and answering flag, so nothing carries over between tests.
        box = Start.plugIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = (FlexboxJavaScript) shadowOf(controller.get().getBrowser()).getJavascriptInterface("FlexboxJavaScript");
        // Lets start-up finish and discards the URLs it loaded.
        Start.settle(false);
    }

    private void connect() throws Exception {
        Start.grant(controller.get(), box);
        // Waits until a callback URL has been loaded, for 10 s at most.
        Start.settle(true);
    }

    // the texts of the callbacks that came until the final one
    private static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (String url : Start.settle(true))
            texts.add(Start.text(url));
        return texts;
    }

    private List<String> run(String lua, boolean terminateOnPause) throws Exception {
        // processProcedure takes the Lua encrypted with the box's key. Its boolean result is
        // ignored here.
        bridge.processProcedure(Crypter.encode(lua, FlexboxBox.KEY), terminateOnPause);
        return texts();
    }

    @Test
    public void grantConnectsAndDetachResetsUntilTheBoxIsAttachedAgain() throws Exception {
        // Before permission nothing is loaded and the state reads 204. After connecting it reads
        // 200, and the box's serial number and hardware version are reported.
        assertFalse(bridge.isLoaded());
        assertEquals(204, bridge.getState());
        connect();
        assertTrue(bridge.isLoaded());
        assertEquals(200, bridge.getState());
        assertEquals(FlexboxBox.SERIAL_NUMBER, bridge.getSerialnumber());
        assertEquals(FlexboxBox.HARDWARE_VERSION, bridge.getFlexboxType());

        // Detaching drops the connection, after which the serial number reads "error".
        Start.detach(controller.get(), box);
        Start.settle(false);
        assertFalse(bridge.isLoaded());
        assertEquals("error", bridge.getSerialnumber());

        // newIntent goes through onNewIntent to handleUsbIntent. attached() re-adds the box with
        // permission, so it reconnects without another grant.
        controller.newIntent(Start.attached(box));
        Start.settle(true);
        assertEquals(FlexboxBox.SERIAL_NUMBER, bridge.getSerialnumber());
    }

    @Test
    public void getStateIsBusyWhileTheBoxIsStillBeingRead() throws Exception {
        // while the page's poll holds the connection, the connecting script can't reach the box
        synchronized (bridge.getFlexbox()) {
            Start.grant(controller.get(), box);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the connecting work time to start while this thread still holds the bridge's
            // Flexbox.
            Thread.sleep(1000);
            assertEquals(423, bridge.getState());
        }
        // Once the lock is released the connection completes and the state becomes 200.
        Start.settle(true);
        assertEquals(200, bridge.getState());
    }

    @Test
    public void proceduresComeBackEncryptedWithTheBoxKey() throws Exception {
        connect();
        assertEquals(Arrays.asList("hello\n"), run("print(\"hello\")", false));
        // three chunks of at most 50 bytes
        String line = "a line that makes this script longer than one hundred bytes";
        // Each printed line is 60 characters with its newline, 180 in all. The box hands out at
        // most 50 per PRINT packet (50, 50, 50, 30), so the single callback shows that the app
        // joined four reads.
        assertEquals(Arrays.asList((line + "\n").repeat(3)), run("for i = 1, 3 do print(\"" + line + "\") end", false));
        // an empty script is refused with an empty callback
        assertEquals(Arrays.asList(""), run("", false));
    }

    @Test
    public void liveAnswerSendsEachLineAndTerminateStopsTheScript() throws Exception {
        connect();
        bridge.enableLiveAnswer();
        // With live answer on, each printed line arrives in its own callback, and a last callback
        // carries the whole output.
        assertEquals(Arrays.asList("a\n", "b\n", "a\nb\n"), run("print(\"a\") print(\"b\")", false));
        bridge.disableLiveAnswer();

        // The endless loop keeps the box busy. settle(false) only lets the start go through,
        // without waiting for a callback.
        assertTrue(bridge.processProcedure(Crypter.encode("while true do end", FlexboxBox.KEY), false));
        Start.settle(false);
        assertTrue(bridge.luaTerminateRunningProgram());
        assertEquals(Arrays.asList(""), texts());

        // a box that stops answering ends the script with an empty callback
        assertTrue(bridge.processProcedure(Crypter.encode("while true do end", FlexboxBox.KEY), false));
        Start.settle(false);
        // From here the box fails every IN transfer, and the app ends the script with an empty
        // callback.
        FlexboxBox.answering = false;
        assertEquals(Arrays.asList(""), texts());
    }

    @Test
    public void storedValuesAndProceduresAreKeptByName() throws Exception {
        connect();
        // A printed line of the form "store: name; value" is kept under the name. An unknown name
        // gives an empty string.
        run("print(\"store: color; blue\")", false);
        assertEquals("blue", bridge.getStoredValue("color"));
        assertEquals("", bridge.getStoredValue("size"));

        // The procedure is stored encrypted under a name. Both the stored and the stored common
        // call run it and send its output, while an unknown name returns false.
        assertTrue(bridge.storeProcedure(Crypter.encode(POWER_DOWN, FlexboxBox.KEY), "powerDown"));
        assertTrue(bridge.processStoredProcedure("powerDown"));
        assertEquals(Arrays.asList("powering down\n"), texts());
        assertTrue(bridge.processStoredCommonProcedure("powerDown"));
        assertEquals(Arrays.asList("powering down\n"), texts());
        assertFalse(bridge.processStoredProcedure("unknown"));
    }

    @Test
    public void pauseStopsScriptsAndResumeAndDestroyTellTheBox() throws Exception {
        connect();
        bridge.storeProcedure(Crypter.encode(POWER_DOWN, FlexboxBox.KEY), "powerDown");
        // true asks for the script to be stopped on pause. Pausing ends it with an empty callback,
        // then runs the stored powerDown, and further procedures are refused until resume.
        assertTrue(bridge.processProcedure(Crypter.encode("while true do end", FlexboxBox.KEY), true));
        Start.settle(false);
        controller.pause();
        assertEquals(Arrays.asList("", "powering down\n"), texts());
        assertFalse(bridge.processProcedure(Crypter.encode(POWER_DOWN, FlexboxBox.KEY), false));

        controller.resume();
        // On resume an empty callback comes first, followed by a call to
        // flexboxService.resetTransceiverDetection.
        List<String> urls = Start.settle(false);
        assertEquals("", Start.text(urls.get(0)));
        assertTrue(urls.get(1).endsWith("flexboxService.resetTransceiverDetection()"));

        // Tearing the activity down sends the box exactly one RESET packet.
        int resets = FlexboxBox.resets;
        controller.pause().stop().destroy();
        assertEquals(resets + 1, FlexboxBox.resets);
    }
}
