/*
 * RecyclerView adapter for a video picker. Each BitmapEntity becomes a cell with its thumbnail,
 * its length as mm:ss, and a selected mark plus overlay when its path equals mSelectPath. Binding
 * the selected cell writes its position into SelectVideoActivity.mPos, so the context has to be
 * that activity. Taps go to an OnItemClickListener with the cell's layout position; the caller
 * changes the selection through setmSelectPath and then redraws.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.SelectVideoActivity;
import com.nordarel.quicklyask_doctor.bean.BitmapEntity;
import com.nordarel.quicklyask_doctor.view.RoundImageViewS;

import java.io.File;
import java.util.List;

public class SelectVideoAdapter extends RecyclerView.Adapter<SelectVideoAdapter.ViewHolder> {

    private String TAG = "SelectVideoAdapter";

    /**
     * Caller's list, not copied. The constructor reads its size, so it must not be null.
     */
    private List<BitmapEntity> mBit;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Must not be null, because onBindViewHolder calls equals on it for every cell.
     */
    private String mSelectPath;
    private OnItemClickListener onItemClickListener;

    public SelectVideoAdapter(Context context, List<BitmapEntity> bit, String selectPath) {
        this.mContext = context;
        this.mBit = bit;
        Log.e(TAG,"mBit == "+mBit.size());
        this.mSelectPath = selectPath;
        this.inflater = LayoutInflater.from(mContext);
    }


    //创建ViewHolder并返回，ViewHolder能够持有的View由我们自定义
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_video, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        BitmapEntity bitmapEntity = mBit.get(position);

        long duration = bitmapEntity.getDuration();

        // duration is treated as milliseconds, and the modulo drops whole hours. 125000 gives
        // minutes 125000 % 3600000 / 60000 = 2 and seconds 125000 % 60000 / 1000 = 5, shown as
        // "02:05"; 3725000 also shows as "02:05".
        long minutes = duration % (60 * 60 * 1000) / (60 * 1000);
        long seconds = duration % (60 * 1000) / 1000;

        // Pads to two digits, so 5 becomes "05".
        String m= minutes < 10 ? "0" + minutes : minutes + "";
        String s= seconds < 10 ? "0" + seconds : seconds + "";

        holder.tvShijian.setText(m+":"+s);

        // The thumbnail is loaded from the video file itself with Glide.
        Glide.with(mContext).load(Uri.fromFile(new File(bitmapEntity.getPath()))).into(holder.thumbnail);

        Log.e("GGG", "mSelectPath === " +   mSelectPath);
        Log.e("GGG", "entity.getPath() === " +   bitmapEntity.getPath());

        // When the paths match, the cell's position is also written into the activity's mPos. Both
        // branches set the mark and the overlay because a recycled holder may still show another
        // cell's selection.
        if (mSelectPath.equals(bitmapEntity.getPath())) {
            ((SelectVideoActivity) mContext).mPos = position;
            holder.ivXuanzhong.setImageResource(R.drawable.image_selected);
            holder.ivMengceng.setVisibility(View.VISIBLE);
        } else {
            holder.ivXuanzhong.setImageResource(R.drawable.image_unselected);
            holder.ivMengceng.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mBit.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundImageViewS thumbnail;
        private ImageView ivXuanzhong;
        private TextView tvShijian;
        private ImageView ivMengceng;

        public ViewHolder(View itemView) {
            super(itemView);

            //获取子view实例
            thumbnail = (RoundImageViewS) itemView.findViewById(R.id.iv_thumbnail);//缩略图
            ivXuanzhong = (ImageView) itemView.findViewById(R.id.iv_xuanzhong);//是否选中
            ivMengceng = (ImageView) itemView.findViewById(R.id.iv_mengceng);//选中照片的蒙层
            tvShijian = (TextView) itemView.findViewById(R.id.tv_shijian);//视频时间长度

            // getLayoutPosition is read at tap time, so it gives the cell's current place rather
            // than its place when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }

    }

    /**
     * Does not redraw; the caller must refresh the list to move the mark.
     */
    public void setmSelectPath(String mSelectPath) {
        this.mSelectPath=mSelectPath;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
