/*
 * Grid adapter for the activity's upload list. Each entry in the shared mResults list becomes a
 * cell showing a picture or a video thumbnail with its upload progress, and up to two trailing
 * cells act as add-video and add-picture buttons. getCount counts pictures and videos, stores a
 * layout case in haveVideo and returns the cell count; getView then reads that case to decide
 * which trailing cell is which, and setData fills the entry cells. setData keeps the progress
 * views it binds in imgs and videoImg, which the activity reaches through getProcessImage and
 * getVideoProcessImage, while setProgress supplies the value drawn for entries whose status is
 * "1".
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordarel.quicklyask_doctor.EasyTalkActivity;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.FileUploadData;
import com.nordarel.quicklyask_doctor.view.ProcessImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FileUploadAdapter2 extends BaseAdapter {

    /**
     * Layout case stored by the last getCount call, "1" to "4". getView reads it, so it is only
     * right after the list has been counted again.
     */
    private String haveVideo = "0";

    /**
     * Typed as EasyTalkActivity rather than a plain Context because the constructor takes the
     * activity's own mResults list.
     */
    private EasyTalkActivity mContext;

    private final LayoutInflater mInflater;

    /**
     * Same list object as the activity's mResults, not a copy, so entries the activity adds,
     * removes or updates are what getCount and setData read.
     */
    private ArrayList<FileUploadData> mResults;

    /**
     * Holder of the cell that the current getView call is building. showTypes works on this field,
     * so it must only run after getView has set it.
     */
    ViewHolder holder;
    private onItemProImgListener mOnItemProImgListener;
    private onItemDeleteImgListener mOnItemDeleteImgListener;
    private onItemProVideoListener mOnItemProVideoListener;
    private onItemDeleteVideoListener mOnItemDeleteVideoListener;
    private onItemVideoListener mOnItemVideoListener;

    public FileUploadAdapter2(final EasyTalkActivity context) {
        super();
        this.mContext = context;
        this.mResults = mContext.mResults;
        this.mInflater = LayoutInflater.from(context);

    }

    /**
     * Maps each picture's local path to the progress view last bound to it, and is filled by
     * setData.
     */
    private HashMap<String, ProcessImageView> imgs = new HashMap<String, ProcessImageView>();
    /**
     * Progress view last bound to a video entry.
     */
    private ProcessImageView videoImg;

    @Override
    public int getCount() {
        // Entries whose videoOrImg is "1" count as videos; every other value, including null,
        // counts as a picture.
        int videoNum = 0;
        int imgNum = 0;
        for (int i = 0; i < mResults.size(); i++) {
            if ("1".equals(mResults.get(i).getVideoOrImg())) {
                videoNum++;
            } else {
                imgNum++;
            }
        }
        Log.e("FaAnLiActivity", "imgNum == " + imgNum);
        Log.e("FaAnLiActivity", "videoNum == " + videoNum);

        // Each case adds one trailing cell per button still offered. Fewer than 5 pictures and no
        // video gives both buttons: 3 pictures and 0 videos set case "1" and return 3 + 2 = 5
        // cells, with entries at 0 to 2, the video button at 3 and the picture button at 4. Five
        // pictures and one video offer none. Any other mix, such as 6 pictures, returns size + 2
        // and leaves haveVideo unchanged.
        if (imgNum < 5 && videoNum == 0) {
            haveVideo = "1";
            return mResults.size() + 2;
        } else if (imgNum < 5 && videoNum == 1) {
            haveVideo = "2";
            return mResults.size() + 1;
        } else if (imgNum == 5 && videoNum == 0) {
            haveVideo = "3";
            return mResults.size() + 1;
        } else if (imgNum == 5 && videoNum == 1) {
            haveVideo = "4";
            return mResults.size();
        }

        return mResults.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below mResults.size() have an entry; the trailing button cells have none.
        return mResults.get(position) == null ? null : mResults
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int mProgress = 0;

    /**
     * Reuses a recycled cell's holder when there is one. Positions at or past mResults.size() get
     * a button layout chosen from getCount's case, and every other position is filled from its
     * entry.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_published_grida,
                    null);
            holder.image = (ProcessImageView) convertView
                    .findViewById(R.id.item_grida_image);
            holder.bt = (RelativeLayout) convertView
                    .findViewById(R.id.item_grida_bt);
            holder.rlShangchuan = (RelativeLayout) convertView
                    .findViewById(R.id.rl_shangchuan);
            holder.rlUploadImage = (RelativeLayout) convertView
                    .findViewById(R.id.rl_upload_image);
            holder.rlUploadVideo = (RelativeLayout) convertView
                    .findViewById(R.id.rl_upload_video);
            holder.rlNoteVideo = (RelativeLayout) convertView
                    .findViewById(R.id.rl_note_video);
            holder.pivNoteVideo = (ProcessImageView) convertView
                    .findViewById(R.id.piv_note_video);
            holder.rlVideoDel = (RelativeLayout) convertView
                    .findViewById(R.id.rl_video_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.e("FaAnLiActivity", "haveVideo ---- " + haveVideo);

        // In case "1" the cell at size is the video button and the cell at size + 1 is the picture
        // button. In cases "2" and "3" the single trailing cell is the picture button or the video
        // button.
        switch (haveVideo) {
            case "1":
                if (position == mResults.size()) {
                    showTypes(View.GONE, View.VISIBLE, View.GONE);
                } else if (position == mResults.size() + 1) {//上传按钮
                    showTypes(View.VISIBLE, View.GONE, View.GONE);
                } else {
                    setData(position, holder);
                }
                break;
            case "2":
                if (position == mResults.size()) {
                    showTypes(View.VISIBLE, View.GONE, View.GONE);
                } else {
                    setData(position, holder);
                }
                break;
            case "3":
                if (position == mResults.size()) {
                    showTypes(View.GONE, View.VISIBLE, View.GONE);
                } else {
                    setData(position, holder);
                }
                break;
            case "4":
                if (position == mResults.size()) {
                    showTypes(View.GONE, View.GONE, View.GONE);
                } else {
                    setData(position, holder);
                }
                break;
        }

        // Listeners are set again on every bind and capture this call's position, so a recycled
        // cell reports the position it was last bound to.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemProImgListener.onProImgClick(v, position);
            }
        });

        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteImgListener.onDeleteImgClick(position);
            }
        });

        holder.pivNoteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemProVideoListener.onProVideoClick(v, position);
            }
        });

        holder.rlVideoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteVideoListener.onDeleteVideoClick(position);
            }
        });

        holder.rlUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemVideoListener.onVideoClick(v);
            }
        });

        holder.rlUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemImgListener.onImgClick(v);
            }
        });
        return convertView;
    }

    /**
     * Arguments are visibilities for the picture button, the video button and the picture-entry
     * layout, in that order. The video-entry layout is always hidden because a button cell shows
     * no entry.
     */
    private void showTypes(int rlUploadImage, int rlUploadVideo, int rlShangchuan) {
        holder.rlUploadImage.setVisibility(rlUploadImage);
        holder.rlUploadVideo.setVisibility(rlUploadVideo);
        holder.rlShangchuan.setVisibility(rlShangchuan);
        holder.rlNoteVideo.setVisibility(View.GONE);
    }

    /**
     * Shows either the picture layout or the video layout, loads the file at localPath into it
     * with Glide, then sets the progress view from status. Status "0" passes (1, 0), "1" passes
     * (2, mProgress), "2" passes (3, 100) and "3" passes (4, 0); video views get an extra true.
     * Any other status leaves the view's drawing as it was.
     */
    private void setData(int position, ViewHolder holder) {
        FileUploadData fileUploadData = mResults.get(position);
        String localPath = fileUploadData.getLocalPath();
        String status = fileUploadData.getStatus();
        String videoOrImg = fileUploadData.getVideoOrImg();
        // 复用的格子可能是上传按钮或另一种条目：只显示本条目的布局
        holder.rlUploadImage.setVisibility(View.GONE);
        holder.rlUploadVideo.setVisibility(View.GONE);
        holder.rlShangchuan.setVisibility("0".equals(videoOrImg) ? View.VISIBLE : View.GONE);
        holder.rlNoteVideo.setVisibility("0".equals(videoOrImg) ? View.GONE : View.VISIBLE);

        if ("0".equals(videoOrImg)) {
            Glide.with(mContext).load(localPath).into(holder.image);
        } else {
            Glide.with(mContext).load(localPath).into(holder.pivNoteVideo);
        }

        // status must not be null, because a switch on a String throws NullPointerException for
        // null.
        switch (status) {
            case "0":
                if ("0".equals(videoOrImg)) {
                    holder.image.startHua(1, 0);
                } else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(1, 0, true);
                }
                break;
            case "1":
                if ("0".equals(videoOrImg)) {
                    holder.image.startHua(2, mProgress);
                } else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(2, mProgress, true);
                }
                break;
            case "2":
                if ("0".equals(videoOrImg)) {
                    holder.image.startHua(3, 100);
                } else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(3, 100, true);
                }
                break;
            case "3":
                if ("0".equals(videoOrImg)) {
                    holder.image.startHua(4, 0);
                } else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(4, 0, true);
                }
                break;
        }

        // Keys are local paths, so two entries with the same path share one map slot and the later
        // bind wins.
        if ("0".equals(videoOrImg)) {
            imgs.put(mResults.get(position).getLocalPath(), holder.image);
        } else {
            videoImg = holder.pivNoteVideo;
        }
    }

    public HashMap<String, ProcessImageView> getProcessImage() {
        return imgs;
    }

    public ProcessImageView getVideoProcessImage() {
        return videoImg;
    }

    /**
     * Only stored here; it takes effect when setData next binds an entry whose status is "1", so
     * the grid has to be redrawn for the new value to show.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public class ViewHolder {
        public ProcessImageView image;
        public RelativeLayout bt;
        public RelativeLayout rlShangchuan;
        public RelativeLayout rlUploadImage;
        public RelativeLayout rlUploadVideo;
        public RelativeLayout rlNoteVideo;
        public ProcessImageView pivNoteVideo;
        public RelativeLayout rlVideoDel;

    }

    /**
     * Each setter below stores one listener. getView's click handlers call these listeners without
     * a null check, so all of them need to be set before the grid can be tapped.
     */
    public void setOnItemProImgListener(onItemProImgListener l) {
        this.mOnItemProImgListener = l;
    }

    /**
     * Receives the tapped picture view and its cell position.
     */
    public interface onItemProImgListener {
        void onProImgClick(View v, int position);
    }

    public void setOnIteDeleteImgClickListener(onItemDeleteImgListener l) {
        this.mOnItemDeleteImgListener = l;
    }

    /**
     * Receives the position of the cell whose delete area was tapped.
     */
    public interface onItemDeleteImgListener {
        void onDeleteImgClick(int position);
    }

    public void setOnItemProVideoListener(onItemProVideoListener l) {
        this.mOnItemProVideoListener = l;
    }

    public interface onItemProVideoListener {
        void onProVideoClick(View v, int position);
    }

    public void setOnItemDeleteVideoListener(onItemDeleteVideoListener l) {
        this.mOnItemDeleteVideoListener = l;
    }

    public interface onItemDeleteVideoListener {
        void onDeleteVideoClick(int position);
    }

    public void setOnItemVideoListener(onItemVideoListener l) {
        this.mOnItemVideoListener = l;
    }

    /**
     * Called from the add-video cell, which has no entry and so passes no position.
     */
    public interface onItemVideoListener {
        void onVideoClick(View v);
    }

    /**
     * Listener for the add-picture cell, set through setOnItemImgListener.
     */
    private onItemImgListener mOnItemImgListener;

    public void setOnItemImgListener(onItemImgListener l) {
        this.mOnItemImgListener = l;
    }


    public interface onItemImgListener {
        void onImgClick(View v);
    }

}
