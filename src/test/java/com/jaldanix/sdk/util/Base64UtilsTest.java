package com.jaldanix.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilsTest {

    /** The Basic header must be one line even for credentials longer than 57 bytes. */
    @Test
    public void longCredentialsStayOnOneLine() {
        byte[] credentials = "100234:0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef".getBytes();
        assertEquals(java.util.Base64.getEncoder().encodeToString(credentials), Base64Utils.encode(credentials));
    }
}
