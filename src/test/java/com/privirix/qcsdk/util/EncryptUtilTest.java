package com.privirix.qcsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {
    @Test
    public void aesGcmRoundTripsThroughTheNativeLibrary() {
        String body = "{\"account\":\"13800000000\",\"名\":\"测试\"}";
        String message = EncryptUtil.encryptAesGcm(body, "1765000000");
        assertNotEquals(body, message);
        assertNotEquals("a fresh IV each time", message, EncryptUtil.encryptAesGcm(body, "1765000000"));
        assertEquals(body, EncryptUtil.decryptAesGcm(message, "1765000000"));
    }

    @Test
    public void aesGcmRefusesATamperedMessageOrAnotherKey() {
        String message = EncryptUtil.encryptAesGcm("{\"code\":200}", "1765000000");
        assertNull(EncryptUtil.decryptAesGcm(message, "1765000001"));
        char[] c = message.toCharArray();
        c[20] = c[20] == 'A' ? 'B' : 'A';
        assertNull(EncryptUtil.decryptAesGcm(new String(c), "1765000000"));
        assertNull(EncryptUtil.decryptAesGcm("not base64!", "1765000000"));
    }
}
