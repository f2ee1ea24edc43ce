/*
 * Downloads a JSON media feed from the URL in the feed_url string resource and shows its posts as
 * square tiles in a three-column grid. onCreate sizes the tiles from the screen width, binds the
 * GridViewAdapter and starts FeedTask. The task's background step parses each post into ten lists
 * at the same index. onPostExecute, on the main thread, then either hands those lists to the
 * adapter or shows a toast. The lists belong to the task until that handover, so they are written
 * only off the main thread and read only after parsing has finished.
 */
package com.midemex.loaderforinstagram;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class MainActivity extends ActionBarActivity {

    private GridViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter is assigned before the task starts because onPostExecute dereferences
        // mAdapter.
        mAdapter = new GridViewAdapter(this);
        // Three square tiles a row.
        mAdapter.setLayoutParam(dm.widthPixels / 3, dm.widthPixels / 3);
        ((GridView) findViewById(R.id.gridView)).setAdapter(mAdapter);
        new FeedTask().execute(getString(R.string.feed_url));
    }

    /**
     * Reads the media feed ({"data": [post, ...]}) into the adapter's ten parallel lists.
     */
    private class FeedTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Index i of every list describes the same post, since the loop adds exactly once to each
         * list per post; a failure partway through can leave them uneven, but such lists are never
         * handed over.
         */
        private ArrayList<String> photos = new ArrayList<>();
        private ArrayList<String> ids = new ArrayList<>();
        private ArrayList<String> videos = new ArrayList<>();
        private ArrayList<String> photosHD = new ArrayList<>();
        private ArrayList<String> videosHD = new ArrayList<>();
        private ArrayList<String> userNames = new ArrayList<>();
        private ArrayList<String> avatars = new ArrayList<>();
        private ArrayList<Date> createdTimes = new ArrayList<>();
        private ArrayList<String> captions = new ArrayList<>();
        private ArrayList<Integer> likes = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token; an
                // empty body makes next() throw, which the catch turns into a failed load.
                JSONArray data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                        .getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject post = data.getJSONObject(i);
                    JSONObject images = post.getJSONObject("images");
                    // Only videos and likes are optional, because opt returns null when they are
                    // absent; a missing images, user, id or created_time makes a get call throw
                    // and fails the whole feed.
                    JSONObject video = post.optJSONObject("videos");
                    JSONObject user = post.getJSONObject("user");
                    JSONObject postLikes = post.optJSONObject("likes");
                    photos.add(images.getJSONObject("low_resolution").getString("url"));
                    photosHD.add(images.getJSONObject("standard_resolution").getString("url"));
                    // "no_url" marks a post without video.
                    videos.add(video == null ? "no_url"
                            : video.getJSONObject("low_resolution").getString("url"));
                    videosHD.add(video == null ? "no_url"
                            : video.getJSONObject("standard_resolution").getString("url"));
                    userNames.add(user.getString("username"));
                    avatars.add(user.getString("profile_picture"));
                    // created_time is in seconds, while Date takes milliseconds: 1400000000
                    // becomes 1400000000000 ms.
                    createdTimes.add(new Date(post.getLong("created_time") * 1000));
                    // isNull is true both for a missing key and for a JSON null, and either gives
                    // an empty caption.
                    captions.add(post.isNull("caption") ? ""
                            : post.getJSONObject("caption").getString("text"));
                    // A missing likes object or a null count is stored as a null Integer, not 0.
                    likes.add(postLikes == null || postLikes.isNull("count") ? null
                            : postLikes.getInt("count"));
                    ids.add(post.getString("id"));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            if (!loaded) {
                Toast.makeText(MainActivity.this, "Error connecting", Toast.LENGTH_SHORT).show();
                return;
            }
            mAdapter.setData(photos, ids, videos, photosHD, videosHD, userNames, avatars,
                    createdTimes, captions, likes);
            // Without this call the grid keeps its old, empty item count.
            mAdapter.notifyDataSetChanged();
        }
    }
}
