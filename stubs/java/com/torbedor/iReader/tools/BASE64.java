// Stands in for the host app's BASE64 decoder.
package com.torbedor.iReader.tools;

import android.util.Base64;

public class BASE64 {
    public static byte[] decode(String s) {
        return s == null ? null : Base64.decode(s, Base64.DEFAULT);
    }
}
