/*
 * Launches MainActivity through MainActivityTest.launch and prints what a user would see, in place
 * of running it on a device. First it reports any toast, which shows the feed failed. It then runs
 * the main looper for about three seconds so thumbnails can load. Next it clicks each laid-out
 * tile, printing the intent each click starts. Finally it opens MediaItemActivity with the first
 * tile's intent and prints that screen's fields.
 */
package com.midemex.loaderforinstagram;

import static android.os.Looper.getMainLooper;
import static com.midemex.loaderforinstagram.MediaItemActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The host's part in starting the app (README, "Start"): runs MainActivity under Robolectric and
 * prints the grid and the first post's screen. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity main = MainActivityTest.launch();
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // Each pass sleeps in real time so background loads can finish, then advances the looper
        // clock by 100 ms so their posted results run. Thirty passes come to about 3 s.
        for (int i = 0; i < 30; i++) { // lets the grid lay out and the thumbnails load
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Grid: " + grid.getCount() + " tiles, " + grid.getNumColumns() + " a row");
        Intent first = null;
        // Only child views that exist, meaning tiles actually laid out, are visited, which can be
        // fewer than getCount.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tile.performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // exactly once.
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Keeps only the intent from the first tile that was clicked.
            first = first == null ? opened : first;
            System.out.println("  tile " + i + ": " + opened.getStringExtra("user_name") + ", "
                    + (shown(tile, R.id.imagePlayIcon) ? "video" : "photo") + ", thumbnail "
                    + (shown(tile, R.id.pbMediaGridLoading) ? "not loaded" : "loaded"));
        }
        // first stays null when no tile was laid out, and then no post screen is built.
        if (first != null) {
            MediaItemActivity post = Robolectric.buildActivity(MediaItemActivity.class, first).setup().get();
            System.out.println("Post: user " + text(post, R.id.tvUsername) + ", age " + text(post, R.id.tvPostAge)
                    + ", likes " + text(post, R.id.tvLikes) + ", caption \"" + text(post, R.id.tvCaptionText) + "\"");
        }
    }

    /**
     * Counts a view as shown only when it is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
