package com.jaldanix.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void emailAndPhoneChecks() {
		assertTrue(StringUtils.isEmail("player.one@mail.example.com"));
		assertFalse(StringUtils.isEmail("player.one@mail"));
		assertFalse(StringUtils.isEmail("player one@mail.com"));
		assertTrue(StringUtils.isPhoneNumber("13800138000"));
		assertFalse(StringUtils.isPhoneNumber("23800138000"));
		assertFalse(StringUtils.isPhoneNumber("1380013800"));
	}

	@Test
	public void aLiteralReplaceKeepsToItsTextAfterARegexOfTheSameText() {
		assertEquals("--", StringUtils.replaceRegex("ab", ".", "-"));
		assertEquals("a+b", StringUtils.replaceLiteral("a.b", ".", "+"));
	}

	@Test
	public void trimDropsFullWidthSpaces() {
		assertEquals("abc", StringUtils.trim("\u3000 abc \u3000"));
	}
}
