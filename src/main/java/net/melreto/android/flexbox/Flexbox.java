/*
 * Drives a USB bulk-transfer device from an Android activity. It finds a matching device, asks for
 * permission, claims interface 0, and then exchanges fixed 64-byte packets that carry a command at
 * index 1 and a rolling nonce at index 2. Scripts arrive encrypted from the web page, are
 * decrypted with a 16-byte key read from the device, split into 50-byte chunks, and run on a
 * LuaThread that pings until the device reports idle. Printed output is drained from the device's
 * ring buffer line by line and parsed for "store" lines; the final output goes to the page's
 * JavaScript callback encrypted, and live lines go as they arrive. The receiver, the constructors
 * and connectDevice all reset shared state through init before reconnecting.
 */
package net.melreto.android.flexbox;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import net.melreto.android.MainActivity;

import static net.melreto.android.flexbox.FlexboxConstants.*;

public class Flexbox {

    // constants
    static final ArrayList<Integer> VENDOR_IDS = new ArrayList<>(Arrays.asList(0x0483, 0x16D0));
    /**
     * The two lists are checked independently by validDevice, so any listed vendor paired with any
     * listed product is accepted.
     */
    static final ArrayList<Integer> PRODUCT_IDS = new ArrayList<>(Arrays.asList(0x5750, 0xA0E7, 0xA0E8, 0x0B1A));
    // state variables
    private MainActivity parentActivity;
    /**
     * Id of the connected device, kept so that a detach broadcast for some other USB device is
     * ignored; 0 until connectDevice succeeds.
     */
    private int systemDeviceId;
    boolean isSending;
    private boolean isConnected;
    /**
     * True while a permission request is outstanding; requestPermission will not ask again until
     * the receiver clears it.
     */
    private boolean pendingIntent;
    /**
     * Time in milliseconds of the last permission request, used to space requests at least 10
     * seconds apart.
     */
    private long alreadyAsked;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn, endpointOut;
    /**
     * Written into every outgoing packet at index 2 and incremented only after a full send and
     * receive succeed; being a byte, it wraps from 127 to -128.
     */
    private byte nonce;
    /**
     * isOnline becomes true only once both serial and type have been parsed from device output;
     * isBusy mirrors the last ping; pause blocks processProcedure between onPause and onResume.
     */
    private boolean isOnline, isBusy, liveAnswer, pause;
    /**
     * Holds 16 bytes filled by readKey and used both to decrypt incoming procedures and to encrypt
     * script output for the callback.
     */
    private byte[] key;
    /**
     * Collects characters until a newline arrives, so a line split across two ring-buffer packets
     * is still handed to processLine whole.
     */
    private StringBuilder incompleteMessageBuffer;
    private StringBuilder messageBuffer;
    private String type;
    private String serial;
    // hashmaps
    HashMap<String, byte[]> procedures;
    /**
     * Name/value pairs parsed from "store" lines printed by scripts, read back through
     * getStoredValue.
     */
    HashMap<String, String> varStore;
    // run lua thread
    private LuaThread runningThread;
    // Intent
    private final String ACTION_USB_RECONNECT = "net.melreto.flexbox.PERMISSION_REQUEST";
    /**
     * Handles two actions: the detach action registered in the constructor, and the permission
     * reply registered only when requestPermission runs.
     */
    private final BroadcastReceiver usbHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This locks on the receiver object, not on the Flexbox instance, so it does not
            // exclude the synchronized Flexbox methods.
            synchronized (this) {
                // intent was for asking for device permissions, and was accepted
                if (intent.getAction().equals(ACTION_USB_RECONNECT)) {
                    Log.d("Flexbox.java", intent.getAction());
                    // Clearing the flag allows searchDevice to ask again later if this reply did
                    // not grant access.
                    pendingIntent = false;
                    if (!parentActivity.getPowerIssues()) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // The broadcast also fires on denial, so permission is checked again here
                        // before opening the device.
                        if (device == null || !Flexbox.validDevice(device) || !parentActivity.getUsbManager().hasPermission(device))
                            return;
                        if (!isOnline) {
                            init();
                            isConnected = connectDevice(device);
                        }
                    }
                }
                // Intent was for returning that a device had been detached
                if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    Log.d("Flexbox.java", intent.getAction());
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (systemDeviceId == device.getDeviceId()) {
                        isOnline = false;
                        // Stops any polling script thread; init then replaces it with a fresh idle
                        // thread and clears key, endpoints and buffers.
                        runningThread.interrupt();
                        init();
                    }
                }
            }
        }
    };

    /**
     * Connects later: the device is only searched for here, and the connection is made when the
     * permission broadcast arrives.
     */
    public Flexbox(MainActivity parent) {
        parentActivity = parent;
        pendingIntent = false;
        registerIntent();
        init();
        isConnected = false;
        searchDevice();
    }

    /**
     * Connects at once when a device is handed in, otherwise falls back to searching and asking
     * for permission.
     */
    public Flexbox(MainActivity parent, UsbDevice device) {
        parentActivity = parent;
        pendingIntent = false;
        registerIntent();
        init();
        if (device != null)
            isConnected = connectDevice(device);
        else {
            isConnected = false;
            searchDevice();
        }
    }

    /**
     * Resets all per-connection state; connection itself is not closed here, and isConnected is
     * left unchanged.
     */
    private void init() {
        isSending = false;
        runningThread = new LuaThread();
        systemDeviceId = 0;
        alreadyAsked = 0;
        procedures = new HashMap<String, byte[]>();
        varStore = new HashMap<String, String>();
        nonce = 0x00;
        isBusy = false;
        incompleteMessageBuffer = new StringBuilder();
        messageBuffer = new StringBuilder();
        isOnline = false;
        liveAnswer = false;
        key = new byte[16];
        type = null;
        serial = null;
        endpointIn = null;
        endpointOut = null;
        pause = false;
    }

    /**
     * Only the detach action is registered here; the permission action is added in
     * requestPermission.
     */
    private void registerIntent() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        parentActivity.registerReceiver(usbHandler, filter);
    }

    // send/receive USB packages
    private synchronized byte[] sendUSB(byte[] bytes) throws Exception {
        byte[] out = new byte[64];
        byte[] in = new byte[64];
        int sent, rec, i;

        if (!isConnected || endpointOut == null || endpointIn == null) {
            isOnline = false;
            throw new Exception("Not Connected!");
        }

        isSending = true;
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        // The nonce overrides whatever the caller placed at index 2.
        out[NONCE] = nonce;
        i = 0;
        // retry up to 3 times
        do {
            i++;
            try {
                sent = connection.bulkTransfer(endpointOut, out, 64, 500);
            } catch (NullPointerException e) {
                init();
                isOnline = false;
                isSending = false;
                throw new Exception("null pointer exception!");
            }
        } while (i < 3 && sent != 64);
        // send failed
        if (sent != 64) {
            init();
            isOnline = false;
            isSending = false;
            throw new Exception("Send Error");
        }

        i = 0;
        // retry up to 3 times
        do {
            i++;
            try {
                rec = connection.bulkTransfer(endpointIn, in, 64, 500);
            } catch (NullPointerException e) {
                init();
                isOnline = false;
                isSending = false;
                throw new Exception("null pointer exception!");
            }
        } while (i < 3 && rec != 64);
        // receive failed
        if (rec != 64) {
            isOnline = false;
            isSending = false;
            throw new Exception("Receive Error");
        }

        // return bytes with a increased nonce
        nonce++;
        return in;
    }

    /**
     * Splits a script into 64-byte packets with a 50-byte payload at offset 14. The script length
     * goes in bytes 4 to 7 and the chunk index in bytes 8 to 11, each least significant byte
     * first. Byte 3 flags the first chunk with 1 and the last with 2. For a 120-byte script:
     * chunks of 50, 50 and 20 bytes with flags 1, 0 and 2; a script of 50 bytes or less gives one
     * chunk with flag 3.
     */
    private Vector<byte[]> createChunks(byte[] script, byte command) throws Exception {
        Vector<byte[]> chunks = new Vector<byte[]>();
        byte[] out;
        // putInt writes big-endian by default; the order call afterwards does not change the bytes
        // already written, so m=0 is the most significant byte.
        byte[] baScriptLength = ByteBuffer.allocate(4).putInt(script.length).order(ByteOrder.BIG_ENDIAN).array();
        byte[] baChunkNumber;
        int chunkNumber = 0, differenz, arrayOffset;
        int chunkSize;

        if (script.length < 1 || command < 1)
            throw new Exception("Error 4");

        while (script.length - (chunkNumber * 50) > 0) {
            differenz = script.length - (chunkNumber * 50);
            chunkSize = 50;
            if ((differenz - chunkSize) < 0)
                chunkSize = script.length - (chunkNumber * 50);
            arrayOffset = chunkNumber * 50;

            out = new byte[64];
            out[0] = 0x01;      // [0] Command Bits
            out[COMMAND_BITS] = command;   // [1] Command
            out[3] = 0x00;      // [3] Bitmask
            baChunkNumber = ByteBuffer.allocate(4).putInt(chunkNumber).order(ByteOrder.BIG_ENDIAN).array();
            for (int m = 0; m < 4; m++) {
                // Reversing the index stores the value least significant first: length 120 gives
                // out[4]=0x78 and out[5..7]=0.
                out[7 - m] = baScriptLength[m];
                out[11 - m] = baChunkNumber[m];
            }
            System.arraycopy(script, arrayOffset, out, 14, chunkSize);
            chunks.add(out);
            chunkNumber++;
        }
        out = chunks.firstElement();
        out[3] = 0x01;
        out = chunks.lastElement();
        // Adding rather than assigning keeps the first-chunk bit when first and last are the same
        // packet, giving 3.
        out[3] += 2;
        return chunks;
    }

    // execute lua script on flexbox
    private boolean executeLua(final byte[] script, final boolean terminateOnP) {
        // still busy
        if (runningThread.isAlive() && isConnected) {
            return false;
        }

        // create new thread
        runningThread = new LuaThread() {
            @Override
            public void run() {
                String out = "";
                messageBuffer = new StringBuilder();
                terminateOnPause = terminateOnP;
                incompleteMessageBuffer = new StringBuilder();
                error = false;

                try {
                    for (byte[] chunk : createChunks(script, EXECUTE_LUA)) {
                        // sendUSB stamps the nonce again, so this assignment has no effect on the
                        // wire.
                        chunk[NONCE] = nonce;
                        if (sendUSB(chunk)[COMMAND_BITS] != STATUS_SUCCEEDED)
                            throw new Exception("script failed");
                    }
                    // Setting busy before polling guarantees at least one ping, which then reports
                    // the real state.
                    isBusy = true;

                    if (!error) {
                        try {
                            // Polls every 100 ms until a ping reports the box free or fails. While
                            // terminateLua is set, a TERMINATE_LUA packet follows every ping.
                            while (isBusy) {
                                sendPing();
                                if (terminateLua) {
                                    byte[] tmp = new byte[64];
                                    tmp[0] = 0x01;
                                    tmp[COMMAND_BITS] = TERMINATE_LUA;
                                    sendUSB(tmp);
                                }
                                Thread.sleep(100);
                            }
                        } catch (InterruptedException e) {
                            // thread interrupted
                        }
                    }
                } catch (Exception ex) {
                    // Any send failure or rejected chunk ends the run with an empty callback,
                    // skipping the ring-buffer read.
                    error = true;
                    callback(out);
                    return;
                }
                try {
                    // A final drain collects output printed after the last ping reported the
                    // device idle.
                    readRingBuffer();
                    if (messageBuffer.length() > 0)
                        out = Crypter.encode(messageBuffer.toString(), key);
                } catch (Exception ex) {
                    // do nothing
                }
                callback(out);
            }
        };
        runningThread.start();
        return !runningThread.error;
    }

    // ping flexbox to check it's state (Busy or Free)
    private synchronized void sendPing() {
        byte[] bytes = new byte[64];
        bytes[0] = 0x01;
        bytes[COMMAND_BITS] = PING;
        try {
            bytes = sendUSB(bytes);
            // flexbox OK?
            if (bytes[COMMAND_BITS] != STATUS_SUCCEEDED && bytes[COMMAND_BITS] != STATUS_BUSY) {
                Log.e("PING", bytes[COMMAND_BITS] + "");
                throw new Exception("Ping Failed!");
            }
            // flexbox busy
            if (bytes[14] != 0)
                isBusy = true;
            else
                isBusy = false;
            // flexbox need to read data
            if (bytes[15] != 0)
                readRingBuffer();
        } catch (Exception e) {
            isOnline = false;
            isBusy = false;
        }
    }

    // read data from flexbox contained in ringbuffer
    private synchronized void readRingBuffer() {
        byte[] bytes;
        byte bufferSize;
        try {
            // read till buffer is empty
            do {
                bytes = new byte[64];
                bytes[0] = 0x01;
                bytes[COMMAND_BITS] = PRINT;
                bytes = sendUSB(bytes);
                if (bytes[COMMAND_BITS] != STATUS_SUCCEEDED)
                    throw new Exception("error");
                bufferSize = bytes[3];
                // data in buffer
                if (bufferSize > 0) {
                    for (int i = 14; i < bytes.length; i++) {
                        // Byte 3 limits how much of the 50-byte payload is real; bytes past it are
                        // ignored.
                        if (i - 14 >= bufferSize)
                            break;
                        incompleteMessageBuffer.append((char) bytes[i]);
                        if ((char) bytes[i] == '\n') {
                            processLine(incompleteMessageBuffer.toString());
                            incompleteMessageBuffer = new StringBuilder();
                        }
                    }
                }
            } while (bytes[3] > 0);
        } catch (Exception ex) {
            // catch error while reading
        }
    }

    // process every line send by flexbox
    private void processLine(String message) {
        String varName, varContent;
        String[] storeAll;

        messageBuffer.append(message);
        if (message.startsWith("store") || message.startsWith("Store")) {
            storeAll = message.replaceAll("\\s*[Ss]tore\\s*:\\s*", "").split(";");
            if (storeAll.length > 1) {
                varName = storeAll[0].trim();
                varContent = storeAll[1].trim();
                varStore.put(varName, varContent);
            }
        }
        // While offline, serial and type are moved out of varStore; once both are known the device
        // counts as online and the info script's output is discarded so it does not reach the
        // page.
        if (!isOnline) {
            if (varStore.containsKey("serial")) {
                serial = varStore.get("serial");
                varStore.remove("serial");
            }
            if (varStore.containsKey("type")) {
                type = varStore.get("type");
                varStore.remove("type");
            }
            if (serial != null && type != null) {
                isOnline = true;
                messageBuffer = new StringBuilder();
                varStore = new HashMap<>();
            }
        }
        if (liveAnswer && isOnline)
            callbackLive(message);
    }

    // get encryption key
    private boolean readKey() {
        byte[] bytes;
        try {
            bytes = new byte[64];
            bytes[0] = 0x01;
            bytes[COMMAND_BITS] = GET_256BIT_KEY;
            bytes = sendUSB(bytes);
            System.arraycopy(bytes, 14, key, 0, 16);
            if (bytes[COMMAND_BITS] == STATUS_SUCCEEDED)
                return true;
        } catch (Exception e) {
            // catch error
        }
        return false;
    }

    /*
    public functions
     */

    // process a encrypted procedure
    public boolean processProcedure(String encrypted, boolean terminateOnPause) {
        if (pause)
            return false;
        try {
            return executeLua(Crypter.decodeAsByte(encrypted, key), terminateOnPause);
        } catch (Exception ex) {
            return false;
        }
    }

    // process a stored procedure
    public boolean processStoredProcedure(String id) {
        if (procedures.containsKey(id))
            return executeLua(procedures.get(id), false);
        else
            return false;
    }

    // store a encrypted procedure
    public boolean storeProcedure(String id, String encrypted) {
        try {
            procedures.put(id, Crypter.decodeAsByte(encrypted, key));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public String getSerialNumber() {
        if (serial != null)
            return serial;
        else
            return "error";
    }

    public String getFlexboxType() {
        if (type != null)
            return type;
        else
            return "error";
    }

    public void disableLiveAnswer() {
        liveAnswer = false;
    }

    public void enableLiveAnswer() {
        liveAnswer = true;
    }

    /**
     * Only sets a flag; the polling loop in executeLua then sends TERMINATE_LUA after each ping
     * until the device reports idle.
     */
    public void luaTerminateRunningProgram() {
        try {
            if (runningThread.isAlive())
                if (runningThread.terminateLua == false)
                    runningThread.terminateLua = true;
        } catch (Exception ex) {
            // ignore error
        }
    }

    /*
    return a saved value
     */
    public String getStoredValue(String key) {
        if (varStore.containsKey(key)) {
            return varStore.get(key);
        } else
            return "";
    }

    /*
    return HTTP status code
    200 --> online
    204 --> OK
    423 --> busy
     */
    public int getState() {
        // Pings first so isBusy is current; 204 means idle, 423 busy, and 200 replaces either
        // whenever the device is online, so 204 and 423 are only seen while offline.
        int rtn;
        sendPing();
        if (!isBusy && (!runningThread.isAlive() || runningThread.error))
            rtn = 204;
        else
            rtn = 423;
        if (isOnline)
            rtn = 200;
        else {
            // With no endpoints the device was never connected or was reset by init, so a new
            // search and permission request is started.
            if (endpointIn == null && endpointOut == null)
                searchDevice();
        }
        return rtn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Stops any script left running on the device and drains its output, then runs the info script
     * whose "store" lines set serial and type.
     */
    public void readInitialData() {

        sendPing();
        if (isBusy) {
            try {
                byte[] bytes = new byte[64];
                bytes[0] = 0x01;
                bytes[COMMAND_BITS] = TERMINATE_LUA;
                sendUSB(bytes);
            } catch (Exception e) {
            }
            readRingBuffer();
        }

        // The reply is parsed by processLine while offline, which is what switches isOnline to
        // true.
        executeLua((INFO_LUA).getBytes(), false);
    }

    /*
    run javascript callback function for async return
     */
    private void callback(final String value) {

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentActivity.getBrowser().loadUrl("javascript: flexbox.activeX.callback('" + escapeJsString(value) + "')");
            }
        });
    }

    /*
    run javascript callback function (live data)
     */
    private void callbackLive(final String value) {

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentActivity.getBrowser().loadUrl("javascript: flexbox.activeX.callbackLive('" + escapeJsString(value) + "')");
            }
        });

    }

    /*
    encode a value for use inside a single-quoted javascript string literal
     */
    private static String escapeJsString(String value) {
        if (value == null)
            return "null";
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == ',' || c == ':' || c == ';' || c == '_' || c == '-')
                builder.append(c);
            else
                builder.append(String.format("\\u%04x", (int) c));
        }
        return builder.toString();
    }

    /*
    USB functions
     */
    private void requestPermission(UsbDevice device, Context context) {
        // Skips the request while one is pending or within 10000 ms of the last one, so repeated
        // getState calls do not flood the user with dialogs.
        if (!validDevice(device) || pendingIntent || alreadyAsked + 10000 >= System.currentTimeMillis())
            return;

        // add Intent
        IntentFilter filter = new IntentFilter(ACTION_USB_RECONNECT);
        parentActivity.registerReceiver(usbHandler, filter);
        // request permission
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_RECONNECT), 0);
        alreadyAsked = System.currentTimeMillis();
        pendingIntent = true;
        parentActivity.getUsbManager().requestPermission(device, permissionIntent);
    }

    /**
     * Picks the last matching device in the map's iteration order and only asks for permission;
     * connection happens in the receiver.
     */
    private void searchDevice() {
        UsbDevice device = null;
        HashMap<String, UsbDevice> deviceList = parentActivity.getUsbManager().getDeviceList();
        for (String key : deviceList.keySet()) {
            UsbDevice tmp = deviceList.get(key);
            if (validDevice(tmp))
                device = tmp;
        }
        if (device != null)
            requestPermission(device, parentActivity);
    }


    private static boolean validDevice(UsbDevice device) {
        return VENDOR_IDS.contains(device.getVendorId()) && PRODUCT_IDS.contains(device.getProductId());
    }

    // Connect device
    private boolean connectDevice(UsbDevice device) {
        UsbInterface iface = null;

        if (isOnline)
            return true;

        init();
        // connecting to USB device
        if (device != null && parentActivity.getUsbManager() != null) {
            try {
                iface = device.getInterface(0);
                listEndpoints(iface);
                connection = parentActivity.getUsbManager().openDevice(device);
            } catch (Exception e) {
                return false;
            }
        }

        if (iface != null && connection != null && connection.claimInterface(iface, true)) {
            isConnected = true;
            sendPing();
            // if flexbox is busy kill thread or terminate program
            if (isBusy && !runningThread.isAlive()) {
                try {
                    byte[] bytes = new byte[64];
                    bytes[0] = 0x01;
                    bytes[COMMAND_BITS] = TERMINATE_LUA;
                    sendUSB(bytes);
                } catch (Exception e) {
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                sendPing();
            }
            if (readKey())
                readInitialData();
            // Recorded last so the detach handler only matches a device that got this far.
            systemDeviceId = device.getDeviceId();
        } else {
            if (connection != null)
                connection.close();
            return false;
        }
        return true;
    }

    /**
     * Every endpoint that is not OUT is taken as IN; with several of one direction, the last one
     * wins.
     */
    private void listEndpoints(UsbInterface iface) {
        final int count = iface.getEndpointCount();
        for (int index = 0; index < count; index++) {
            if (iface.getEndpoint(index).getDirection() == UsbConstants.USB_DIR_OUT) {
                endpointOut = iface.getEndpoint(index);
            } else {
                endpointIn = iface.getEndpoint(index);
            }
        }
    }

    // debug funktion for e.g. hexdump
    private String byteArrayToString(byte[] in) {
        if (in == null)
            return "NO DATA";
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (byte b : in)
            builder.append((Integer.parseInt(String.format("%02X", b), 16)) + ", ");
        // Removes the trailing ", " left after the last element.
        builder.deleteCharAt(builder.length() - 1);
        builder.deleteCharAt(builder.length() - 1);
        builder.append("]");
        return builder.toString();
    }

    /*
    not implemented yet
     */
    public String getError() {
        return "Not implemented yet!";

    }


    /*
    Lifecycle
     */
    public void onPause() {
        pause = true;
        if (runningThread.isAlive()) {
            try {
                if (runningThread.terminateOnPause) {
                    runningThread.terminateLua = true;
                    runningThread.join();
                    processStoredProcedure("powerDown");
                }
                // set timeout for thread
                runningThread.join(2000);
                if (runningThread.isAlive()) {
                    runningThread.terminateLua = true;
                    runningThread.join();
                }
                runningThread.interrupt();
            } catch (Exception ex) {
                // catch exception --> OK
            }
        }
        parentActivity.onMyPause();
    }

    public void onResume() {
        // The page is reset only when resuming from an actual pause, the device answers the ping,
        // and no script is still running.
        boolean wasPaused = pause;
        pause = false;
        byte[] bytes = new byte[64];
        bytes[0] = 0x01;
        bytes[COMMAND_BITS] = PING;
        try {
            bytes = sendUSB(bytes);
            if (bytes[COMMAND_BITS] == STATUS_SUCCEEDED && wasPaused) {
                if (!runningThread.isAlive()) {
                    callback("");
                    parentActivity.getBrowser().loadUrl("javascript: angular.element('body').scope().flexboxService.resetTransceiverDetection()");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unregisters the receiver, asks the device to reset, and always closes the connection even if
     * the reset packet fails.
     */
    public void onDestroy() {
        parentActivity.unregisterReceiver(usbHandler);
        byte[] bytes = new byte[64];
        bytes[0] = 0x01;
        bytes[COMMAND_BITS] = RESET;
        try {
            sendUSB(bytes);
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    public void Init() {

    }

    public void CloseQuietly() {

    }

    /**
     * Flags are shared between the script thread and callers: terminateLua asks the polling loop
     * to send TERMINATE_LUA, terminateOnPause makes onPause stop the script, and error marks a
     * failed send.
     */
    class LuaThread extends Thread {
        public boolean error;
        public boolean terminateOnPause;
        public boolean terminateLua;

        public LuaThread() {
            error = false;
            terminateLua = false;
        }
    }
}
