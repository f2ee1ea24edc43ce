/*
 * Tests MediaItemActivity and the intent a grid tile sends to it. tapTile fills a GridViewAdapter
 * with two posts inside a bare host activity, clicks one tile and captures the started intent;
 * open then starts the post screen with that intent. Together the tests cover the extras, the
 * post's text and icons, the download button, video playback, photo taps, offline behaviour and
 * the ways the screen closes.
 */
package com.midemex.loaderforinstagram;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnykov.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MediaItemActivityTest {

    /** Taps tile 0 (photo "p0" by ann) or 1 (video "v1" by bob, no like count) of a grid. */
    private static Intent tapTile(int position) {
        // A plain Activity is enough to host the adapter, and its shadow records the activity the
        // tile click starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridViewAdapter adapter = new GridViewAdapter(host);
        adapter.setLayoutParam(100, 100);
        // Arguments follow setData's order. Post 0 was created 300 000 ms ago, which is 5 minutes
        // and shows as "5m". "no_url" marks post 0 as having no video, and post 1 has a null like
        // count.
        adapter.setData(list("http://h/p0", "http://h/v1"), list("p0", "v1"), list("no_url", "http://h/v1.mp4"),
                list("http://h/p0hd", "http://h/v1hd"), list("no_url", "http://h/v1hd.mp4"), list("ann", "bob"),
                list("http://h/a", "http://h/b"), list(new Date(System.currentTimeMillis() - 300_000), new Date()),
                list("hello", ""), list(7, null));
        adapter.getView(position, null, new GridView(host)).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Arrays.asList returns a fixed-size list, so the items are copied into the ArrayList type
        // that setData takes.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static MediaItemActivity open(int position) {
        return Robolectric.buildActivity(MediaItemActivity.class, tapTile(position)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean fabShown(Activity activity) {
        return ((FloatingActionButton) activity.findViewById(R.id.fab)).isVisible();
    }

    private static void waitForFab() {
        // Advances the looper clock by 800 ms so the button's delayed appearance runs; before that
        // it is hidden, as the download test checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void tileOpensPostWithItsExtras() {
        Intent photo = tapTile(0);
        assertEquals("http://h/p0hd", photo.getStringExtra("photo_url_hd"));
        assertEquals("http://h/a", photo.getStringExtra("photo_url_avatar"));
        assertEquals("ann", photo.getStringExtra("user_name"));
        // The extra already holds formatted relative text, not a raw date.
        assertEquals("5m", photo.getStringExtra("created_time"));
        assertEquals(7, photo.getIntExtra("likes_num", 0));
        assertEquals("hello", photo.getStringExtra("caption_text"));
        assertEquals("p0", photo.getStringExtra("media_id"));
        // For a photo post, the download URL is the HD photo URL.
        assertEquals("http://h/p0hd", photo.getStringExtra("media_hd_url_download"));
        assertFalse(photo.getBooleanExtra("is_video", true));

        Intent video = tapTile(1);
        assertEquals("http://h/v1hd.mp4", video.getStringExtra("media_hd_url_download"));
        assertTrue(video.getBooleanExtra("is_video", false));
        // A null like count is still sent, as a key whose value is null.
        assertTrue(video.hasExtra("likes_num") && video.getExtras().get("likes_num") == null);
    }

    @Test
    public void postScreenShowsThePost() {
        MediaItemActivity photo = open(0);
        assertEquals("ann", text(photo, R.id.tvUsername));
        assertEquals("5m", text(photo, R.id.tvPostAge));
        assertEquals("7", text(photo, R.id.tvLikes));
        assertEquals(View.GONE, photo.findViewById(R.id.imageCameraIcon).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pbMediaLoading).getVisibility());
        Spanned caption = (Spanned) ((TextView) photo.findViewById(R.id.tvCaptionText)).getText();
        // The caption is prefixed with the user name and a space. Its first 3 characters, "ann",
        // are bold and coloured 0xff1c5380.
        assertEquals("ann hello", caption.toString());
        StyleSpan bold = caption.getSpans(0, 3, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0xff1c5380, caption.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());

        MediaItemActivity video = open(1);
        // A null like count shows as "0", and an empty caption gets no user-name prefix.
        assertEquals("0", text(video, R.id.tvLikes));
        assertEquals("", text(video, R.id.tvCaptionText));
        // The camera icon shows only on video posts.
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageCameraIcon).getVisibility());
    }

    @Test
    public void downloadButtonAppearsAndQueuesTheMedia() {
        MediaItemActivity photo = open(0);
        assertFalse(fabShown(photo));
        waitForFab();
        assertTrue(fabShown(photo));
        photo.findViewById(R.id.fab).performClick();
        // Tapping the button both hides it and queues a download.
        assertFalse(fabShown(photo));
        open(1).findViewById(R.id.fab).performClick();

        ShadowDownloadManager manager = shadowOf(photo.getSystemService(DownloadManager.class));
        // The count of 2 holds both requests, the one from the photo screen and the one from the
        // video screen.
        assertEquals(2, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("http://h/p0hd", request.getUri().toString());
        // The file goes in an InstaDownloader folder under external storage and is named after the
        // media id plus ".jpg".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaDownloader/p0.jpg").getPath(),
                request.getDestination().getPath());
        assertEquals("p0.jpg", request.getDescription());
        assertEquals(photo.getString(R.string.app_name), request.getTitle());
        request = shadowOf(manager.getRequest(1));
        assertEquals("http://h/v1hd.mp4", request.getUri().toString());
        // A video post is saved under its id with ".mp4".
        assertTrue(request.getDestination().getPath().endsWith("/InstaDownloader/v1.mp4"));
    }

    @Test
    public void videoPostPlaysOnPhotoTapOrToastsAnError() {
        MediaItemActivity activity = open(1);
        waitForFab();
        View photo = activity.findViewById(R.id.ivPhoto);
        View spinner = activity.findViewById(R.id.pbMediaLoading);
        VideoView video = (VideoView) activity.findViewById(R.id.ivVideo);
        // On a video post, tapping the photo plays the HD video URL, shows the spinner and dims
        // the photo to 0.75 alpha.
        photo.performClick();
        ShadowVideoView player = shadowOf(video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(0.75f, photo.getAlpha(), 0.001f);
        assertEquals("http://h/v1hd.mp4", player.getVideoURIString());

        // The listener is called directly with a null player. Once prepared, the screen hides the
        // spinner, animates the photo and hides the button.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(photo.getAnimation() != null);
        assertFalse(fabShown(activity));

        // When the video completes, the screen hides the video view and shows the button again.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.getVisibility());
        assertTrue(fabShown(activity));

        // With no download URL, tapping the photo shows the "Error connecting" toast instead of
        // playing.
        Intent noUrl = tapTile(1).putExtra("media_hd_url_download", (String) null);
        Robolectric.buildActivity(MediaItemActivity.class, noUrl).setup().get().findViewById(R.id.ivPhoto).performClick();
        assertEquals("Error connecting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoTapTogglesButtonOnPhotoPostOrOffline() {
        MediaItemActivity photo = open(0);
        waitForFab();
        // On a photo post, each photo tap toggles the button.
        photo.findViewById(R.id.ivPhoto).performClick();
        assertFalse(fabShown(photo));
        photo.findViewById(R.id.ivPhoto).performClick();
        assertTrue(fabShown(photo));

        // With a null active network, opening the post toasts "no available network" but still
        // fills in its fields. A photo tap then neither plays the video nor shows the button.
        shadowOf(photo.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MediaItemActivity offline = open(1);
        assertEquals("no available network", ShadowToast.getTextOfLatestToast());
        assertEquals("bob", text(offline, R.id.tvUsername));
        waitForFab();
        offline.findViewById(R.id.ivPhoto).performClick();
        assertEquals(View.GONE, offline.findViewById(R.id.ivVideo).getVisibility());
        assertFalse(fabShown(offline));
    }

    @Test
    public void linlayHomeAndPauseCloseThePost() {
        MediaItemActivity byLayout = open(0);
        // Clicking linlay1 closes the screen.
        byLayout.findViewById(R.id.linlay1).performClick();
        assertTrue(byLayout.isFinishing());

        MediaItemActivity byMenu = open(0);
        // action_settings is reported as handled but leaves the screen open; only home finishes
        // it.
        assertTrue(byMenu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertFalse(byMenu.isFinishing());
        assertTrue(byMenu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(byMenu.isFinishing());

        ActivityController<MediaItemActivity> paused =
                Robolectric.buildActivity(MediaItemActivity.class, tapTile(0)).setup();
        // Pausing alone finishes the screen.
        assertTrue(paused.pause().get().isFinishing());
    }
}
