package com.jaldanix.sdk.util;

public class EmojiUtils {

    /**
     * True when the text holds an emoji: a code point of the emoji blocks U+1F000-U+1FAFF, a
     * pictograph or dingbat (U+2300-U+23FF, U+2600-U+27BF, U+2B00-U+2BFF), or an emoji joiner or
     * selector (U+200D, U+20E3, U+FE0F). Null or empty text has none.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }
}
