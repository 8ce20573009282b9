/*
 * Lets the user pick a cover image for a video: a background thread grabs up to ten frames from
 * the video named by the "selectNum" extra and caches them as JPEGs in a per-video folder. It then
 * hands the list to the main thread, which fills a horizontal strip and a pager from the same
 * imgPaths list. Picks in the strip and swipes in the pager update each other and store the chosen
 * path in imgPath. Confirm and the hardware back key return that path under result code 79, while
 * the back arrow returns the incoming "imgCoverPath" unchanged.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.adapter.SetCoverPageAdapter;
import com.nordarel.quicklyask_doctor.adapter.SetCoverRecAdapter;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;
import com.nordarel.quicklyask_doctor.view.RounRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.BaseActivity;

public class SetCoverActivity extends BaseActivity {

    @BindView(id = R.id.activity_set_cover)
    private LinearLayout actCover;
    @BindView(id = R.id.ll_cover_title)
    private LinearLayout coverTitle;
    @BindView(id = R.id.iv_cover_back)
    private ImageView ivBack;
    @BindView(id = R.id.tv_cover_determine)
    private TextView tvDetermine;
    @BindView(id = R.id.vp_set_cover)
    private ViewPager mPager;
    @BindView(id = R.id.rv_set_cover)
    private RounRecyclerView mRecycler;
    @BindView(id = R.id.ll_cover_bottom)
    private LinearLayout coverBottom;

    /**
     * Filled only by getPicture on the worker thread, in sorted file-name order; read by both
     * adapters only after message 1 arrives, so one index means the same frame in the strip and
     * the pager.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    private LoadingProgress dialog;
    private SetCoverActivity mContext;
    /**
     * Set by whichever frame was examined last (taller than wide gives true) and passed to the
     * pager adapter when it is built.
     */
    private boolean isScaleType = false;
    private String selectPath;
    private SetCoverRecAdapter mRecAdapter;
    long aaa = 1L;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_set_cover);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        // The dialog is shown before the worker starts; Search_photo dismisses it once frame
        // extraction returns, whether or not the video file existed.
        startLoading();
        //提取视频截图
        new Search_photo().start();
    }

    private void initView() {
        selectPath = getIntent().getStringExtra("selectNum");
        imgPath = getIntent().getStringExtra("imgCoverPath");
        //取消
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("imgPath", getIntent().getStringExtra("imgCoverPath"));
                // The arrow hands back the path the caller passed in, so a new pick is dropped;
                // confirm and the back key send the current imgPath instead.
                setResult(79, intent);
                finish();
            }
        });
        //确定
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("imgPath", imgPath);
                setResult(79, intent);
                finish();
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; message
     * 1 is the worker's signal that imgPaths is complete and the views can be bound.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setmRecycler();
                setmPager();
            }
        }
    };

    private void setmRecycler() {
        //创建水平方向的线性LayoutManager
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((DefaultItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // typePos is the index highlighted at start; it is also the index the strip and pager
        // first show.
        mRecAdapter = new SetCoverRecAdapter(this, imgPaths, typePos);
        mRecycler.setAdapter(mRecAdapter);
        mRecycler.scrollToPosition(typePos);

        mRecAdapter.setOnItemClickListener(new SetCoverRecAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Clears the highlight at the activity's typePos, moves the adapter's selection to
                // pos, then redraws pos; setSupportsChangeAnimations(false) above keeps these
                // redraws from flashing.
                mRecAdapter.notifyItemChanged(typePos);
                mRecAdapter.setTypePos(pos);
                mRecAdapter.notifyItemChanged(pos);

                Log.e("GGG", "pos == " + pos);
                // Keeps the picked item in view: when moving left it scrolls to two before pos,
                // otherwise to three after, capped at the last index; e.g. with 10 images and pos
                // 8, 8 + 3 = 11 is capped to 9. Positions 0 to 2 never scroll.
                if (typePos > pos) {
                    if (pos > 2) {
                        mRecycler.scrollToPosition(pos - 2 < 0 ? 0 : pos - 2);
                    }
                } else {
                    if (pos > 2) {
                        mRecycler.scrollToPosition(pos + 3 > imgPaths.size() - 1 ? imgPaths.size() - 1 : pos + 3);
                    }
                }
                mPager.setCurrentItem(pos);
                // The pager's own listener also sets imgPath, so a tap ends with the same value
                // whichever listener fires last.
                imgPath = imgPaths.get(pos);
            }
        });
    }

    private void setmPager() {
        SetCoverPageAdapter pAdapter = new SetCoverPageAdapter(this, imgPaths, isScaleType);
        mPager.setAdapter(pAdapter);
        mPager.setCurrentItem(typePos);

        // Mirrors the strip's click handler so a swipe moves the highlight and the strip scroll
        // the same way a tap does.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                mRecAdapter.notifyItemChanged(typePos);
                mRecAdapter.setTypePos(pos);
                mRecAdapter.notifyItemChanged(pos);

                Log.e("GGG", "position == " + pos);
                if (typePos > pos) {
                    if (pos > 2) {
                        mRecycler.scrollToPosition(pos - 2 < 0 ? 0 : pos - 2);
                    }
                } else {
                    if (pos > 2) {
                        mRecycler.scrollToPosition(pos + 3 > imgPaths.size() - 1 ? imgPaths.size() - 1 : pos + 3);
                    }
                }
                imgPath = imgPaths.get(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Runs frame extraction off the main thread; stopLoading runs after getPicture returns, even
     * when the file was missing.
     */
    class Search_photo extends Thread {
        @Override
        public void run() {
            getPicture();
            stopLoading();
        }
    }

    public int typePos = 0;
    public String imgPath = "";

    public void getPicture() {
        File file = new File(selectPath);
        if (file.exists()) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(selectPath);//视频路径
            int duration = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));//获取视频的时间并转换为int
            // Duration is in milliseconds, so a 10000 ms clip gives an interval of 1000.
            int interval = duration / 10;//将视频总时间10等分
            ArrayList<Integer> interceptPoint = new ArrayList<>();//需要视频截取的时间点

            int time = 0;
            // Starting at 1 and stepping by interval gives i = 1, 1001, …, 9001 for 10000 ms; each
            // pass adds the running total, so the points are 1000, 2000, …, 10000, and the size
            // check stops the list at ten.
            for (int i = 1; i < duration; i += interval) {
                if (interceptPoint.size() < 10) {
                    time += interval;
                    interceptPoint.add(time);
                }
            }

            String name = substringBefore(new File(selectPath).getName(), ".");//视频名称
            // No separator is added before the name, so "clip.mp4" gives the folder
            // ".../SampleImage/VideoThumbnailclip"; each video keeps its own cached frames.
            String path = Environment.getExternalStorageDirectory().toString() + "/SampleImage/VideoThumbnail" + name;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
                savePicture(media, interceptPoint, path, duration);
            } else {
                //遍历文件夹内的文件
                File[] list = dir.listFiles();
                //文件个数
                int fileCount = list.length;
                //当前文件个数和期望文件不相等，并且个数不为0,需要删除文件夹内的文件
                if (fileCount != 10 && fileCount != 0) {
                    //删除文件夹内的非法文件
                    for (int i = 0; i < list.length; i++) {
                        list[i].delete();
                    }
                }

                // Exactly ten files counts as a finished cache and is reused; any other count,
                // including an empty folder, regenerates the frames.
                if (fileCount != 10) {
                    savePicture(media, interceptPoint, path, duration);
                } else {
                    //获取时长内第一张视频截图
                    Bitmap bitmap = media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // On reuse no frame is saved; the frame at 1 microsecond is read only to
                    // decide isScaleType.
                    int bitHeight = bitmap.getHeight();
                    int bitWidth = bitmap.getWidth();

                    if (bitHeight > bitWidth) {
                        isScaleType = true;
                    } else {
                        isScaleType = false;
                    }
                    bitmap.recycle();
                }
            }

            File[] list = dir.listFiles();
            // Arrays.sort orders File objects by path; the single-digit index 0 to 9 follows
            // "sample_", so it decides the order before the timestamp is reached.
            Arrays.sort(list);  // 按截取顺序（文件名 sample_序号+时间戳）
            for (int i = 0; i < list.length; i++) {
                imgPaths.add(list[i].getPath());
            }
            // Posting instead of touching views here keeps adapter setup on the main thread.
            mHandler.sendEmptyMessage(1);
        } else {
            // 此方法运行在子线程，Toast需在主线程显示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown through runOnUiThread because getPicture runs on Search_photo's
                    // thread.
                    Toast.makeText(SetCoverActivity.this, "视频文件不存在了", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void savePicture(MediaMetadataRetriever media, ArrayList<Integer> interceptPoint, String path, int duration) {
        Log.e(TAG, "interceptPoint == " + interceptPoint.toString());
        for (int i = 0; i < interceptPoint.size(); i++) {
            int time;
            int seconds = duration;
            // Points beyond the duration are clamped to it; with the 10000 ms example the last
            // point equals the duration and is kept as is.
            if (interceptPoint.get(i) > seconds) {
                time = seconds;
            } else {
                time = interceptPoint.get(i);
            }
            Log.e(TAG, "seconds == " + seconds);
            Log.e(TAG, "time == " + time);

            //通过媒体获取当前时间点的视频截图
            Bitmap bitmap1 = media.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            //获得位图的高和宽
            int bitHeight = bitmap1.getHeight();
            // getFrameAtTime above takes microseconds, hence time * 1000; OPTION_CLOSEST_SYNC
            // returns the sync frame nearest that moment.
            int bitWidth = bitmap1.getWidth();
            Log.e(TAG, "bitmap1 == " + bitmap1);

            Bitmap bitmap;
            if (bitHeight > bitWidth) {
                // Portrait frames are cut to drop 88 rows at the top and 246 at the bottom, so a
                // 1920-tall frame is saved 1586 tall; landscape frames are saved whole.
                bitmap = Bitmap.createBitmap(bitmap1, 0, 88, bitWidth, bitHeight - 88 - 246);
                isScaleType = true;
            } else {
                bitmap = bitmap1;
                isScaleType = false;
            }
            Log.e(TAG, "bitmap == " + bitmap);
            Log.e(TAG, "bitmap1 == " + bitmap1);

            //文件名带上当前时间戳
            String filePath = path + "/sample_" + i + System.currentTimeMillis() + ".jpg";

            try {
                // The timestamp added after the index keeps file names unique between runs; a
                // write failure is printed and the loop goes on to the next point.
                FileOutputStream fos = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);//压缩质量80
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When no crop is made, bitmap and bitmap1 are the same object.
            bitmap1.recycle();
            bitmap.recycle();
        }
    }

    /**
     * Returns the part of str before the first separator: "a.b.mp4" with "." gives "a". A null or
     * empty str is returned as is, a null separator returns str, an empty separator returns "",
     * and a missing separator returns the whole str.
     */
    public static String substringBefore(final String str, final String separator) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (separator == null) {
            return str;
        }
        if (separator.length() == 0) {
            return "";
        }
        final int pos = str.indexOf(separator);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    /**
     * The dialog is built once and reused; it is not shown if the activity is already finishing.
     */
    public void startLoading() {
        if (dialog == null) {
            dialog = new LoadingProgress(mContext, R.style.MyDialog);
        }
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Consumes the back key and returns the current imgPath with code 79, the same result as
     * confirm.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("imgPath", imgPath);
            setResult(79, intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private String TAG = "SetCoverActivity";

}
