/*
 * Feeds a ListView with one row per SingleZhengXingBodyData. Each row inflates
 * layout_zhengxing_lv_item, and its child views are cached in a ViewHolder stored as the row's
 * tag, so recycled rows skip the lookups. The caller owns both lists: the data list sets the row
 * count, and the checked-positions list, read on every getView, picks which titles are drawn in
 * R.color.gary instead of black. Each row shows the title, reply count, a shortened author name,
 * the time and at most three 80dp Glide thumbnails, the first carrying a play badge when the item
 * is flagged as video.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.SingleZhengXingBodyData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingPictureInfo;
import com.nordarel.quicklyask_doctor.utils.Utils;

import java.util.ArrayList;

public class SingleZhengXingAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<SingleZhengXingBodyData> mDatas;
    /**
     * Same list object the caller passed in, not a copy, so positions added to it later change
     * title colors once the list redraws.
     */
    private final ArrayList<Integer> mCheckedPos;
    private int currentpos;

    public SingleZhengXingAdapter(Context context, ArrayList<SingleZhengXingBodyData> datas, ArrayList<Integer> checkedPos) {
        this.mContext = context;
        this.mDatas = datas;
        this.mCheckedPos = checkedPos;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // A null view means no recycled row is available; otherwise the holder saved by setTag
        // below is reused and its views are overwritten with this position's data.
        if (view == null) {

            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_zhengxing_lv_item, null);

            holder.tv_rl_zhengxing_item_time = (TextView) view
                    .findViewById(R.id.tv_rl_zhengxing_item_time);
            holder.iv_lv_item_zuo = (ImageView) view
                    .findViewById(R.id.iv_lv_item_zuo);
            holder.tv_rl_zhengxing_item_author = (TextView) view
                    .findViewById(R.id.tv_rl_zhengxing_item_author);
            holder.ll_zhengxing_item_pics = (LinearLayout) view
                    .findViewById(R.id.ll_zhengxing_item_pics);
            holder.tv_rl_zhengxing_item_reply_number = (TextView) view
                    .findViewById(R.id.tv_rl_zhengxing_item_reply_number);
            holder.tv_zhengxing_lv_item_title = (TextView) view
                    .findViewById(R.id.tv_zhengxing_lv_item_title);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SingleZhengXingBodyData mData = mDatas.get(position);
        // 设置标题
        holder.tv_zhengxing_lv_item_title.setText(mData.getTitle());

        // Both branches set a color because a recycled row keeps the color of whatever position it
        // showed before.
        if (mCheckedPos.contains(position)) {
            holder.tv_zhengxing_lv_item_title.setTextColor(mContext.getResources().getColor(R.color.gary));
        } else {
            holder.tv_zhengxing_lv_item_title.setTextColor(mContext.getResources().getColor(R.color.black));

        }

        holder.tv_rl_zhengxing_item_reply_number.setText(mData
                .getAnswer_num()); // 设置回复数

        String name = mData.getUser_name();

        // Names longer than 15 characters keep their first 14 plus an ellipsis, so a 20-character
        // name becomes 17 characters, while a 15-character name stays whole; a null name goes
        // straight to setText.
        if (name != null) {
            if (name.length() > 15) {
                name = name.substring(0, 14) + "...";
            }
        }


        holder.tv_rl_zhengxing_item_author.setText(name);
        holder.tv_rl_zhengxing_item_time.setText(mData
                .getTime());

        ArrayList<ZhengXingPictureInfo> pics =null;
        if(mData.getPic()!=null){
            pics=mData.getPic();
        }

        // picNum stays 0 when the item has no picture list, which leads to the branch that hides
        // the picture strip.
        int picNum=0;
        if(mData.getPic()!=null){
            picNum=mData.getPic().size();
        }

        if (picNum != 0) {
            holder.ll_zhengxing_item_pics.setVisibility(View.VISIBLE);
            // A recycled row still holds the previous item's thumbnails, so they must be cleared
            // before new ones are added or they would pile up.
            holder.ll_zhengxing_item_pics.removeAllViews();
            for (int i = 0; i < picNum; i++) {
                LinearLayout.LayoutParams lp;

                // Only indexes 0 to 2 get a view, so an item with five pictures shows three
                // thumbnails, each 80dp square with a 15dp right margin.
                if (i <= 2) {

                    lp = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 80), Utils.dip2px(mContext, 80));
                    lp.setMargins(Utils.dip2px(mContext, 0), Utils.dip2px(mContext, 0), Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 0));

                    // The literal is compared first, so a null is_video just takes the plain
                    // branch; for "1" the first thumbnail is wrapped in a RelativeLayout so the
                    // badge can sit over its top-right corner, 5dp in.
                    if ("1".equals(mData.getIs_video())&&i==0) {
                        RelativeLayout relativeLayout = new RelativeLayout(mContext);
                        relativeLayout.setLayoutParams(lp);
                        ImageView image = new ImageView(mContext);
                        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 80), Utils.dip2px(mContext, 80));
                        image.setLayoutParams(itemParams);
                        Glide.with(mContext).load(pics.get(i).getImg()).into(image);
                        relativeLayout.addView(image);

                        ImageView video_play=new ImageView(mContext);
                        RelativeLayout.LayoutParams bnParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bnParams.setMargins(Utils.dip2px(mContext, 0),Utils.dip2px(mContext, 5),Utils.dip2px(mContext,5),Utils.dip2px(mContext, 0));
                        bnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        video_play.setLayoutParams(bnParams);
                        video_play.setImageResource(R.drawable.video_identification);
                        relativeLayout.addView(video_play);

                        holder.ll_zhengxing_item_pics.addView(relativeLayout);
                    }else {
                        ImageView image = new ImageView(mContext);
                        image.setLayoutParams(lp);
                        Glide.with(mContext).load(pics.get(i).getImg()).into(image);
                        holder.ll_zhengxing_item_pics.addView(image);
                    }

                }

            }
        } else {
            // GONE removes the strip's space, but any old thumbnails stay inside it until an item
            // with pictures clears them.
            holder.ll_zhengxing_item_pics.setVisibility(View.GONE);
        }


        currentpos = position;


        return view;
    }




    private class ViewHolder {
        TextView tv_zhengxing_lv_item_title;
        ImageView iv_lv_item_zuo;
        TextView tv_rl_zhengxing_item_reply_number, tv_rl_zhengxing_item_time;
        TextView tv_rl_zhengxing_item_author;
        LinearLayout ll_zhengxing_item_pics;
    }

}
