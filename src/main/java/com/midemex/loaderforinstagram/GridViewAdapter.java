/*
 * Shows media items as grid tiles, one per entry of a set of parallel lists. Each tile gets a
 * center-cropped thumbnail loaded by Picasso and a play icon when the item has a video URL.
 * Tapping a tile starts MediaItemActivity with that item's details as extras. setData supplies the
 * lists and setLayoutParam the tile size. getView reads every list at the tile's position and
 * sizes the image from the stored width and height.
 */
package com.midemex.loaderforinstagram;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Drives the item count, so every other list must have at least as many entries.
     */
    private ArrayList<String> mPhotoList;
    private ArrayList<String> mPhotoListHD;
    private ArrayList<String> mAvatarsList;
    /**
     * Entries equal to "no_url" mark items that are not videos; the same convention holds in
     * mVideoListHD.
     */
    private ArrayList<String> mVideoList;
    private ArrayList<String> mVideoListHD;
    private ArrayList<String> mUsernamesList;
    private ArrayList<String> mPhotoIdList;
    private ArrayList<String> mCaptionsList;
    private ArrayList<Date> mCreatedTimesList;
    private ArrayList<Integer> mNumLikesList;
    // size of a single grid item, the same for every tile. Both stay 0 until setLayoutParam is called.
    private int mWidth;
    private int mHeight;

    GridViewAdapter(Context c) {
        mContext = c;
    }

    /**
     * Keeps the caller's lists as given, with no copying. All ten are read by position, so they
     * must be index-aligned: entry i of each list describes the same item.
     */
    public void setData(ArrayList<String> dataPhoto, ArrayList<String> dataId
            , ArrayList<String> dataVideo, ArrayList<String> dataPhotoHD
            , ArrayList<String> dataVideoHD, ArrayList<String> userNames
            , ArrayList<String> userAvatars, ArrayList<Date> createdTimes
            , ArrayList<String> captionsList, ArrayList<Integer> numLikesList) {
        mPhotoList = dataPhoto;
        mPhotoIdList = dataId;
        mVideoList = dataVideo;
        mPhotoListHD = dataPhotoHD;
        mVideoListHD = dataVideoHD;
        mUsernamesList = userNames;
        mAvatarsList = userAvatars;
        mCreatedTimesList = createdTimes;
        mCaptionsList = captionsList;
        mNumLikesList = numLikesList;
    }

    public void setLayoutParam(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getCount() {
        // Before setData is called the list is null, so the grid shows no items instead of
        // failing.
        return (mPhotoList == null) ? 0 : mPhotoList.size();
    }

    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an id names a slot, not a particular media item.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        LayoutInflater lInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is; only a fresh one is inflated from the layout.
        if (convertView == null) {
            vi = lInflater.inflate(R.layout.media_item, parent, false);
        }
        ImageView imageViewMedia = (ImageView) vi.findViewById(R.id.imageMediaItem);
        ImageView imageViewCmr = (ImageView) vi.findViewById(R.id.imagePlayIcon);
        final String videoUrl = mVideoList.get(position);
        // Both branches set visibility because a recycled tile keeps the play icon state of the
        // item it showed before.
        if (!videoUrl.equals("no_url")) {
            imageViewCmr.setVisibility(View.VISIBLE);
        } else {
            imageViewCmr.setVisibility(View.GONE);
        }

        // Each bind installs a new listener that captures this position, replacing the one from
        // the tile's previous item.
        vi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent itemIntent = new Intent(mContext, MediaItemActivity.class);
                itemIntent.putExtra("photo_url_hd", mPhotoListHD.get(position));
                itemIntent.putExtra("photo_url_avatar", mAvatarsList.get(position));
                itemIntent.putExtra("user_name", mUsernamesList.get(position));
                itemIntent.putExtra("created_time",
                        RelativeTimeStampHelper.shortRelativeTime(mCreatedTimesList.get(position)));
                itemIntent.putExtra("likes_num", (Serializable) mNumLikesList.get(position));
                itemIntent.putExtra("caption_text", mCaptionsList.get(position));
                itemIntent.putExtra("media_id", mPhotoIdList.get(position));
                String itemHdUrl;
                // Prefers the HD video URL and falls back to the HD photo, so an entry of "no_url"
                // yields the photo link for download.
                if (mVideoListHD.get(position).equals("no_url")) {
                    itemHdUrl = mPhotoListHD.get(position);
                } else {
                    itemHdUrl = mVideoListHD.get(position);
                }
                itemIntent.putExtra("media_hd_url_download", itemHdUrl);
                boolean isVideoItem;
                // The video flag comes from the thumbnail-level video list captured above, not
                // from the HD list used for the download URL.
                if (!videoUrl.equals("no_url")) {
                    isVideoItem = true;
                } else {
                    isVideoItem = false;
                }
                itemIntent.putExtra("is_video", isVideoItem);
                mContext.startActivity(itemIntent);
            }
        });

        // Sizes the image view to the tile dimensions so it matches the resize target passed to
        // Picasso below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mWidth, mHeight);
        imageViewMedia.setLayoutParams(layoutParams);
        final ProgressBar pbLoading = (ProgressBar) vi.findViewById(R.id.pbMediaGridLoading);
        // Shown on every bind because a recycled tile may have hidden it after an earlier
        // successful load.
        pbLoading.setVisibility(View.VISIBLE);
        Picasso.with(mContext).load(mPhotoList.get(position))
                .resize(mWidth, mHeight).centerCrop()
                .into(imageViewMedia, new Callback() {
                    @Override
                    public void onSuccess() {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
        return vi;
    }
}
