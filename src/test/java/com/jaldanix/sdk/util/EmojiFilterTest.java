package com.jaldanix.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmojiFilterTest {

    @Test
    public void emojiAreFoundButTextAndCjkPunctuationPass() {
        assertTrue(EmojiFilter.containsEmoji("ab\uD83D\uDE00"));
        assertTrue(EmojiFilter.containsEmoji("\u2600"));
        assertFalse(EmojiFilter.containsEmoji("玩家_01，你好！【】…"));
    }
}
