/*
 * Maps an extension such as "pdf" to its MIME type through Android's MimeTypeMap; an unknown
 * extension gives null.
 */
package com.ixvatia.tools;

import android.webkit.MimeTypeMap;

public class MimeUtils {
    public static String guessMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
