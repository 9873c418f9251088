/*
 * Checks the links screen. Rows seeded under links appear newest first, and a tapped row opens
 * UrlLoader2, whose WebView loads that row's URL. The list stops updating once the home button
 * replaces it.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class LinksTest extends RobolectricBase {

    @Test
    public void linksListNewestFirstAndOpenInTheWebView() throws Exception {
        put("links", "{a1:{linkName:'Old',linkURl:'https://example.com/old'},a2:{linkName:'New',linkURl:'https://example.com/new'}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.buttonLinks).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Key a2 sorts after a1, so New is listed first and Old sits at row 1.
        assertEquals(Arrays.asList("New", "Old"), texts(list));
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlLoader2.class.getName(), intent.getComponent().getClassName());
        UrlLoader2 page = Robolectric.buildActivity(UrlLoader2.class, intent).setup().get();
        assertEquals("https://example.com/old", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Once another screen replaces the links, their list no longer follows the data.
        activity.findViewById(R.id.buttonHome).performClick();
        idle();
        put("links/a3", "{linkName:'Newer',linkURl:'https://example.com/newer'}");
        // Still two rows: the new a3 entry never reached the list.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
