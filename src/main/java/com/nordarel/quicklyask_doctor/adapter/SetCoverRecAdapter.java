/*
 * RecyclerView strip of cover candidates. Each path is loaded with Picasso and cropped by
 * myTransformation, and the cell at typePos gets a hollow frame. Binding that cell writes its
 * position back into SetCoverActivity.typePos, so the context must be that activity. The caller
 * moves the frame with setTypePos followed by a redraw, and taps reach an OnItemClickListener with
 * the cell's layout position.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.SetCoverActivity;

import java.io.File;
import java.util.ArrayList;

public class SetCoverRecAdapter extends RecyclerView.Adapter<SetCoverRecAdapter.ViewHolder> {

    private final String TAG="SetCoverRecAdapter";

    private ArrayList<String> mImgPaths = new ArrayList<>();

    private final LayoutInflater mInflater;
    private Context mContext;
    /**
     * Public and also set through the constructor and setTypePos; each bind compares its position
     * against it.
     */
    public int typePos = 0;//获取viewpager当前position

    private OnItemClickListener onItemClickListener;

    public SetCoverRecAdapter(Context context, ArrayList<String> imgPaths,int typePos) {
        this.mContext = context;
        this.mImgPaths = imgPaths;
        Log.e(TAG,"imgPaths == "+imgPaths.toString());
        this.typePos = typePos;
        this.mInflater = LayoutInflater.from(mContext);
    }

    //创建ViewHolder并返回，ViewHolder能够持有的View由我们自定义
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.set_cover_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The first and last cells get drawables with their own left or right shape, and other
        // cells get the middle one. With a single image, position 0 is also the last, and the left
        // shape wins because it is checked first.
        if (position==typePos) {
            ((SetCoverActivity) mContext).typePos = position;
            holder.vIsSelect.setVisibility(View.VISIBLE);

            if (position==0){
                holder.vIsSelect.setImageResource(R.drawable.shape_left_hollow_ff5c77);
            }else if (position==mImgPaths.size()-1){
                holder.vIsSelect.setImageResource(R.drawable.shape_right_hollow_ff5c77);
            }else{
                holder.vIsSelect.setImageResource(R.drawable.shape_hollow_ff5c77);
            }
        } else {
            // Hidden explicitly because a recycled holder may still carry the frame.
            holder.vIsSelect.setVisibility(View.GONE);
        }

        // A new transformation is made on each bind so that it carries this position into its key.
        Picasso.with(mContext)
                .load(new File(mImgPaths.get(position)))
                .transform(new myTransformation(position))
                .into(holder.ivFenMian);
    }


    @Override
    public int getItemCount() {
        return mImgPaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivFenMian;
        public ImageView vIsSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            //获取子view实例
            ivFenMian = (ImageView) itemView.findViewById(R.id.iv_fen_mian);//封面
            vIsSelect = (ImageView) itemView.findViewById(R.id.v_is_select);//封面被选中，封面四周会出现圈圈

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so a listener must be set before any cell is tapped.
                    onItemClickListener.onItemClick(v, getLayoutPosition());
                }
            });
        }

    }

    /**
     * Only stores the value; cells change when they are bound again.
     */
    public void setTypePos(int typePos) {
        this.typePos = typePos;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Picasso transformation that crops portrait bitmaps; square and landscape bitmaps pass
     * through unchanged.
     */
    class myTransformation implements Transformation {

        private final int mPos;

        public myTransformation(int position) {
            this.mPos = position;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            int targetWidth = source.getWidth();
            int targetHeight = source.getHeight();

            // Portrait images are center-cropped to a 65:45 landscape ratio
            if (targetHeight > targetWidth) {

                // A 600 x 800 source gives mh = 600 * 45 / 65 = 415 with integer division. The
                // crop then starts at row (800 - 415) / 2 = 192 and keeps rows 192 to 606.
                int mh = targetWidth * 45 / 65;

                Bitmap bitmap = Bitmap.createBitmap(source, 0, (targetHeight - mh) / 2, targetWidth, mh);

                // Picasso's Transformation contract requires recycling the source when a different
                // bitmap is returned; the unchanged branch below must not recycle it.
                source.recycle();

                return bitmap;
            }
            return source;
        }

        @Override
        public String key() {
            // The key is built from the position alone, for example "video2" for position 2,
            // regardless of which path is loaded.
            return "video" + mPos;
        }
    }
}
