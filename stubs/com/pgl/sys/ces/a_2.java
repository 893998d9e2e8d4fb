/*
 * Stand-in for Pangle's response decoder (com.pgl.sys.ces): meta() hands the body back as text,
 * decoding nothing.
 */
package com.pgl.sys.ces;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class a_2 {
    public static Object meta(int code, Context context, byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
