package com.valnono.health.utils.log;

import android.util.Log;

/**
 * Draws the frame around the blocks that JsonLogger and XmlLogger print: a top line before the
 * content and a bottom line after it. The content lines themselves start with "║ ".
 */
public class LogBorder {

    private static final String TOP_BORDER =
            "╔════════════════════════════════════════════════════════════════════════════════";
    private static final String BOTTOM_BORDER =
            "╚════════════════════════════════════════════════════════════════════════════════";

    /**
     * Prints the top (top = true) or the bottom frame line under the given tag.
     */
    public static void setBorder(String tag, boolean top) {
        Log.d(tag, top ? TOP_BORDER : BOTTOM_BORDER);
    }

    /**
     * True for lines that carry no content inside a frame: blank lines and the frame lines
     * themselves.
     */
    public static boolean isBorderLine(String line) {
        return line.trim().length() == 0 || TOP_BORDER.equals(line) || BOTTOM_BORDER.equals(line);
    }
}
