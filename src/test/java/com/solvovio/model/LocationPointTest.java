/*
 * Checks that like and unlike state on LocationPoint is kept per place id, through the given
 * context: liking id 7 leaves id 8 unliked, and unlike clears it again.
 */
package com.solvovio.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationPointTest {

    @Test
    public void likeAndUnlikeAreKeptPerPlace() {
        Context context = RuntimeEnvironment.getApplication();
        LocationPoint place = new LocationPoint();
        place.id = 7;
        LocationPoint other = new LocationPoint();
        other.id = 8;

        // A new application under Robolectric starts with no place liked.
        assertFalse(place.isLiked(context));
        place.like(context);
        assertTrue(place.isLiked(context));
        assertFalse(other.isLiked(context));
        place.unlike(context);
        assertFalse(place.isLiked(context));
    }
}
