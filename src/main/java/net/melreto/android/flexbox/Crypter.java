/*
 * Encrypts and decrypts with AES in CTR mode and packages each result as Base64 text. The encode
 * overloads turn a hex key string into bytes through getKey and text into bytes through getBytes,
 * then all meet in encode(byte[], byte[]), which puts a fresh random 16-byte IV in front of the
 * ciphertext. decodeAsByte(String, byte[]) undoes that layout, and the decode and Common variants
 * wrap it. Both directions must use the same key bytes, and the String forms rely on the platform
 * default charset on both sides.
 */
package net.melreto.android.flexbox;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypter {

    private static final String COMMONKEY = "COMMON_KEY_HEX_PLACEHOLDER";

    private static final Logger mainLogger = Logger.getLogger(Crypter.class.getName());

    /**
     * One generator is shared by every encode call, so each message gets its own random IV.
     */
    private static final SecureRandom ivRandom = new SecureRandom();

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static int[] toInt = new int[128];

    static{
        for(int i=0; i < ALPHABET.length; i++){
            toInt[ALPHABET[i]]= i;
        }
    }

    public static String encode64(byte[] c) {
        return Base64.encodeToString(c, Base64.DEFAULT);
    }

    public static byte[] decode64(String c) {
        return Base64.decode(c, Base64.DEFAULT);
    }

    // Converts a hex string into its bytes.
    private static byte[] getKey(String key) {
        // Two hex digits make one byte, so an odd-length string drops its last character; for
        // example "1f" gives 1*16 + 15 = 31.
        byte[] bkey = new byte[key.length() / 2];
        for(int i = 0; i < bkey.length; i++ ) {
            bkey[i] = (byte) (charValue(key.charAt(2 * i)) * 16
                    + charValue(key.charAt(2 * i + 1)));
        }
        return bkey;
    }

    private static int charValue(char charKey) {
        // Accepts '0'-'9', 'A'-'F' and 'a'-'f' by their ASCII ranges; any other character is
        // logged and yields -1, which getKey still folds into the byte.
        if (charKey > 47 && charKey < 58)
            return charKey - 48;

        if (charKey > 64 && charKey < 71)
            return charKey - 65 + 10;

        if (charKey > 96 && charKey < 103)
            return charKey - 97 + 10;

        mainLogger.log(Level.WARNING, "Char not found: ''{0}''", charKey);
        return -1;
    }

    public static String decodeCommon(final String encrypted) throws Exception {
        return decode(encrypted, COMMONKEY);
    }

    public static String encodeCommon(final String decrypted) {
        return encode(decrypted, COMMONKEY);
    }

    public static byte[] decodeCommonAsByte(final String encrypted) throws Exception {
        return decodeAsByte(encrypted, COMMONKEY);
    }

    public static String encode(final String decrypted, final String key) {
        return encode(decrypted.getBytes(), getKey(key));
    }

    public static String encode(byte[] decrypted, final String key) {
        return encode(decrypted, getKey(key));
    }

    public static String encode(final String decrypted, final byte[] key) {
        return encode(decrypted.getBytes(), key);
    }

    // Output is Base64 of the 16-byte IV followed by the ciphertext.
    public static String encode(byte[] decrypted, final byte[] key) {
        mainLogger.log(Level.FINEST, "Cryper encode");
        // The key must have a length AES accepts (16, 24 or 32 bytes), otherwise cipher.init
        // throws and the catch below rethrows it as IllegalStateException.
        final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        final byte[] iv = new byte[16];
        byte[] encrypted;

        // CTR with NoPadding keeps the ciphertext the same length as the input, so this buffer
        // fits the IV plus the ciphertext exactly.
        final byte[] together = new byte[iv.length +decrypted.length];
        ivRandom.nextBytes(iv);

        final IvParameterSpec ivSpec = new IvParameterSpec(iv);


        try {
            Cipher cipher;
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            encrypted = cipher.doFinal(decrypted);

        } catch (Exception e) {
            mainLogger.log(Level.WARNING, "Had some Problems encoding our Stuff!", e);
            throw new IllegalStateException(e);
        }

        System.arraycopy(iv, 0, together, 0, iv.length);
        // Places the ciphertext after the IV; for example, a 5-byte message gives 21 bytes before
        // Base64.
        for (int i = 0; i < together.length - iv.length; i++) {
            together[i + iv.length] = encrypted[i];
        }

        // Base64.DEFAULT can insert line breaks into the output, and decodeAsByte strips them
        // before decoding.
        return encode64(together);

    }


    public static String decode(final String encrypted, final String key) throws Exception {
        return new String(decodeAsByte(encrypted, key));
    }

    public static String decode(final String encrypted, final byte[] key) throws Exception {
        return new String(decodeAsByte(encrypted, key));
    }

    public static byte[] decodeAsByte(final String encrypted, final String key) throws Exception {
        return decodeAsByte(encrypted, getKey(key));
    }

    public static byte[] decodeAsByte(String encrypted, byte[] key) throws Exception {

        final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        final byte[] together = decode64(encrypted.replaceAll("\\n", ""));
        final byte[] iv = new byte[16];
        // Input that decodes to fewer than 16 bytes gives a negative length here and throws;
        // exactly 16 bytes decrypts to an empty array.
        final byte[] decrypted = new byte[together.length - 16];
        final byte[] decipherText;

        System.arraycopy(together, 0, iv, 0, 16);
        System.arraycopy(together, 16, decrypted, 0, decrypted.length);

        final IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // Unlike encode, this method lets checked cipher exceptions, such as those from a bad key
        // length, reach the caller unwrapped.
        final Cipher cipher = Cipher.getInstance(
                "AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        decipherText = cipher.doFinal(decrypted);
        return decipherText;

    }

}
