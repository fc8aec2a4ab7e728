/*
 * Checks that the two copies of the version helpers, MaxTrack's and LoginFragment's, give the same
 * results.
 */
package com.renrador.android.application;

import com.renrador.android.fragment.LoginFragment;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The update checks compare versions as numbers: MaxTrack's (main screen, dashboard) and LoginFragment's own. */
public class VersionNumberTest {

    @Test
    public void dottedVersionBecomesANumber() {
        // 3.3.42 reads as 3342, its digits with the dots dropped.
        assertEquals(3342, MaxTrack.StringConvertInt("3.3.42"));
        assertEquals(3342, LoginFragment.StringConvertInt("3.3.42"));
    }

    /** The separator is literal text, not a regex; empty pieces are kept. */
    @Test
    public void splitKeepsEmptyPieces() {
        String[] pieces = {"3", "", "41", ""};
        assertArrayEquals(pieces, MaxTrack.mySplit("3..41.", "."));
        assertArrayEquals(pieces, LoginFragment.mySplit("3..41.", "."));
        // An empty input still gives one empty piece, not an empty array.
        assertArrayEquals(new String[]{""}, MaxTrack.mySplit("", "."));
        assertArrayEquals(new String[]{"a", "b"}, MaxTrack.mySplit("a->b", "->"));
    }
}
