/*
 * Checks that the R constants for the Unity view, the game name, the content description and two
 * themes resolve to resources of the expected type and name in the built resource table.
 * getResourceTypeName and getResourceEntryName throw NotFoundException for an id missing from the
 * table, so a stale id fails the test as surely as a wrong name.
 */
package com.jalvevel.sdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    @Test
    public void handWrittenIdsNameTheirResourcesInTheBuiltTable() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("id/unitySurfaceView", res.getResourceTypeName(R.id.unitySurfaceView) + "/" + res.getResourceEntryName(R.id.unitySurfaceView));
        assertEquals("string/game_name", res.getResourceTypeName(R.string.game_name) + "/" + res.getResourceEntryName(R.string.game_name));
        assertEquals("game_view_content_description", res.getResourceEntryName(R.string.game_view_content_description));
        assertEquals("style/BaseUnityTheme", res.getResourceTypeName(R.style.BaseUnityTheme) + "/" + res.getResourceEntryName(R.style.BaseUnityTheme));
        assertEquals("UnityThemeSelector", res.getResourceEntryName(R.style.UnityThemeSelector));
        // A dot in a style name becomes an underscore in the R field, so
        // UnityThemeSelector_Translucent names UnityThemeSelector.Translucent.
        assertEquals("UnityThemeSelector.Translucent", res.getResourceEntryName(R.style.UnityThemeSelector_Translucent));
    }
}
