/*
 * Backs the upload grid of FaAnLiActivity, showing that activity's own mResults list of picked
 * images and videos plus trailing "add image" and "add video" cells. getCount counts images and
 * videos, sets the haveVideo mode and returns how many trailing cells to add. getView reads that
 * mode to decide whether a position is a data cell or a button cell, so it depends on getCount
 * having run first. setData shows each item's upload status on a ProcessImageView and records that
 * view in imgs or videoImg, so the activity can update progress directly. Taps are passed to
 * listener interfaces that the activity sets; they are called with no null check, so each must be
 * set before the grid can be tapped.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordarel.quicklyask_doctor.FaAnLiActivity;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.FileUploadData;
import com.nordarel.quicklyask_doctor.view.ProcessImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FileUploadAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<FileUploadData> mResults;
    /**
     * Layout mode "1" to "4" written by getCount and read by getView; counts outside the four
     * known cases leave the previous mode in place.
     */
    private String haveVideo = "0";
    private FaAnLiActivity mContext;
    /**
     * Holder of the cell being bound; showTypes works on this field, so it must be set by getView
     * before showTypes is called.
     */
    ViewHolder holder;
    /**
     * One progress value shared by all items in status "1"; it is not stored per item.
     */
    private int mProgress = 0;
    // 按本地路径保存每张图片的ProcessImageView
    private HashMap<String, ProcessImageView> imgs = new HashMap<>();
    // 视频条目的ProcessImageView
    private ProcessImageView videoImg;

    public FileUploadAdapter(FaAnLiActivity context) {
        mContext = context;
        mResults = context.mResults;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An item is counted as a video only when getVideoOrImg() is "1"; any other value counts
        // as an image.
        int imgNum = 0;
        int videoNum = 0;
        for (int i = 0; i < mResults.size(); i++) {
            if ("1".equals(mResults.get(i).getVideoOrImg())){
                videoNum++;
            }else{
                imgNum++;
            }
        }

        Log.e("FaAnLiActivity", "imgNum == " + imgNum);
        Log.e("FaAnLiActivity", "videoNum == " + videoNum);

        // Example: 3 images and no video gives mode "1" and 5 cells. Positions 0 to 2 are data, 3
        // is the add-video button and 4 is the add-image button.
        if (imgNum < 5 && videoNum == 0) {
            haveVideo = "1";  // 出现图片、视频、上传布局3个控件
            return mResults.size() + 2;
        } else if (imgNum < 5 && videoNum == 1) {
            haveVideo = "2";  //出现图片、上传布局2个控件
            return mResults.size() + 1;
        } else if (imgNum == 5 && videoNum == 0) {
            haveVideo = "3";  //出现视频、上传布局2个控件
            return mResults.size() + 1;
        } else if (imgNum == 5 && videoNum == 1) {
            haveVideo = "4";  //只出现数据布局
            return mResults.size();
        } else {
            return mResults.size() + 2;
        }
    }

    @Override
    public Object getItem(int position) {
        // Both branches return the same element. For button positions (index >= list size)
        // ArrayList.get throws, so only data positions are valid here.
        return mResults.get(position) == null ? null : mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // against the grid.
            convertView = mInflater.inflate(R.layout.item_published_grida, null);
            holder.image = (ProcessImageView) convertView.findViewById(R.id.item_grida_image);//显示图片
            holder.bt = (RelativeLayout) convertView.findViewById(R.id.item_grida_bt);//删除图片控件

            holder.rlShangchuan = (RelativeLayout) convertView.findViewById(R.id.rl_shangchuan);
            holder.rlUploadImage = (RelativeLayout) convertView.findViewById(R.id.rl_upload_image);
            holder.rlUploadVideo = (RelativeLayout) convertView.findViewById(R.id.rl_upload_video);

            holder.rlNoteVideo = (RelativeLayout) convertView.findViewById(R.id.rl_note_video);
            holder.pivNoteVideo = (ProcessImageView) convertView.findViewById(R.id.piv_note_video);
            holder.rlVideoDel = (RelativeLayout) convertView.findViewById(R.id.rl_video_del);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.e("FaAnLiActivity", "haveVideo ---- " + haveVideo);
        // In mode "4" getCount returns exactly the list size, so the position == size branch there
        // is not reached.
        switch (haveVideo) {
            case "1":
                if (position == mResults.size()) {
                    showTypes(View.GONE, View.VISIBLE, View.GONE);
                } else if (position == mResults.size() + 1) {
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
            default:
                break;
        }

        // Listeners are attached again on every bind so they capture this bind's position, not the
        // position of an earlier use of a recycled view.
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
     * Used only for button cells. It always hides the video item layout, and the three arguments
     * set the add-image, add-video and image item layouts in that order.
     */
    private void showTypes(int imgvisi,int videovisi,int shangVisi){
        holder.rlUploadImage.setVisibility(imgvisi);
        holder.rlUploadVideo.setVisibility(videovisi);
        holder.rlShangchuan.setVisibility(shangVisi);
        holder.rlNoteVideo.setVisibility(View.GONE);
    }

    private void setData(final int position, ViewHolder holder) {
        FileUploadData fileUploadData = mResults.get(position);
        String localPath = fileUploadData.getLocalPath();
        String status = fileUploadData.getStatus();
        String videoOrImg = fileUploadData.getVideoOrImg();
        // 复用的格子可能是上传按钮或另一种条目：只显示本条目的布局
        holder.rlUploadImage.setVisibility(View.GONE);
        holder.rlUploadVideo.setVisibility(View.GONE);
        // Image items ("0") use the rlShangchuan layout and any other value uses the video layout.
        // The status branches below only repeat the video case.
        holder.rlShangchuan.setVisibility("0".equals(videoOrImg) ? View.VISIBLE : View.GONE);
        holder.rlNoteVideo.setVisibility("0".equals(videoOrImg) ? View.GONE : View.VISIBLE);

        if ("0".equals(videoOrImg)){
            Glide.with(mContext).load(localPath).into(holder.image);
        }else{
            Glide.with(mContext).load(localPath).into(holder.pivNoteVideo);
        }

        // Statuses "0" to "3" map to startHua modes 1 to 4. Progress is 0, the shared mProgress,
        // 100 and 0; for example, after setProgress(40) a status "1" image gets startHua(2, 40).
        // Video cells pass an extra true. Any other status leaves the view as it was last drawn.
        switch (status){
            case "0":        //未发送/待发送
                if ("0".equals(videoOrImg)){
                    holder.image.startHua(1, 0);
                }else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(1, 0, true);
                }
                break;
            case "1":        //查询id中/准备上传
                if ("0".equals(videoOrImg)){
                    holder.image.startHua(2, mProgress);
                }else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(2, mProgress,true);
                }
                break;
            case "2":        //上传成功
                if ("0".equals(videoOrImg)){
                    holder.image.startHua(3, 100);
                }else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(3, 100,true);
                }
                break;
            case "3":        //上传失败
                if ("0".equals(videoOrImg)){
                    holder.image.startHua(4, 0);
                }else {
                    holder.rlShangchuan.setVisibility(View.GONE);
                    holder.rlNoteVideo.setVisibility(View.VISIBLE);
                    holder.pivNoteVideo.startHua(4, 0,true);
                }
                break;
            default:
                break;
        }

        // Keyed by local path, so binding the same path again replaces its entry with the newest
        // view. videoImg keeps only the last video view bound.
        if ("0".equals(videoOrImg)){
            imgs.put(mResults.get(position).getLocalPath(), holder.image);
        }else{
            videoImg = holder.pivNoteVideo;
        }
    }

    /**
     * Returns the adapter's own map, so the caller sees entries added by later binds.
     */
    public HashMap<String, ProcessImageView> getProcessImage() {
        return imgs;
    }

    public ProcessImageView getVideoProcessImage(){
        return videoImg;
    }

    /**
     * Only stores the value; it appears on status "1" items at their next getView.
     */
    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * Caches the views of one inflated cell; getView keeps it in the cell's tag so recycled cells
     * skip findViewById.
     */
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
     * 开始添加图片
     */
    public interface onItemImgListener {
        void onImgClick(View v);
    }
    private onItemImgListener mOnItemImgListener;
    public void setOnItemImgListener(onItemImgListener onItemImgListener) {
        mOnItemImgListener = onItemImgListener;
    }

    /**
     * 开始上传视频
     */
    public interface onItemVideoListener {
        void onVideoClick(View view);
    }
    private onItemVideoListener mOnItemVideoListener;
    public void setOnItemVideoListener(onItemVideoListener onItemVideoListener) {
        mOnItemVideoListener = onItemVideoListener;
    }

    /**
     * 删除添加的视频
     */
    public interface onItemDeleteVideoListener {
        void onDeleteVideoClick(int postion);
    }
    /**
     * The position passed on is the adapter position, which matches the index in mResults for data
     * cells.
     */
    private onItemDeleteVideoListener mOnItemDeleteVideoListener;
    public void setOnItemDeleteVideoListener(onItemDeleteVideoListener onItemOnItemDeleteVideoListener) {
        mOnItemDeleteVideoListener = onItemOnItemDeleteVideoListener;
    }

    /**
     * 点击视频
     */
    public interface onItemProVideoListener {
        void onProVideoClick(View v, int postion);
    }
    private onItemProVideoListener mOnItemProVideoListener;
    public void setOnItemProVideoListener(onItemProVideoListener onItemProVideoListener) {
        mOnItemProVideoListener = onItemProVideoListener;
    }

    /**
     * 删除图片
     */
    public interface onItemDeleteImgListener {
        void onDeleteImgClick(int postion);
    }
    private onItemDeleteImgListener mOnItemDeleteImgListener;
    public void setOnIteDeleteImgClickListener(onItemDeleteImgListener onItemDeleteImgListener) {
        mOnItemDeleteImgListener = onItemDeleteImgListener;
    }

    /**
     * 点击图片
     */
    public interface onItemProImgListener {
        void onProImgClick(View v, int postion);
    }
    private onItemProImgListener mOnItemProImgListener;
    public void setOnItemProImgListener(onItemProImgListener onItemProImgListener) {
        mOnItemProImgListener = onItemProImgListener;
    }
}
