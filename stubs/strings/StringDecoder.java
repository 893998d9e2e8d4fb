/*
 * Stand-in for the hidden-strings decoder. It decodes nothing: the bytes are handed back as
 * text and the key is ignored, so the strings the code hides stay hidden.
 */
package strings;

import java.nio.charset.StandardCharsets;

public class StringDecoder {
    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
