/*
 * Packet offsets, command and status byte codes shared with Flexbox, plus the Lua script it runs
 * on connect to print the "store:" lines that supply serial number and hardware type.
 */
package net.melreto.android.flexbox;

public class FlexboxConstants {

    static final int COMMAND_BITS = 1;
    static final int NONCE = 2;
    static final byte PRINT = 0x25;
    static final byte GET_256BIT_KEY = 0x23;
    static final byte PING = 0x1B;
    static final byte EXECUTE_LUA = 0x26;
    static final byte TERMINATE_LUA = 0x27;
    static final byte RESET = 0x1F;
    static final byte STATUS_BUSY = 0x12;
    static final byte STATUS_SUCCEEDED = 0x0A;

    static final String INFO_LUA = "a,b = flexBox2.getSerialNumber();print(\"store: serial;\"..b);" +
            "a = flexBox2.getHardwareVersion();print(\"store: type;\"..a);";
}
