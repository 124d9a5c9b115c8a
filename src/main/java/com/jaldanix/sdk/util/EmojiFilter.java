/*
 * Scans a string for emoji one code point at a time; containsEmoji stops at the first match, and
 * isEmoji holds the ranges.
 */
package com.jaldanix.sdk.util;

/**
 * Finds emoji in typed text: pictographs and emoticons (U+1F000 to U+1FAFF, which also holds the
 * flag letters), the symbol and dingbat blocks U+2600 to U+27BF, the symbols U+2B00 to U+2BFF
 * and the emoji variation selector U+FE0F. CJK text and its punctuation are not affected.
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        int i = 0;
        while (i < source.length()) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            // Steps over a surrogate pair as one character: for "a" followed by U+1F600, i goes 0,
            // 1, 3. A lone surrogate is tested as itself, matches no range and advances by 1.
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F;
    }
}
