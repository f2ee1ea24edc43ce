/*
 * Shows one media item from the extras that GridViewAdapter puts into its intent. It loads an oval
 * avatar and a screen-wide square photo with Picasso, then fills the text fields. A floating
 * button appears after a short delay and queues the HD file with the system DownloadManager. For
 * video items, when a network was present at creation, tapping the photo plays the video over it
 * in a VideoView. For other items, tapping the photo toggles the button instead. Any pause,
 * tapping the header layout, or the home action closes the screen.
 */
package com.midemex.loaderforinstagram;

import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MediaItemActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMedia);
        setSupportActionBar(toolbar);
        // The toolbar shows only its custom view, with neither the home icon nor a title.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only warns the user; the images below still get requested.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "no available network", Toast.LENGTH_SHORT).show();
        }

        // Makes Picasso crop the avatar to an oval, and the placeholder shows until it loads.
        Transformation transformation = new RoundedTransformationBuilder()
                .oval(true)
                .build();

        ImageView userAvatar = (ImageView) findViewById(R.id.ivAvatar);
        Picasso.with(getApplicationContext()).load(getIntent().getStringExtra("photo_url_avatar"))
                .fit().transform(transformation).placeholder(R.mipmap.user_placeholder)
                .into(userAvatar);

        ImageView imageViewCmr = (ImageView) findViewById(R.id.imageCameraIcon);
        // The camera icon follows the is_video extra, which defaults to false when absent.
        if (getIntent().getBooleanExtra("is_video", false)) {
            imageViewCmr.setVisibility(View.VISIBLE);
        } else {
            imageViewCmr.setVisibility(View.GONE);
        }

        final ImageView mediaPhoto = (ImageView) findViewById(R.id.ivPhoto);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Uses the screen width for both sides to get a square; a 1080-pixel-wide screen gives a
        // 1080 by 1080 image.
        int height = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        mediaPhoto.setLayoutParams(layoutParams);
        final ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbMediaLoading);
        pbLoading.setVisibility(View.VISIBLE);
        Picasso.with(getApplicationContext()).load(getIntent().getStringExtra("photo_url_hd"))
                .resize(width, height).centerCrop()
                .into(mediaPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });

        TextView username = (TextView) findViewById(R.id.tvUsername);
        username.setText(getIntent().getStringExtra("user_name"));
        TextView createdTime = (TextView) findViewById(R.id.tvPostAge);
        createdTime.setText(getIntent().getStringExtra("created_time"));
        TextView likesNum = (TextView) findViewById(R.id.tvLikes);
        likesNum.setText(Integer.toString(getIntent().getIntExtra("likes_num", 0)));
        TextView captionText = (TextView) findViewById(R.id.tvCaptionText);
        // With an empty caption the text view is left untouched; otherwise it shows the author
        // name styled before the caption.
        if (!(getIntent().getStringExtra("caption_text").equals(""))) {
            captionText.setText(commentFormat(getIntent().getStringExtra("user_name"),
                    getIntent().getStringExtra("caption_text")));
        }

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden and is revealed by the delayed task below. The Handler is built
        // on the thread running onCreate, so the task runs there 800 ms later.
        fab.hide();
        final Animation animation = AnimationUtils
                .loadAnimation(this, R.anim.show_anim);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.setVisibility(View.VISIBLE);
                fab.show();
                fab.startAnimation(animation);
            }
        }, 800);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ext;
                if (getIntent().getBooleanExtra("is_video", false)) {
                    ext = ".mp4";
                } else {
                    ext = ".jpg";
                }
                // The file name is the media id plus an extension picked by the video flag; id
                // "abc" for a video becomes "abc.mp4". The button hides after the request is
                // queued.
                DownloadFromUrl(getIntent().getStringExtra("media_hd_url_download"), getIntent().getStringExtra("media_id") + ext);
                fab.hide();
            }
        });
        // Connectivity is checked once here. A video item opened without a network gets the toggle
        // behavior below, not playback.
        if (getIntent().getBooleanExtra("is_video", false) && isNetworkAvailable()) {
            mediaPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final VideoView videoView = (VideoView) findViewById(R.id.ivVideo);
                        String link = getIntent().getStringExtra("media_hd_url_download");
                        videoView.setVisibility(View.VISIBLE);
                        pbLoading.setVisibility(View.VISIBLE);
                        // The video is loaded invisibly behind a dimmed photo. It only becomes
                        // visible after it is prepared and the photo's fade-out ends.
                        videoView.setAlpha(0.0f);
                        mediaPhoto.setAlpha(0.75f);
                        Uri video = Uri.parse(link);
                        Log.e("video uri", video.toString());
                        // Passing null leaves the video with no playback controls.
                        videoView.setMediaController(null);
                        videoView.setVideoURI(video);
                        videoView.start();
                        // The listener is set after start(). Preparation completes later through a
                        // callback, so onPrepared still fires for this load.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                pbLoading.setVisibility(View.GONE);
                                Animation animationFadeOut = AnimationUtils
                                        .loadAnimation(MediaItemActivity.this, R.anim.fadeout);
                                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        videoView.setAlpha(1.0f);
                                        mediaPhoto.setAlpha(1.0f);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                mediaPhoto.startAnimation(animationFadeOut);
                                // Disabling clicks on the photo keeps a second tap from restarting
                                // the video while it plays. The download button is hidden during
                                // playback.
                                mediaPhoto.setClickable(false);
                                fab.hide();
                            }
                        });

                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Hiding the video reveals the photo again, and re-enabling its
                                // clicks lets the user replay. The button comes back with the same
                                // show animation.
                                videoView.setVisibility(View.GONE);
                                mediaPhoto.setClickable(true);
                                fab.show();
                                fab.startAnimation(animation);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(MediaItemActivity.this, "Error connecting",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mediaPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the photo toggles the download button, replaying the show animation
                    // each time it appears.
                    if (fab.isVisible()) {
                        fab.hide();
                    } else {
                        fab.show();
                        fab.startAnimation(animation);
                    }
                }
            });
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linlay1);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this layout closes the screen.
                finish();
            }
        });

    }

    /**
     * Inserts txt into the markup unescaped, so callers must escape it first, as commentFormat
     * does.
     */
    public static String linkTextStyle(String txt) {
        return "<b><font color='#1c5380'>" + txt + "</font></b>";
    }

    /**
     * For example, author "ann" and text "hi" give "<b><font color='#1c5380'>ann</font></b> hi",
     * rendered as a bold colored name and then the caption. Both are escaped, so their text shows as is.
     */
    public static Spanned commentFormat(String author, String text) {
        String linkStyle = linkTextStyle(TextUtils.htmlEncode(author)) + ' ';
        return Html.fromHtml(linkStyle + TextUtils.htmlEncode(text));
    }

    /**
     * The file goes under an InstaDownloader folder in public external storage. The system shows a
     * notification while downloading and after completion, and the media scanner may index the
     * file. The description is the file name and the title is the app name.
     */
    public void DownloadFromUrl(String DownloadUrl, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadUrl));
        request.setDescription(fileName);
        request.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir("/InstaDownloader", fileName);
        DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo returns null, so that case counts
        // as unavailable. A connection still being set up counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity ends on any pause, so it is never resumed later.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings action is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
