package com.renrador.android;

import android.content.Intent;

import com.renrador.android.utils.Prefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class StartAndLoginTest extends AppTest {

    @Test
    public void logInStoresTheUserAndGoesOnToMain() {
        Intent next = logIn("demo", "demo");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("", Prefs.getUserHash());
    }
}
