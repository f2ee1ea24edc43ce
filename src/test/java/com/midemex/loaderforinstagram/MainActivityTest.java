/*
 * Tests feed loading in MainActivity. One test serves the stub feed from a local HttpServer bound
 * to the port and path of feed_url. The other starts no server, so the connection fails. launch is
 * shared with LaunchApp and MediaItemActivityTest's callers, and it returns once the feed has
 * either filled the grid or raised a toast.
 */
package com.midemex.loaderforinstagram;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher and runs its looper until the feed has loaded or failed. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Stops when the grid has items or a toast appeared, otherwise after 500 passes of about
        // 10 ms each. idle runs the posted main-thread work, such as onPostExecute.
        for (int i = 0; i < 500 && grid.getCount() == 0 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void feedFillsTheGrid() throws Exception {
        byte[] feed = Files.readAllBytes(Paths.get("stubs/feed/feed.json"));
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.feed_url));
        // The server must be listening before launch, because onCreate starts the request at once;
        // a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The declared length equals the byte count, so the client reads to the end of the
            // feed and stops.
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = launch();
            GridView grid = (GridView) activity.findViewById(R.id.gridView);
            assertEquals(3, grid.getCount());
            int side = activity.getResources().getDisplayMetrics().widthPixels / 3;
            for (int i = 0; i < 3; i++) {
                View tile = grid.getAdapter().getView(i, null, grid);
                // Only tile 1 shows the play icon, which marks the stub's second post as the only
                // video.
                assertEquals(i == 1 ? View.VISIBLE : View.GONE,
                        tile.findViewById(R.id.imagePlayIcon).getVisibility());
                // A tile fresh from getView still shows its loading spinner, since its thumbnail
                // has not arrived.
                assertEquals(View.VISIBLE, tile.findViewById(R.id.pbMediaGridLoading).getVisibility());
                // Matches the widthPixels / 3 tile size set in onCreate.
                assertEquals(side, tile.findViewById(R.id.imageMediaItem).getLayoutParams().width);
                tile.performClick();
            }
            // This first pop is tile 2's intent, and its caption extra is empty.
            assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("caption_text"));
            Intent video = shadowOf(activity).getNextStartedActivity(); // last tap first
            assertEquals("bob", video.getStringExtra("user_name"));
            assertEquals("1002", video.getStringExtra("media_id"));
            // For a video post, the download URL is the standard-resolution video URL.
            assertEquals("http://localhost:8765/clip.mp4", video.getStringExtra("media_hd_url_download"));
            assertEquals(4, video.getIntExtra("likes_num", 0));
        } finally {
            // Stopping with no delay frees the port for the next test that binds it.
            server.stop(0);
        }
    }

    @Test
    public void feedThatCannotBeReadToastsAndLeavesGridEmpty() throws Exception {
        // Without a server, openStream throws, so the task returns false.
        MainActivity activity = launch();
        assertEquals("Error connecting", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView)).getCount());
    }
}
