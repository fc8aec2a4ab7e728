/*
 * Pins the hash helpers to known digests, so the login and the sign-up keep producing the same
 * hash for a password.
 */
package com.renrador.android.goodphoton;

import com.renrador.android.goodphoton.util.Strings;
import com.renrador.android.goodphoton.util.Utils;
import com.renrador.android.json.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The password hash of the login (Utils.md5) and of the sign-up (json.Api): MD5 of the UTF-8 text, 32 hex digits. */
@RunWith(RobolectricTestRunner.class)
public class PasswordHashTest {

    @Test
    public void loginAndSignUpHashAlike() {
        // This MD5 starts with two zeros, which must stay.
        String expected = "00db8a4c6be5eb95e01721dae4ea2f69";
        // A non-ASCII password makes the encoding matter; hashing bytes in another charset would
        // give a different digest.
        assertEquals(expected, Utils.md5("пароль132"));
        assertEquals(expected, new Api("demo", "пароль132").getMD5("пароль132"));
    }

    /** Strings.getSHA1 gives all 40 hex digits, a leading zero too. */
    @Test
    public void sha1KeepsItsLeadingZero() {
        // The first byte is 0x05, which would lose a digit if it were formatted without padding.
        assertEquals("05db376c6fa6453bd9c80b31d2c675977851be34", Strings.getSHA1("key7"));
    }
}
