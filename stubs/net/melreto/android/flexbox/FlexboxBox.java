/*
 * Stand-in for the Flexbox box on USB (a device, not rebuilt here). It is a Robolectric shadow of
 * UsbDeviceConnection, named in robolectric.properties, that answers the app's 64-byte packets as
 * FlexboxConstants and Flexbox describe them, and runs the Lua it is sent with LuaJ.
 */
package net.melreto.android.flexbox;

import static net.melreto.android.flexbox.FlexboxConstants.*;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class FlexboxBox extends ShadowUsbDeviceConnection {

    // the box's own settings
    public static final String SERIAL_NUMBER = "FB2-004217";
    public static final String HARDWARE_VERSION = "FLEXBOX2-REV3";
    public static final byte[] KEY = "stand-in box key".getBytes(StandardCharsets.US_ASCII);

    // what the running script printed and the app has not read yet
    private static final StringBuilder output = new StringBuilder();
    private static final ByteArrayOutputStream script = new ByteArrayOutputStream();
    private static Thread running;
    private static volatile boolean terminate;
    /** RESET packets received */
    public static int resets;
    /** false: the box hangs and answers no packet */
    public static volatile boolean answering = true;

    // the answer to an OUT packet, for the IN transfer of the thread that sent it
    private final ThreadLocal<byte[]> answer = new ThreadLocal<>();

    /** The box as Android lists it: one interface with a bulk OUT and a bulk IN endpoint. */
    public static UsbDevice device() {
        UsbInterface iface = new UsbInterface(0, 0, "Flexbox", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "Flexbox", 0x80, 50);
        config.setInterfaces(new Parcelable[] {iface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", Flexbox.VENDOR_IDS.get(0), Flexbox.PRODUCT_IDS.get(0),
                0, 0, 0, "Flexbox", "Flexbox", "1.00", new UsbConfiguration[] {config}, SERIAL_NUMBER,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL_NUMBER;
                    }
                });
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * The timeout is ignored here. An IN transfer returns at once, with -1 when no earlier OUT on
     * the same thread left an answer or when answering is false. Android's bulkTransfer waits up
     * to the timeout before failing.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            answer.set(answer(Arrays.copyOfRange(buffer, offset, offset + length)));
            return length;
        }
        byte[] in = answer.get();
        answer.remove();
        if (in == null || !answering)
            return -1;
        length = Math.min(length, in.length);
        System.arraycopy(in, 0, buffer, offset, length);
        return length;
    }

    private static synchronized byte[] answer(byte[] out) {
        byte[] in = new byte[64];
        in[0] = 0x01;
        in[COMMAND_BITS] = STATUS_SUCCEEDED;
        switch (out[COMMAND_BITS]) {
            case PING:
                in[14] = (byte) (isRunning() ? 1 : 0);
                in[15] = (byte) (output.length() > 0 ? 1 : 0);
                break;
            case GET_256BIT_KEY:
                System.arraycopy(KEY, 0, in, 14, KEY.length);
                break;
            case EXECUTE_LUA:
                if (isRunning()) {
                    in[COMMAND_BITS] = STATUS_BUSY;
                    break;
                }
                if ((out[3] & 1) != 0)
                    script.reset();
                int size = Math.min(50, leastByteFirst(out, 4) - leastByteFirst(out, 8) * 50);
                script.write(out, 14, size);
                if ((out[3] & 2) != 0)
                    run(new String(script.toByteArray(), StandardCharsets.ISO_8859_1));
                break;
            case PRINT:
                int count = Math.min(50, output.length());
                in[3] = (byte) count;
                for (int i = 0; i < count; i++)
                    in[14 + i] = (byte) output.charAt(i);
                output.delete(0, count);
                break;
            case TERMINATE_LUA:
                terminate = true;
                break;
            case RESET:
                clear();
                resets++;
                break;
            default:
                in[COMMAND_BITS] = 0;
        }
        return in;
    }

    private static int leastByteFirst(byte[] packet, int at) {
        return (packet[at] & 0xFF) | (packet[at + 1] & 0xFF) << 8 | (packet[at + 2] & 0xFF) << 16
                | (packet[at + 3] & 0xFF) << 24;
    }

    private static boolean isRunning() {
        return running != null && running.isAlive();
    }

    private static synchronized void print(String line) {
        output.append(line);
    }

    private static void run(final String source) {
        terminate = false;
        running = new Thread(() -> {
            Globals globals = JsePlatform.standardGlobals();
            globals.load(new DebugLib());
            globals.set("print", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 1; i <= args.narg(); i++)
                        line.append(i > 1 ? "\t" : "").append(args.arg(i).tojstring());
                    print(line.append('\n').toString());
                    return NONE;
                }
            });
            LuaTable flexBox2 = new LuaTable();
            flexBox2.set("getSerialNumber", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return varargsOf(valueOf(0), valueOf(SERIAL_NUMBER));
                }
            });
            flexBox2.set("getHardwareVersion", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return valueOf(HARDWARE_VERSION);
                }
            });
            globals.set("flexBox2", flexBox2);
            // every 1000 instructions: stop once TERMINATE_LUA or RESET came
            globals.get("debug").get("sethook").call(new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    if (terminate)
                        throw new LuaError("terminated");
                    return NONE;
                }
            }, LuaValue.valueOf(""), LuaValue.valueOf(1000));
            try {
                globals.load(source, "=script").call();
            } catch (LuaError e) {
                // a script error or a termination ends the run
            }
        });
        running.start();
    }

    private static synchronized void clear() {
        terminate = true;
        output.setLength(0);
        script.reset();
    }

    public static void reset() {
        clear();
        resets = 0;
        answering = true;
    }
}
