/*
 * Screen for writing a forum post with a title, body text, up to five images and an optional
 * video; each file starts uploading as soon as it is picked, and the post itself is sent when the
 * user submits. Picked media live in mResults, with the video, when there is one, always at index
 * 0. Each entry has a type flag ("0" image, "1" video) and a status ("0" new, "1" uploading, "2"
 * uploaded, "3" failed). pictureReorder and mySendMessage start an upload chain through mHandler,
 * which starts each image or video upload and then advances or ends the chain from the result
 * messages. While a chain runs, notClick blocks edits and submission; on submit the title and body
 * are checked, upload gaps are confirmed in a dialog, and postFileQue sends the uploaded URLs and
 * video metadata to the server.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.nordarel.quicklyask_doctor.adapter.FileUploadAdapter2;
import com.nordarel.quicklyask_doctor.bean.FileUploadData;
import com.nordarel.quicklyask_doctor.bean.Post;
import com.nordarel.quicklyask_doctor.bean.WriteImgResult;
import com.nordarel.quicklyask_doctor.bean.WriteVideoResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.FileUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.MyUploadImage;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.utils.VideoUploadUpyun;
import com.nordarel.quicklyask_doctor.view.EditExitDialog;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;
import com.nordarel.quicklyask_doctor.view.PhotoOperatePopupWindow;
import com.nordarel.quicklyask_doctor.view.ProcessImageView;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑页面
 */
public class EasyTalkActivity extends Activity implements View.OnClickListener, PhotoOperatePopupWindow.OnPhotoPopupWindowClicked {

    /**
     * Request code for the SetCoverActivity result, handled in the EDITOR_COVER branch of
     * onActivityResult.
     */
    private static final int EDITOR_COVER = 79;
    /**
     * Request code for the storage permission asked for by chooseVideo; onRequestPermissionsResult
     * matches it before it opens the video picker.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private RelativeLayout bn_ret;
    private EditText et_easy_talk;
    private EditText et_easy_title;
    /**
     * The activity itself, used as the Context inside anonymous listeners and callbacks, where
     * "this" would mean the listener.
     */
    private EasyTalkActivity mContext;
    private Button btn_top_right;
    private TextView tv_top;

    private Dialog dialog;

    private ArrayList<Bitmap> photo_bitmaps;
    private ArrayList<String> photo_paths;
    private ArrayList<Bitmap> photos;

    /**
     * Path of the camera output file, set by takePhoto at the same time as mOutPutFileUri.
     */
    private String photo_path;

    /**
     * Pixel size of R.dimen.dp; setGridViewSize sizes each grid cell as 9.4 of these units, so it
     * must be read before gridviewInit runs.
     */
    private float dp;
    private GridView mGridview;
    // Handler消息类型
    public static final int JIN_DU = 2;
    /**
     * START_S_C carries the mResults index in arg1 and, in obj, "0" for a chained first pass or
     * "1" for a one-item retry.
     */
    public static final int START_S_C = 1;
    /**
     * WANCHENG_S_C and SHIBAI_S_C are chain-step results: arg1 is the index and, on success, obj
     * is the uploaded URL; both move the chain on to the next index.
     */
    public static final int WANCHENG_S_C = 3;
    public static final int SHIBAI_S_C = 4;
    /**
     * WANCHENG_C_X and SHIBAI_C_X are retry results; they update one item and release the lock
     * without moving on to another index.
     */
    public static final int WANCHENG_C_X = 5;
    public static final int SHIBAI_C_X = 6;
    /**
     * The video messages always address mResults index 0, because the video is kept first.
     */
    public static final int VIDEO_PROGRESS = 7;//视频进度
    public static final int VIDEO_SUCCESS = 8;//视频上传成功
    public static final int VIDEO_FAILURE = 9;//视频上传失败
    private static final int REQUEST_CODE = 732;//打开相册

    /**
     * Output URI handed to the camera in takePhoto so the capture is written to a known file.
     */
    private Uri mOutPutFileUri;

    /**
     * Optional label from the launching intent; when present it is appended to the "cateid" list
     * in postFileQue.
     */
    String label_id;
    private boolean istiezi;


    public static final int VIDEO_REQUEST_CODE = 76;//选择视频
    /**
     * Video length as the picker returned it, in milliseconds, because postFileQue divides it by
     * 1000 for "video_time".
     */
    private String videoDuration;
    /**
     * Set on VIDEO_SUCCESS; postFileQue reads its URL, size and mimetype only when it is non-null.
     */
    private WriteVideoResult videoResult;

    /**
     * True from a submit click until the post request's onFinished, so repeated taps show a toast
     * instead of sending twice.
     */
    private boolean submitting;
    private String submit_url;

    /**
     * Cover frame that is made visible when a video is added and hidden when the video is deleted;
     * tapping it edits the cover or retries a failed cover upload.
     */
    private FrameLayout editorCover;
    private ImageView noteCover;
    private TextView titleCover;

    private String imgCoverPath = "";//图片封面路径
    private String videoCoverUrl="";//视频封面url
    /**
     * Cover size in pixels, computed in savePicture from the first frame and reused when the
     * edited cover comes back in EDITOR_COVER.
     */
    private int coverImgWidth;
    private int coverImgHeight;

    /**
     * 已选择的视频和图片，视频在首位
     */
    public ArrayList<FileUploadData> mResults = new ArrayList<FileUploadData>();
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * on the UI thread and can touch the adapter and views. It is the one place where upload
     * progress and outcomes are written into mResults.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case START_S_C:// 开始上传
                    // The adapter is refreshed each time a step starts, because gridviewInit
                    // builds a new adapter with new progress views after any change to mResults.
                    processImages = adapter.getProcessImage();
                    int pos = msg.arg1;
                    String failSplot = (String) msg.obj;
                    // "0" starts a chained pass (postImgQue with first=true); "1" retries a single
                    // failed item (first=false).
                    if ("0".equals(failSplot)) {
                        if ("0".equals(mResults.get(pos).getVideoOrImg())) {
                            // 图片上传
                            postImgQue(pos, true);
                        } else {
                            // Video uploads ignore pos and always send mResults index 0.
                            postVideoQue();
                        }

                    } else if ("1".equals(failSplot)) {
                        // 说明是重新上传
                        if ("0".equals(mResults.get(pos).getVideoOrImg())) {
                            // 图片上传
                            postImgQue(pos, false);
                        } else {
                            postVideoQue();
                        }
                    }
                    break;
                case JIN_DU:
                    int progress = msg.arg1;//上传进度
                    int pos2 = msg.arg2;//第几个上传

                    // arg1 is the percentage and arg2 the index; the adapter keeps a single
                    // progress value, not one per item.
                    mResults.get(pos2).setStatus("1");//loading
                    adapter.setProgress(progress);
                    adapter.notifyDataSetChanged();
                    break;
                case WANCHENG_S_C://完成
                    int index_s = msg.arg1;
                    String url = (String) msg.obj;
                    FileUploadData mData = mResults.get(index_s);
                    mData.setUrlPath(url);
                    mData.setStatus("2");
                    adapter.notifyDataSetChanged();
                    // Chaining: with three items, finishing index 0 queues 1, finishing 1 queues
                    // 2, and finishing the last index releases the lock and re-enables the text
                    // fields.
                    if (index_s != mResults.size() - 1) {
                        mySendMessage((index_s + 1), "0", START_S_C);
                    } else {
                        notClick = false;
                        setContentSelected(true);
                    }

                    break;
                case SHIBAI_S_C:// 失败
                    int index_f = msg.arg1;

                    FileUploadData mData2 = mResults.get(index_f);

                    mData2.setStatus("3");

                    adapter.notifyDataSetChanged();

                    // A failed item does not stop the chain; the next index is still queued, so a
                    // pass always reaches the end of the list.
                    if (index_f != mResults.size() - 1) {

                        mySendMessage((index_f + 1), "0", START_S_C);
                    } else {

                        notClick = false;
                        setContentSelected(true);
                    }
                    break;
                case WANCHENG_C_X:// 完成重新上传成功
                    int index_wcx = msg.arg1;
                    String imgUrlPath = (String) msg.obj;
                    FileUploadData mData3 = mResults.get(index_wcx);
                    mData3.setUrlPath(imgUrlPath);
                    mData3.setStatus("2");
                    // A retry targets one item, so success releases the lock at once instead of
                    // queuing a neighbour.
                    notClick = false;
                    setContentSelected(true);
                    adapter.notifyDataSetChanged();
                    break;

                case SHIBAI_C_X:// 重新上传失败
                    int index_cxsb = msg.arg1;
                    FileUploadData mData4 = mResults.get(index_cxsb);
                    // The retry failed again: the item returns to status "3", so tapping it can
                    // retry once more, and the lock is released.
                    mData4.setStatus("3");
                    notClick = false;
                    setContentSelected(true);
                    break;
                case VIDEO_PROGRESS:
                    int videoProgress = msg.arg1;
                    mResults.get(0).setStatus("1");
                    adapter.setProgress(videoProgress);
                    adapter.notifyDataSetChanged();
                    // The lock is released at 100 percent, before VIDEO_SUCCESS or VIDEO_FAILURE
                    // arrives to set the final status.
                    if (videoProgress == 100) {
                        notClick = false;
                        setContentSelected(true);
                    }

                    break;
                case VIDEO_SUCCESS://视频上传成功
                    // Kept for postFileQue, which builds the "video" JSON from it.
                    videoResult = (WriteVideoResult) msg.obj;
                    FileUploadData mData5 = mResults.get(0);
                    mData5.setUrlPath(videoResult.getUrl());
                    mData5.setStatus("2");
                    adapter.notifyDataSetChanged();
                    notClick = false;
                    setContentSelected(true);
                    break;
                case VIDEO_FAILURE:

                    FileUploadData mData6 = mResults.get(0);
                    mData6.setStatus("3");
                    adapter.notifyDataSetChanged();
                    notClick = false;
                    setContentSelected(true);

                    break;
            }
        }
    };
    private FileUploadAdapter2 adapter;
    private HashMap<String, ProcessImageView> processImages;//上传进度

    Map<String, String> params = new HashMap<>();
    Map<String, File> upfiles = new HashMap<>();
    Handler handler = new Handler();

    /**
     * False after a cover upload fails; the cover frame click then re-uploads imgCoverPath instead
     * of opening the cover editor.
     */
    private boolean videoCoverState=true;//是否上传封面成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity in the application-wide list kept by SysApplication.
        SysApplication.getInstance().addActivity(this);
        // Must come before setContentView; Android refuses window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_easy_talk);
        label_id = getIntent().getStringExtra("zhengxing_label_id");
        istiezi = getIntent().getBooleanExtra("tiezi", false);
        photo_bitmaps = new ArrayList<Bitmap>();
        photo_paths = new ArrayList<String>();
        photos = new ArrayList<Bitmap>();
        mContext = EasyTalkActivity.this;
        // initView needs mContext already set, because gridviewInit builds the adapter with it.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService page tracking is paired here and in onPause so each visit is timed.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {
        et_easy_title = (EditText) findViewById(R.id.et_easy_title);

        // The title field takes the first focus; the keyboard is then shown for the body by the
        // timer below.
        et_easy_title.setFocusable(true);
        et_easy_title.setFocusableInTouchMode(true);
        et_easy_title.requestFocus();

        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        bn_ret.setOnClickListener(this);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setText("提交");
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText("发观点");

        btn_top_right.setOnClickListener(this);
        et_easy_talk = (EditText) findViewById(R.id.et_easy_talk);

        // Shows the soft keyboard for the body once, about one second after setup, from the
        // timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_easy_talk.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_easy_talk, 0);
            }

        }, 998);

        // Called now and after every body edit; both branches leave the submit button white and
        // clickable, so the body does not gate submission here.
        judgeButton();
        et_easy_talk.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                judgeButton();
            }
        });

        // Read before gridviewInit because setGridViewSize multiplies it to size the grid.
        dp = getResources().getDimension(R.dimen.dp);
        mGridview = (GridView) findViewById(R.id.noScrollgridview3);

        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridviewInit();

        editorCover = (FrameLayout) findViewById(R.id.fl_editor_cover);
        noteCover = (ImageView) findViewById(R.id.iv_note_cover);
        titleCover = (TextView) findViewById(R.id.tv_cover_title);

        //编辑封面
        editorCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 holds the video when one exists, and the cover frame is only shown after
                // a video is added.
                String localPath = mResults.get(0).getLocalPath();

                if (localPath != null && localPath.length() > 0) {
                    // A successful cover upload opens SetCoverActivity with the video path and
                    // current cover; its result arrives under EDITOR_COVER.
                    if (videoCoverState) {
                        Intent intent = new Intent(mContext, SetCoverActivity.class);
                        intent.putExtra("selectNum", localPath);
                        intent.putExtra("imgCoverPath", imgCoverPath);

                        startActivityForResult(intent, EDITOR_COVER);
                    } else {
                        // After a failed cover upload the same tap re-uploads the saved cover file
                        // instead of opening the editor.
                        uploadCoverImage(imgCoverPath);//再次上传封面图
                    }
                } else {
                    //请先选择视频
                    Toast.makeText(mContext, "请先选择视频", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // During an upload, taps on the title or body only show the busy toast; typing is already
        // blocked because setContentSelected(false) made the fields unfocusable.
        et_easy_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notClick) {
                    showToast("0");
                }
            }
        });
        et_easy_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notClick) {
                    showToast("0");
                }
            }
        });

        this.et_easy_talk.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the gesture so the body can scroll its own
                // text, and hands it back on ACTION_UP; returning false lets the EditText still
                // handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Sets the submit button's colour and clickability from the body text.
     */
    protected void judgeButton() {

        String et_tag = et_easy_talk.getText().toString();

        if (TextUtils.isEmpty(et_tag)) {

            btn_top_right.setTextColor(this.getResources().getColor(R.color.white));
            btn_top_right.setClickable(true);

        } else {

            btn_top_right.setTextColor(this.getResources().getColor(R.color.white));
            btn_top_right.setClickable(true);
        }
    }

    /**
     * Rebuilds the grid from scratch: a new adapter, a recomputed height, and all six item
     * listeners registered again. It runs after every change to mResults, and every listener first
     * checks notClick so nothing changes mid-upload.
     */
    public void gridviewInit() {

        adapter = new FileUploadAdapter2(mContext);
        setGridViewSize();
        mGridview.setAdapter(adapter);
        adapter.setOnItemProImgListener(new FileUploadAdapter2.onItemProImgListener() {
            @Override
            public void onProImgClick(View view, int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    // 图片上传失败，点击重新上传,如果成功的时候浏览图片
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before opening the viewer or starting a retry.
                    inputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    FileUploadData mD = mResults.get(pos);
                    //如果图片上传失败
                    if ("3".equals(mD.getStatus())) {

                        // Retries the failed image: START_S_C with "1" reaches postImgQue(pos,
                        // false), and its result arrives as WANCHENG_C_X or SHIBAI_C_X.
                        mySendMessage(pos, "1", START_S_C);

                    } else if ("2".equals(mD.getStatus())) {
                        //如果图片上传成功
                        //点击图片，浏览图片.多张时左右滑动
                        //把所有图片的本地路径放入集合
                        int pos_new = pos;
                        ArrayList<String> list = new ArrayList<String>();
                        for (FileUploadData fileUploadData : mResults) {
                            if ("0".equals(fileUploadData.getVideoOrImg())) {
                                list.add(fileUploadData.getLocalPath());
                            }
                        }
                        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg())) {
                            pos_new = pos - 1;
                        }
                        Intent intent = new Intent(mContext, HosImagShowActivity.class);

                        intent.putExtra("imgs", list);
                        intent.putExtra("pos", pos_new);
                        startActivity(intent);
                    } else {
                        //上传中
                        showToast("2");
                    }

                }
            }
        });

        adapter.setOnIteDeleteImgClickListener(new FileUploadAdapter2.onItemDeleteImgListener() {
            @Override
            public void onDeleteImgClick(int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData mD = mResults.get(pos);
                    // Only finished items (uploaded "2" or failed "3") can be removed; new or
                    // uploading ones only show the image toast.
                    if ("3".equals(mD.getStatus()) || "2".equals(mD.getStatus())) {

                        mResults.remove(pos);
                        gridviewInit();
                    } else {
                        //上传中
                        showToast("2");
                    }
                }
            }
        });

        adapter.setOnItemProVideoListener(new FileUploadAdapter2.onItemProVideoListener() {
            @Override
            public void onProVideoClick(View view, int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData mD = mResults.get(pos);

                    if ("3".equals(mD.getStatus())) {

                        // The video is always at index 0, so a retry is queued for 0 whatever pos
                        // was tapped.
                        mySendMessage(0, "1", START_S_C);

                    } else if ("2".equals(mD.getStatus())) {
                        // An uploaded video opens the player on its local file, not on the
                        // uploaded URL.
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("selectNum", mD.getLocalPath());
                        startActivity(intent);

                    } else {
                        //上传中
                        showToast("1");
                    }

                }
            }
        });

        adapter.setOnItemDeleteVideoListener(new FileUploadAdapter2.onItemDeleteVideoListener() {
            @Override
            public void onDeleteVideoClick(int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData mD = mResults.get(pos);
                    if ("3".equals(mD.getStatus()) || "2".equals(mD.getStatus())) {

                        // Removes index 0 because the video is kept first; hiding the cover frame
                        // keeps it from pointing at a deleted video.
                        mResults.remove(0);
                        editorCover.setVisibility(View.GONE);

                        gridviewInit();
                    } else {
                        //上传中
                        showToast("1");
                    }
                }
            }
        });

        adapter.setOnItemImgListener(new FileUploadAdapter2.onItemImgListener() {
            @Override
            public void onImgClick(View view) {
                if (notClick) {
                    showToast("0");
                } else {
                    choosePicture();
                }

            }
        });

        adapter.setOnItemVideoListener(new FileUploadAdapter2.onItemVideoListener() {
            @Override
            public void onVideoClick(View view) {
                if (notClick) {
                    showToast("0");
                } else {
                    chooseVideo();

                }
            }
        });

    }

    private void setGridViewSize() {
        // Counts images and videos to size the grid: length is the number of cells (items plus 0
        // to 2 extra), and more than four cells means two rows.
        int img = 0;//图片数量
        int video = 0;//视频数量
        for (int i = 0; i < mResults.size(); i++) {

            if ("1".equals(mResults.get(i).getVideoOrImg())) {
                video = video + 1;
            } else {
                img = img + 1;
            }
        }
        //显示行数
        int index = 1;
        int length = 0;
        // Example: three images and no video give length 3+2=5, so index becomes 2; five images
        // plus a video give length 6, also two rows.
        if (img < 5 && video == 0) {
            length = mResults.size() + 2;
        } else if (img < 5 && video == 1) {
            length = mResults.size() + 1;
        } else if (img == 5 && video == 0) {
            length = mResults.size() + 1;
        } else if (img == 5 && video == 1) {
            length = mResults.size();
        } else {
            length = mResults.size() + 2;
        }
        ViewGroup.LayoutParams params = mGridview.getLayoutParams();
        if (length > 4) {
            index = 2;
        }
        // Height is rows times one 9.4-unit cell plus 10 px per row; with dp=10 px and two rows
        // this gives 94*2+20=208 px.
        params.height = ((int) (dp * 9.4f)) * (index) + (index == 1 ? 10 : index == 3 ? 30 : index == 2 ? 20 : 12);
        mGridview.setLayoutParams(params);
        mGridview.setColumnWidth((int) (dp * 9.4f));

    }

    /**
     * Opens the multi-image selector capped at five images; the selector filters out files under
     * 50000 bytes and can offer the camera. The result comes back under REQUEST_CODE as
     * "selector_results".
     */
    private void choosePicture() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡

            Intent intent = new Intent(mContext, ImagesSelectorActivity.class);

            // max number of images to be selected
            intent.putExtra("selector_max_image_number", 5);
            // min size of image which will be shown; to filter tiny images (mainly icons)
            intent.putExtra("selector_min_image_size", 50000);
            // show camera or not
            intent.putExtra("selector_show_camera", true);

            // Already chosen image paths are passed in so the selector shows them as selected and
            // returns the whole new set, not just additions.
            ArrayList<String> localPaths = new ArrayList<>();
            for (FileUploadData mFileUploadData : mResults) {
                if ("0".equals(mFileUploadData.getVideoOrImg())) {
                    localPaths.add(mFileUploadData.getLocalPath());

                }

            }
            //这里放已经选中的路径
            intent.putStringArrayListExtra("selector_initial_selected_list", localPaths);
            startActivityForResult(intent, REQUEST_CODE);

        } else {
            Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without storage permission it only asks for it; onRequestPermissionsResult then opens the
     * same picker, so the picker launch also appears there.
     */
    private void chooseVideo() {
        //请求写sd卡权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            Intent intent = new Intent(mContext, SelectVideoActivity.class);
            intent.putExtra("selectNum", "");
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
            overridePendingTransition(R.anim.activity_open, 0);
        }
    }

    /**
     * Busy toasts: "0" for any upload in progress, "1" while the video uploads, "2" while an image
     * uploads. Any other code shows nothing.
     */
    private void showToast(String index) {
        switch (index) {

            case "0":
                //提示：视频或图片正在上传，请稍候再试
                Toast.makeText(mContext, "视频或图片正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;
            case "1":
                //提示：视频正在上传，请稍候再试
                Toast.makeText(mContext, "视频正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;
            case "2":
                //提示：图片正在上传，请稍候再试
                Toast.makeText(mContext, "图片正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Lock held while an upload chain or retry runs; set by mySendMessage and cleared by the
     * handler when a chain ends, a retry finishes or the video reaches 100 percent.
     */
    private boolean notClick = false;//防止正在上传时进行某些操作

    /**
     * Takes the lock and disables the text fields before posting, so no edit can slip in before
     * the handler starts the upload. The message is handled later on the main looper, not inside
     * this call.
     */
    private void mySendMessage(int pos, String failSplot, int sendWhat) {

        //首先设置不可以点击
        notClick = true;
        //删除 添加，编辑不可点击
        setContentSelected(false);

        Message msg = Message.obtain();
        msg.arg1 = pos;
        msg.obj = failSplot;
        msg.what = sendWhat;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置正文是否可以点击
     *
     * @param flag
     */
    private void setContentSelected(boolean flag) {


        // Each field's focusability follows flag; focus is requested on the title and then the
        // body, so the body ends up focused when flag is true.
        et_easy_title.setFocusable(flag);
        et_easy_title.setFocusableInTouchMode(flag);
        et_easy_title.requestFocus();

        et_easy_talk.setFocusable(flag);
        et_easy_talk.setFocusableInTouchMode(flag);
        et_easy_talk.requestFocus();

    }

    /**
     * 图片上传队列
     */
    void postImgQue(int pos, boolean first) {

        // Compresses the picked image into a new JPEG under the external AppImage folder and
        // uploads that copy, not the original. The name joins pos and the current time, so pos 2
        // at time 123 gives app_2123.JPEG.
        String sdCardPath = Environment.getExternalStorageDirectory().toString();
        String dirr = "AppImage";
        String dir = sdCardPath + "/" + dirr;
        File newFilePath = new File(dir);
        if (!newFilePath.exists()) {
            newFilePath.mkdirs();
        }
        File photo_file = new File(newFilePath, "app_" + pos + System.currentTimeMillis() + ".JPEG");
        String photo_scalePath = photo_file.getPath();

        FileUtils.compressPicture(mResults.get(pos).getLocalPath(), photo_scalePath);

        // The progress view is looked up by the item's local path in the map refreshed at
        // START_S_C.
        ProcessImageView pv = processImages.get(mResults.get(pos).getLocalPath());


        // The upload receives mHandler, through which its progress and outcome come back as the
        // messages handled above; first tells it whether this is a chain step or a retry.
        MyUploadImage uploadImage = MyUploadImage.getMyUploadImage(mContext, pos, mHandler, photo_scalePath, pv, first);
        uploadImage.uploadImage();

    }

    //视频上传队列
    private void postVideoQue() {

        // Uploads the file at index 0, where the video is always kept; results come back to
        // mHandler as VIDEO_PROGRESS, VIDEO_SUCCESS or VIDEO_FAILURE.
        VideoUploadUpyun videoUploadUpyun = VideoUploadUpyun.getVideoUploadUpyun(mContext, mHandler);
        videoUploadUpyun.uploadVideo(mResults.get(0).getLocalPath());

    }

    /**
     * Scratch storage for rebuilding mResults after the image selector returns; both are cleared
     * at the end of that rebuild.
     */
    private ArrayList<FileUploadData> typeImgResults = new ArrayList<>();
    private FileUploadData typeVideo = null;
    private String TAG = "EasyTalkActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The result code is not checked here; a video counts as picked only when the returned
            // "selectNum" path is non-empty.
            case VIDEO_REQUEST_CODE://选择视频
                String videPath = "";
                if (data != null) {
                    videPath = data.getStringExtra("selectNum");
                }
                if (videPath != null && !"".equals(videPath)) {
                    videoDuration = data.getStringExtra("duration");
                    FileUploadData mFileUploadData = new FileUploadData();
                    mFileUploadData.setLocalPath(videPath);
                    mFileUploadData.setVideoOrImg("1");//视频标识
                    mFileUploadData.setStatus("0");//上传状态
                    mFileUploadData.setUrlPath("");
                    // Inserted at 0, which keeps the video first as every video path in the
                    // handler expects.
                    mResults.add(0, mFileUploadData);

                    editorCover.setVisibility(View.VISIBLE);

                    // Order: grid rebuilt, then the cover frame saved and its upload started, then
                    // the upload chain started for new items.
                    gridviewInit();
                    savePicture(videPath);//保存封面图

                    pictureReorder();
                }

                break;
            case REQUEST_CODE://多选
                // A cancelled selector leaves mResults untouched.
                if (resultCode != Activity.RESULT_OK)
                    return;
                if(data!=null){
                    ArrayList<String> path = data.getStringArrayListExtra("selector_results");
                    // Splits the current list into images and the video before clearing it, so
                    // entries already chosen can be reused.
                    for (FileUploadData mData : mResults) {
                        if ("0".equals(mData.getVideoOrImg())) {
                            typeImgResults.add(mData);
                        } else {

                            typeVideo = mData;
                        }
                    }


                    // Rebuilds the images in selector order, reusing the old entry when a path
                    // matches so its status and URL survive. Example: old [a done, b failed] and
                    // selection [b, c] give [b failed, c new]; a is dropped.
                    mResults.clear();
                    for (int i = 0; i < path.size(); i++) {
                        //已选过的图片沿用原来的数据
                        boolean flag = false;
                        int matchIndex = 0;
                        for (int j = 0; j < typeImgResults.size(); j++) {
                            if (path.get(i).equals(typeImgResults.get(j).getLocalPath())) {
                                flag = true;
                                matchIndex = j;
                                break;
                            }
                        }
                        if (flag) {
                            mResults.add(typeImgResults.get(matchIndex));
                        } else {
                            FileUploadData mFileUploadData = new FileUploadData();
                            mFileUploadData.setLocalPath(path.get(i));
                            mFileUploadData.setVideoOrImg("0");//图片标识
                            mFileUploadData.setStatus("0");//上传状态
                            mFileUploadData.setUrlPath("");
                            mResults.add(mFileUploadData);
                        }
                    }

                    if (typeVideo != null) {

                        // The video, if any, goes back to index 0 ahead of the reordered images.
                        mResults.add(0, typeVideo);
                    }
                    typeImgResults.clear();

                    typeVideo = null;

                    gridviewInit();
                    pictureReorder();
                }
                break;

            //保存编辑的封面
            case EDITOR_COVER:
                // A cancelled cover editor returns no data and keeps the current cover.
                if (data == null) {
                    break;
                }
                // The edited cover is shown at the size computed in savePicture and uploaded
                // again, which replaces videoCoverUrl on success.
                imgCoverPath = data.getStringExtra("imgPath");
                ViewGroup.LayoutParams params = noteCover.getLayoutParams();
                params.width = coverImgWidth;
                params.height = coverImgHeight;
                noteCover.setLayoutParams(params);
                Glide.with(mContext).load(imgCoverPath).into(noteCover);
                uploadCoverImage(imgCoverPath);
                break;
        }
    }

    /*判读返回数据
     *从第一个状态为0的位置开始上传*/
    private void pictureReorder() {
        // pos starts at 1 when a video leads a list of two or more, so a fresh pass starts at the
        // first image.
        int pos = 0;
        if (mResults.size() >= 2) {
            if ("1".equals(mResults.get(0).getVideoOrImg())) {
                pos = 1;
            }
        }
        // isNewImg stays true only while no item has finished (status "2" or "3").
        boolean isNewImg = true;
        for (FileUploadData mD : mResults) {

            if ("2".equals(mD.getStatus()) || "3".equals(mD.getStatus())) {
                isNewImg = false;
                break;
            }
        }
        Log.e(TAG, "isNewImg == " + isNewImg);
        // Once anything has finished, uploading resumes at the first status "0" item, and -1 means
        // nothing is pending. Example: [video "0", image "2", image "3"] gives pos 0, which
        // uploads the video.
        if (!isNewImg) {
            //1,有新添加的数据（没有则不上传）
            pos = -1;
            for (int i = 0; i < mResults.size(); i++) {
                FileUploadData mD = mResults.get(i);
                if ("0".equals(mD.getStatus())) {
                    pos = i;
                    break;
                }
            }
            Log.e(TAG, "pos == " + pos);
            if (pos != -1) {
                mySendMessage(pos, "0", START_S_C);
            }

        } else if (mResults.size() > 0) {
            // Fresh list: example, a video plus two new images gives pos 1, so the chain runs over
            // indexes 1 and 2; a lone video gives pos 0. An empty list starts nothing.
            mySendMessage(pos, "0", START_S_C);
        }
    }


    //上传图片封面
    private void uploadCoverImage(String filePath) {
        // Sends the cover as multipart field "file0"; the cover label shows the progress and
        // outcome, and videoCoverState decides what the next tap on the cover does.
        titleCover.setText("上传封面中");
        RequestParams params = new RequestParams("https://api.example/forum261/uploadimg/");
        params.setMultipart(true); //有上传文件时使用multipart表单, 否则上传原始文件流.
        params.addBodyParameter("file0", new File(filePath));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("RRR", "result == " + result);
                // Stores the returned image URL, which postFileQue requires before it will send a
                // post that has a video.
                WriteImgResult data = JSONUtil.TransformWriteImgResult(result);
                videoCoverUrl = data.getData().getImg();
                titleCover.setText("编辑视频封面");
                videoCoverState = true;
            }

            // A failed upload asks the user to tap to retry, and the cover frame's click handler
            // then re-uploads instead of opening the editor.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                titleCover.setText("上传失败，点击重试");
                videoCoverState = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    //保存封面图
    private void savePicture(String videPath) {

        // Takes the sync frame nearest 1 microsecond, which in practice is the first keyframe, as
        // the default cover.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videPath);

        //获得第一帧图片
        Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        int originalImgWidth = bitmap.getWidth();
        int originalImgHeight = bitmap.getHeight();
        // The height is fixed at 99 dp in pixels and the width keeps the aspect ratio, multiplying
        // before dividing to keep integer precision: a 1920x1080 frame at density 2 gives height
        // 198 and width 1920*198/1080=352.
        coverImgHeight = DensityUtil.dip2px(99);
        coverImgWidth = originalImgWidth * coverImgHeight / originalImgHeight;

        ViewGroup.LayoutParams params = noteCover.getLayoutParams();
        params.width = coverImgWidth;
        params.height = coverImgHeight;
        noteCover.setLayoutParams(params);

        /**
         * 保存图片到sd卡上
         */
        String sdCardPath = Environment.getExternalStorageDirectory().toString();
        String dirr = "AppImage";
        String dir = sdCardPath + "/" + dirr;
        File newFilePath = new File(dir);
        if (!newFilePath.exists()) {
            newFilePath.mkdirs();
        }
        // The file is named by the current time in the same AppImage folder that postImgQue uses.
        String photo_scalePath = dir + "/app_" + System.currentTimeMillis() + ".JPEG";
        FileOutputStream b;
        try {
            b = new FileOutputStream(photo_scalePath);

            // Written as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, b);// 把数据写入文件

            b.close();
            // imgCoverPath changes only after the file is written; a write failure is logged and
            // skips both the preview and the cover upload.
            imgCoverPath = photo_scalePath;
            Picasso.with(mContext).load(new File(imgCoverPath)).into(noteCover);
            uploadCoverImage(imgCoverPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Back simply finishes; submit checks the lock, the title and body, and any unfinished
        // uploads before posting.
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();

                break;
            case R.id.btn_top_right:

                // 提交
                if (notClick) {
                    //提示：视频或图片正在上传，请稍候再试
                    showToast("0");
                } else {
                    // Trimmed title rules in order: non-empty, at least 5 characters, at most 18.
                    // "abc" fails the second check and a 19-character title fails the third.
                    if (TextUtils.isEmpty(et_easy_title.getText().toString().trim())) {
                        Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                        return;
                    } else if ((!TextUtils.isEmpty(et_easy_title.getText().toString().trim())) && et_easy_title.getText().toString().trim().length() < 5) {
                        Toast.makeText(this, "请输入最少5个字的标题", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (et_easy_title.getText().toString().trim().length() > 18) {
                        Toast.makeText(this, "请限制18个字以内的标题", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(et_easy_talk.getText().toString().trim())) {
                        Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (submitting) {
                        Toast.makeText(this, "正在提交中...", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // With a video present, an uploaded video checks only the images
                        // (videoUploadState); a missing video URL also reports the video
                        // (videoUploadState2). A true result means a dialog is shown and the
                        // submit waits for it.
                        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg())) {

                            if (mResults.get(0).getUrlPath() != null && !"".equals(mResults.get(0).getUrlPath())) {
                                if (videoUploadState()) {
                                    return;
                                }
                            } else {
                                if (videoUploadState2()) {
                                    return;
                                }
                            }
                        }
                        // The flag is set before the request so the check above rejects repeat
                        // taps until onFinished clears it.
                        submitting = true;
                        postFileQue();
                        LogUtils.LogE("upload",  "click");
                    }

                }
                break;
        }
    }

    /**
     * Returns true and shows a confirm dialog when any image lacks an uploaded URL. Index 0 is the
     * video, so size-1 is the image count.
     */
    private boolean videoUploadState() {
        int upload = 0;//已上传成功的图片数量
        for (FileUploadData mD : mResults) {
            if ("0".equals(mD.getVideoOrImg())) {
                if (mD.getUrlPath() != null && !"".equals(mD.getUrlPath())) {
                    upload++;
                }

            }
        }
        // Example: a video plus three images with two uploaded gives 2<3, so the partial-upload
        // dialog appears; with all three uploaded it returns false and submission goes on.
        if (upload == 0) {
            showDialogExitEdit2("您的图片均未上传成功，继续提交将不会发布这些图片，是否提交", "返回", "提交");
            return true;

        } else if (upload < mResults.size() - 1) {
            showDialogExitEdit2("您有部分图片未上传成功，继续提交将不会发布这些图片，是否提交", "返回", "提交");
            return true;

        }
        return false;
    }

    /**
     * Used when the video has no URL; a video alone cannot be sent, so that case always opens a
     * dialog.
     */
    private boolean videoUploadState2() {
        if (mResults.size() == 1) {
            showDialogExitEdit2("请重新上传视频或稍后再试", "返回", "提交");
            return true;
        }
        int upload = 0;//已上传成功的图片数量
        for (FileUploadData mD : mResults) {
            if ("0".equals(mD.getVideoOrImg())) {
                if (mD.getUrlPath() != null && !"".equals(mD.getUrlPath())) {
                    upload++;
                }

            }
        }
        // No uploaded images and no uploaded video: the dialog warns that neither will be posted.
        if (upload == 0) {
            showDialogExitEdit2("您的图片、视频均未上传成功，继续提交将不会发布这些图片，是否提交？", "返回", "提交");
            return true;

        } else if (upload < mResults.size() - 1) {
            showDialogExitEdit2("您有部分图片未上传成功，继续提交将不会发布这些图片，是否提交？", "返回", "提交");
            return true;

        }
        return false;
    }


    /**
     * Two-button confirm dialog: the left button dismisses it, the right one sends the post with
     * whatever has been uploaded.
     */
    void showDialogExitEdit2(String content, String btn_left_str, String btn_right_str) {
        final EditExitDialog editDialog = new EditExitDialog(mContext, R.style.mystyle,
                R.layout.dialog_dianhuazixun);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        TextView dialog_exit_content_tv = (TextView) editDialog.findViewById(R.id.dialog_exit_content_tv);
        dialog_exit_content_tv.setText(content);

        Button cancel_btn1_edit = (Button) editDialog.findViewById(R.id.cancel_btn1_edit);
        cancel_btn1_edit.setText(btn_left_str);
        cancel_btn1_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        Button confirm_btn1_edit = (Button) editDialog.findViewById(R.id.confirm_btn1_edit);
        confirm_btn1_edit.setText(btn_right_str);
        confirm_btn1_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming calls postFileQue directly and disables the top button; postFileQue
                // leaves out any item without a URL.
                Toast.makeText(mContext, "正在提交中...", Toast.LENGTH_SHORT).show();
                btn_top_right.setClickable(false);

                postFileQue();
                editDialog.dismiss();
            }
        });

    }

    /**
     * Camera capture into a new file under the AppDoctorImage folder, with request code 1;
     * pickGallery below uses code 2. Both come from PhotoOperatePopupWindow's listener interface.
     */
    @Override
    public void takePhoto() {

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡
            Toast.makeText(this, "sd卡未插入!", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            String dirr = "AppDoctorImage";
            String dir = sdCardPath + "/" + dirr;
            File newFilePath = new File(dir);
            if (!newFilePath.exists()) {
                newFilePath.mkdirs();
            }

            File photo_file = new File(newFilePath, "appDoctor" + System.currentTimeMillis() + ".JPEG");
            // The file URI is passed as EXTRA_OUTPUT so the camera writes the full image to
            // photo_path.
            mOutPutFileUri = Uri.fromFile(photo_file);

            photo_path = photo_file.getPath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);

            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every finish, including the one after a successful post, uses the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    @Override
    public void pickGallery() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                2);
    }

    /**
     * Sends the post: the URLs of uploaded images as a JSON array and, with an uploaded video, a
     * JSON object with its metadata and cover. Items without a URL are left out.
     */
    void postFileQue() {

        ArrayList<String> imgList = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            String url_path = mResults.get(i).getUrlPath();
            if (url_path != null && !"".equals(url_path)) {
                if ("0".equals((mResults.get(i).getVideoOrImg()))) {
                    imgList.add(mResults.get(i).getUrlPath());
                }
            }
        }

        // Example: two uploaded images give ["u1","u2"]; none gives "[]".
        JSONArray jsonArray = JSONArray.fromObject(imgList);
        Log.e(TAG, "imageUrls== " + jsonArray.toString());

        String videoUrls = "";
        // The video object is built only when a video leads the list and videoResult is set, so a
        // failed video sends an empty "video" field.
        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg()) && videoResult != null && !"".equals(videoResult)) {
            if (videoCoverUrl != null && videoCoverUrl.length() > 0) {

                Map<String, String> videoMap = new HashMap<>();
                videoMap.put("file_size", videoResult.getFile_size() + "");
                videoMap.put("mimetype", videoResult.getMimetype());
                videoMap.put("url", videoResult.getUrl());
                // The duration is milliseconds parsed from the picker's string: "15300" becomes 15
                // seconds by integer division.
                videoMap.put("video_time", Integer.parseInt(videoDuration) / 1000 + "");
                videoMap.put("cover", videoCoverUrl);
                try {
                    videoUrls = JSONUtil.toJSONString(videoMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "videoUrls == " + videoUrls.toString());

            } else {
                // A missing cover URL stops the submit before any request: the flag and button are
                // reset and the user is told to retry the cover.
                submitting = false;
                btn_top_right.setClickable(true);
                stopLoading();
                showDialogExitEdit3("上传视频封面失败，请重试", "确定");
                return;
            }
        }

        // The category list is always "1090", with label_id appended after a comma when the screen
        // was opened with a label.
        RequestParams params = new RequestParams("https://api.example/forum261/doctorpost/" + SysApplication.getUrlSuffix(this));
        params.addBodyParameter("uid", Cfg.loadInt(this, "user_id", 0) + "");
        params.addBodyParameter("title", et_easy_title.getText().toString());
        if (TextUtils.isEmpty(label_id)) {
            params.addBodyParameter("cateid", "1090");
        } else {
            params.addBodyParameter("cateid", "1090," + label_id);
        }
        params.addBodyParameter("content", et_easy_talk.getText().toString());//文本内容
        params.addBodyParameter("device", "android");
        params.addBodyParameter("image", jsonArray.toString());
        params.addBodyParameter("video", videoUrls);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "reslutStr == " + result);
                if (result != null && !"".equals(result)) {
                    // 判断处理提交按钮
                    String code = JSONUtil.resolveJson(result, "code");
                    String message = JSONUtil.resolveJson(result, "message");
                    Log.e(TAG, "message1 == " + message);
                    Toast.makeText(EasyTalkActivity.this, message, Toast.LENGTH_SHORT).show();

                    if (code.equals("1")) {
                        Post obj = new Post();

                        try {

                            obj = JSONUtil.TransformSingleBean(result, Post.class);

                            Intent intent = new Intent(EasyTalkActivity.this, TieZiDetailActivity.class);

                            intent.putExtra("tiezi", true);
                            intent.putExtra("tiezi_id", obj.getData().get_id());
                            // The editor finishes before the detail screen opens, so back from the
                            // post does not return to the editor; the new post's id comes from the
                            // parsed Post.
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }
            }

            // Errors and cancellations are only logged; onFinished still runs afterwards and
            // clears the submitting flag.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Log.e(TAG, "ex == " + ex.toString());
                Log.e(TAG, "isOnCallback == " + isOnCallback);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "cex == " + cex.toString());
            }

            // Runs after success, error or cancel alike, so submitting is always cleared and the
            // loading dialog hidden.
            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished...");
                submitting = false;
                stopLoading();
            }
        });

    }


    /**
     * Single-button notice dialog; the button only dismisses it.
     */
    void showDialogExitEdit3(String content, String btn_right_str) {
        final EditExitDialog editDialog = new EditExitDialog(mContext, R.style.mystyle,
                R.layout.dilog_newuser_yizhuce);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        TextView dialog_exit_content_tv = (TextView) editDialog.findViewById(R.id.dialog_exit_content_tv);
        dialog_exit_content_tv.setText(content);

        Button confirm_btn1_edit = (Button) editDialog.findViewById(R.id.confirm_btn1_edit);
        confirm_btn1_edit.setText(btn_right_str);
        confirm_btn1_edit.setTextColor(Color.parseColor("#ffa5cc"));
        confirm_btn1_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editDialog.dismiss();
            }
        });

    }

    /**
     * The loading dialog is created on first use and then reused.
     */
    public void startLoading() {
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    /**
     * Does nothing until startLoading has created the dialog.
     */
    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the video picker only when the storage request was granted; a denial leaves the screen
     * as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "requestCode == " + requestCode);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(mContext, SelectVideoActivity.class);
            intent.putExtra("selectNum", "");
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
            overridePendingTransition(R.anim.activity_open, 0);
        }
    }

}
