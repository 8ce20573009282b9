/*
 * Lets a user compose and submit a case post with a title, a description, a two-level project
 * category chosen in ProjectSelectDialog, up to five images and at most one video with a cover
 * image. Picked media go into mResults, and uploads run one at a time through mHandler.
 * mySendMessage locks the form and posts START_S_C, the upload helpers report back as messages,
 * and each image that completes or fails in a pass starts the next position until the list ends
 * and the form unlocks. The category tree is fetched into index-aligned lists that feed the
 * picker, and the confirmed ids go into the cateid field. Submitting validates the form and checks
 * how many uploads succeeded. It then posts only uploaded image URLs plus a JSON video record, and
 * opens the detail screen of the resulting post.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.nordarel.quicklyask_doctor.adapter.FileUploadAdapter;
import com.nordarel.quicklyask_doctor.bean.AnliListData;
import com.nordarel.quicklyask_doctor.bean.FileUploadData;
import com.nordarel.quicklyask_doctor.bean.Post;
import com.nordarel.quicklyask_doctor.bean.WriteImgResult;
import com.nordarel.quicklyask_doctor.bean.WriteVideoResult;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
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
import com.nordarel.quicklyask_doctor.view.ProjectSelectDialog;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements click handling for its views, the photo popup callbacks and the project picker
 * callbacks, so the dialog reports selection changes straight back to this activity.
 */
public class FaAnLiActivity extends Activity implements OnClickListener,
        PhotoOperatePopupWindow.OnPhotoPopupWindowClicked, ProjectSelectDialog.onProjectConentChangeListener {

    /**
     * Request code for the multi-image selector; its result replaces the image part of mResults in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 732;
    /**
     * Request code for SetCoverActivity; its result carries the edited cover path under imgPath.
     */
    private static final int EDITOR_COVER = 79;
    /**
     * Static, so other classes can read it. Set true when the picker is filled from the confirmed
     * selection, and false when the sub column is refilled after the top column moves.
     */
    public static boolean isFirst;
    private PhotoOperatePopupWindow photoPopupWindow;
    private Uri mOutPutFileUri;
    private String photo_path;
    private GridView mGridview;
    /**
     * Progress views from the adapter, looked up by each item's local path; refreshed at every
     * START_S_C so postImgQue can find the view for the image being sent.
     */
    private HashMap<String, ProcessImageView> processImages;
    private TextView tv_top;
    private RelativeLayout bn_ret;
    private Button btn_top_right;
    private EditText et_anli_title;
    private FaAnLiActivity mContext;
    /**
     * Pixel size of R.dimen.dp, the unit setGridViewSize uses for cell size.
     */
    private float dp;
    /**
     * Grid items in display order, with a video inserted at index 0 and every video branch of the
     * handler reading index 0. Status values follow the handler: "0" not started, "1" uploading,
     * "2" uploaded with urlPath set, "3" failed.
     */
    public ArrayList<FileUploadData> mResults = new ArrayList<>();
    private FileUploadAdapter adapter;
    private ScrollView sv_easy_talk;
    private LinearLayout anli_last_rl;
    private EditText et_anli_des;
    private RelativeLayout rl_xiangmu;
    private TextView tv_select_xiangmu;
    /**
     * Each top-level category mapped to its sub list; filled by operateResult together with the
     * index-aligned lists below.
     */
    private HashMap<ZhengXingXiangMuData, ArrayList<AnliListData>> xiangmu_datas;
    private ZhengXingXiangMuResult xiangmu_result;
    /**
     * all_projects, sub_projects, all_project_name and sub_project_names share indexes: entry i of
     * each describes the same top-level category, which lets picker positions be used directly as
     * list indexes.
     */
    private ArrayList<ZhengXingXiangMuData> all_projects;
    private ArrayList<ArrayList<AnliListData>> sub_projects;
    private ArrayList<String> all_project_name;
    private ArrayList<ArrayList<String>> sub_project_names;
    /**
     * Ids of the confirmed top and sub category; both must be non-empty before submit, and both
     * are sent inside cateid.
     */
    private String all_id;
    private String sub_id;
    private ProjectSelectDialog selectDialog;
    /**
     * Set only at the end of operateResult; until then a tap on the project row refetches the tree
     * instead of opening the picker.
     */
    boolean isLoadFinish;
    /**
     * Message codes for mHandler. START_S_C begins an upload at arg1 and JIN_DU reports progress.
     * The _S_C pair ends one step of the sequential pass, the _C_X pair ends a single retry, and
     * the VIDEO_ codes are applied to index 0.
     */
    public static final int START_S_C = 1;
    public static final int JIN_DU = 2;
    public static final int WANCHENG_S_C = 3;
    public static final int SHIBAI_S_C = 4;
    public static final int WANCHENG_C_X = 5;
    public static final int SHIBAI_C_X = 6;
    public static final int VIDEO_PROGRESS = 7;
    public static final int VIDEO_SUCCESS = 8;
    public static final int VIDEO_FAILURE = 9;
    private ArrayList<Bitmap> photos;
    /**
     * Picker positions tracked while the dialog is open, before OK confirms them.
     */
    int temp_top_current_position = 0;
    int temp_sub_current_position = 0;
    /**
     * Last confirmed picker positions; being static, they are shared by every instance of this
     * activity and outlive one instance within the process.
     */
    public static int index_top;
    public static int index_sub;

    private String TAG = "FaAnLiActivity";

    private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0x01;

    /**
     * Upload lock, set by mySendMessage and cleared by the handler when a pass or retry ends.
     * While it is set, taps on the grid, title, description, project row and submit only show the
     * wait toast.
     */
    private boolean notClick = false;

    /**
     * Request code for SelectVideoActivity, used both from chooseVideo and after the storage
     * permission is granted.
     */
    public final static int VIDEO_REQUEST_CODE = 76;
    private FrameLayout editorCover;
    /**
     * Duration string returned with the video; postFileQue parses it as an integer and divides by
     * 1000 for video_time.
     */
    private String videoDuration;
    private TextView titleCover;
    private ImageView noteCover;
    /**
     * Cover preview size computed from the first video frame in savePicture and reapplied when an
     * edited cover comes back.
     */
    private int coverImgWidth;
    private int coverImgHeight;
    /**
     * Stays true unless the last cover upload failed. When false, a tap on the cover area retries
     * that upload instead of opening the editor.
     */
    private boolean videoCoverState = true;
    /**
     * Local path of the current cover image, first from savePicture, later from SetCoverActivity.
     */
    private String imgCoverPath = "";
    /**
     * Server URL of the uploaded cover; postFileQue will not submit a video post while it is
     * empty.
     */
    private String videoCoverUrl = "";
    /**
     * Video upload result kept by VIDEO_SUCCESS; its size, mimetype and URL go into the video
     * JSON.
     */
    private WriteVideoResult videoResult;

    // 图片、视频上传状态回调，上传按顺序逐个进行
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread because this field is initialised while the activity is constructed. Every
        // case below can therefore touch views and mResults directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_S_C: {
                    // Fetched at each start because gridviewInit may have replaced the adapter
                    // since the previous upload.
                    processImages = adapter.getProcessImage();
                    String flag = (String) msg.obj;
                    int pos = msg.arg1;
                    // Flag "0" is a step in the sequential pass, and flag "1" is a single retry of
                    // a tapped failed item. An image passes first as true or false accordingly,
                    // while a video item ignores pos and uploads index 0.
                    if ("0".equals(flag)) {
                        if ("0".equals(mResults.get(pos).getVideoOrImg())) {
                            postImgQue(pos, true);
                        } else {
                            postVideoQue();
                        }
                    } else if ("1".equals(flag)) {
                        if ("0".equals(mResults.get(pos).getVideoOrImg())) {
                            postImgQue(pos, false);
                        } else {
                            postVideoQue();
                        }
                    }
                    break;
                }
                case JIN_DU: {
                    int progress = msg.arg1;
                    int pos = msg.arg2;
                    // arg1 is the percentage and arg2 the item position; the adapter receives a
                    // single progress value, not one per item.
                    mResults.get(pos).setStatus("1");
                    adapter.setProgress(progress);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case WANCHENG_S_C: {
                    int pos = msg.arg1;
                    String url = (String) msg.obj;
                    FileUploadData data = mResults.get(pos);
                    data.setUrlPath(url);
                    data.setStatus("2");
                    adapter.notifyDataSetChanged();
                    // Advances the pass. In a 4-item list, position 2 queues position 3; position
                    // 3 is last, so the lock is lifted and the inputs become focusable again.
                    if (pos != mResults.size() - 1) {
                        mySendMessage(pos + 1, "0", START_S_C);
                    } else {
                        notClick = false;
                        setContentSelected(true);
                    }
                    break;
                }
                // A failed image still advances the pass, so one failure does not stop the rest;
                // the item can be retried later by tapping it.
                case SHIBAI_S_C: {
                    int pos = msg.arg1;
                    mResults.get(pos).setStatus("3");
                    adapter.notifyDataSetChanged();
                    if (pos != mResults.size() - 1) {
                        mySendMessage(pos + 1, "0", START_S_C);
                    } else {
                        notClick = false;
                        setContentSelected(true);
                    }
                    break;
                }
                // Retry completion only updates this item and unlocks without advancing, because a
                // retry uploads just the tapped item.
                case WANCHENG_C_X: {
                    int pos = msg.arg1;
                    String url = (String) msg.obj;
                    FileUploadData data = mResults.get(pos);
                    data.setUrlPath(url);
                    data.setStatus("2");
                    notClick = false;
                    setContentSelected(true);
                    adapter.notifyDataSetChanged();
                    break;
                }
                // Failed retry: the item goes back to status "3" and the form unlocks.
                case SHIBAI_C_X: {
                    int pos = msg.arg1;
                    mResults.get(pos).setStatus("3");
                    notClick = false;
                    setContentSelected(true);
                    break;
                }
                // Video progress is applied to index 0, and reaching 100 already unlocks the form.
                case VIDEO_PROGRESS: {
                    int progress = msg.arg1;
                    mResults.get(0).setStatus("1");
                    adapter.setProgress(progress);
                    adapter.notifyDataSetChanged();
                    if (progress == 100) {
                        notClick = false;
                        setContentSelected(true);
                    }
                    break;
                }
                // Keeps the whole result for postFileQue and records its URL on the video item, so
                // the submit checks count the video as uploaded.
                case VIDEO_SUCCESS: {
                    videoResult = (WriteVideoResult) msg.obj;
                    FileUploadData data = mResults.get(0);
                    data.setUrlPath(videoResult.getUrl());
                    data.setStatus("2");
                    adapter.notifyDataSetChanged();
                    notClick = false;
                    setContentSelected(true);
                    break;
                }
                // The failed video stays at index 0 with status "3"; tapping it retries through
                // START_S_C with position 0.
                case VIDEO_FAILURE: {
                    mResults.get(0).setStatus("3");
                    adapter.notifyDataSetChanged();
                    notClick = false;
                    setContentSelected(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the activity list kept by SysApplication.
        SysApplication.getInstance().addActivity(this);
        // The picker dialog is created before the layout and wired to this activity's three
        // selection callbacks.
        selectDialog = new ProjectSelectDialog(this);
        selectDialog.setProjectDialogChangeListener(this);
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_fa_anli);
        // mContext is set before loadData, which needs it to build the URL suffix.
        mContext = this;
        // The category collections must exist before loadData, because its callback appends to
        // them.
        xiangmu_datas = new HashMap<>();
        all_projects = new ArrayList<>();
        sub_projects = new ArrayList<>();
        all_project_name = new ArrayList<>();
        sub_project_names = new ArrayList<>();
        this.loadData();
        this.initTitle();
        this.initView();
        photos = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported in pairs to StatService for this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Opens the picker only after the tree has loaded; otherwise it starts another fetch, and the
     * user must tap again once that fetch arrives. The columns are filled before show, and
     * configParams runs after show.
     */
    private void showProjectDialog() {
        if (isLoadFinish) {
            loadConfigData();
            selectDialog.show();
            selectDialog.configParams();
        } else {
            Toast.makeText(this, "数据未加载，将重新加载....", Toast.LENGTH_SHORT).show();
            this.loadData();
        }
    }

    /**
     * Fills the picker from the confirmed top position index_top, which is 0 before any
     * confirmation, so reopening shows the sub list of the previously chosen category. An empty
     * name list means the tree produced nothing, and only a toast is shown.
     */
    private void loadConfigData() {
        if (sub_project_names.size() == 0) {
            Toast.makeText(FaAnLiActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            return;
        }
        isFirst = true;
        // Example: with tops A (3 subs) and B (5 subs) and B confirmed earlier, index_top is 1 and
        // the sub column gets five names.
        ArrayList<String> sub_names = sub_project_names.get(index_top);
        LogUtils.LogE("dialogs", "top pos:" + temp_top_current_position + ",sub size:" + sub_names.size());
        // toArray with a pre-sized array fills and returns that same array.
        String topDatas[] = new String[all_project_name.size()];
        String subDatas[] = new String[sub_names.size()];
        String[] top_s = all_project_name.toArray(topDatas);
        String[] sub_s = sub_names.toArray(subDatas);
        LogUtils.LogE("ioioio", "sub:" + sub_s.length);
        selectDialog.setTopDatas(top_s);
        selectDialog.setSubDatas(sub_s);
        selectDialog.setNumberPickerAgain();
    }

    /**
     * Called when the top column moves. It refills the sub column from temp_top_current_position
     * and clears isFirst.
     */
    private void configDialogData() {
        isFirst = false;
        ArrayList<String> sub_names = sub_project_names.get(temp_top_current_position);
        LogUtils.LogE("dialogs", "top pos:" + temp_top_current_position + ",sub size:" + sub_names.size());
        String topDatas[] = new String[all_project_name.size()];
        String subDatas[] = new String[sub_names.size()];
        String[] top_s = all_project_name.toArray(topDatas);
        String[] sub_s = sub_names.toArray(subDatas);
        LogUtils.LogE("ioioio", "sub:" + sub_s.length);
        selectDialog.setTopDatas(top_s);
        selectDialog.setSubDatas(sub_s);
        selectDialog.setNumberPickerAgain();
    }

    /**
     * Fetches the category tree. On code "1" it parses the tree and fills the index-aligned lists;
     * otherwise it toasts the server message. The lists are appended without clearing, and the
     * only later call comes from showProjectDialog while isLoadFinish is false.
     */
    private void loadData() {
        KJHttp kjh = new KJHttp();
        String url = "https://doctorapp.clinic.example/board261//tagtree/" + SysApplication.getUrlSuffix(mContext);
        LogUtils.LogE("anli", url);
        // No failure callback is overridden, so a failed fetch leaves isLoadFinish false and the
        // next tap on the project row tries again.
        kjh.get(url, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("anli", t);
                String code = JSONUtil.resolveJson(t, "code");
                String message = JSONUtil.resolveJson(t, "message");
                if ("1".equals(code)) {
                    try {
                        xiangmu_result = JSONUtil.TransformSingleBean(t, ZhengXingXiangMuResult.class);
                        operateResult(xiangmu_result);
                        LogUtils.LogE("haha", xiangmu_result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FaAnLiActivity.this, "解析数据出错", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FaAnLiActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Walks the response once to append each top category and its sub list, then builds the name
     * lists in the same order, so index i matches across all four lists. isLoadFinish is set last.
     */
    protected void operateResult(ZhengXingXiangMuResult result) {
        ArrayList<ZhengXingXiangMuData> tempdatas = result.getData();
        for (int i = 0; i < tempdatas.size(); i++) {
            ZhengXingXiangMuData data = tempdatas.get(i);
            ArrayList<AnliListData> templist = data.getList();
            xiangmu_datas.put(data, templist);

            all_projects.add(data);
            sub_projects.add(templist);
        }
        for (int i = 0; i < all_projects.size(); i++) {
            ZhengXingXiangMuData data = all_projects.get(i);
            for (int j = 0; j < data.getList().size(); j++) {
                AnliListData sub_list_data = data.getList().get(j);
            }
        }
        for (int i = 0; i < all_projects.size(); i++) {
            ZhengXingXiangMuData data = all_projects.get(i);
            // Example: tops [A{a1,a2}, B{b1}] give all_project_name [A, B] and sub_project_names
            // [[a1, a2], [b1]].
            all_project_name.add(data.getName());

            ArrayList<AnliListData> sub_datas = data.getList();
            ArrayList<String> sub_names = new ArrayList<>();
            for (int j = 0; j < sub_datas.size(); j++) {
                sub_names.add(sub_datas.get(j).getName());
            }
            sub_project_names.add(sub_names);
        }
        isLoadFinish = true;
    }

    private void initView() {
        et_anli_des = (EditText) findViewById(R.id.et_anli_des);
        et_anli_title = (EditText) findViewById(R.id.et_anli_title);
        rl_xiangmu = (RelativeLayout) findViewById(R.id.rl_xiangmu);
        tv_select_xiangmu = (TextView) findViewById(R.id.tv_select_xiangmu);
        rl_xiangmu.setOnClickListener(this);
        // Read before gridviewInit, which sizes the grid from dp.
        dp = getResources().getDimension(R.dimen.dp);

        mGridview = (GridView) findViewById(R.id.noScrollgridview3);
        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除item默认的点击效果
        this.gridviewInit();
        editorCover = (FrameLayout) findViewById(R.id.fl_editor_cover);
        noteCover = (ImageView) findViewById(R.id.iv_note_cover);
        titleCover = (TextView) findViewById(R.id.tv_cover_title);
        // Reads index 0, where the video sits. The cover area is made visible only when a video is
        // added, and hidden when the video is deleted.
        editorCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String selectNum = mResults.get(0).getLocalPath();
                if (selectNum != null && selectNum.length() > 0) {
                    // After a failed cover upload, the tap retries the same file instead of
                    // reopening the editor.
                    if (videoCoverState) {
                        Intent setCoverIntent = new Intent(mContext, SetCoverActivity.class);
                        setCoverIntent.putExtra("selectNum", selectNum);
                        setCoverIntent.putExtra("imgCoverPath", imgCoverPath);
                        startActivityForResult(setCoverIntent, EDITOR_COVER);
                    } else {
                        uploadCoverImage(imgCoverPath);
                    }
                } else {
                    Toast.makeText(mContext, "请先选择视频", Toast.LENGTH_SHORT).show();
                }
            }
        });

        anli_last_rl = (LinearLayout) findViewById(R.id.all_content);
        // The photo popup anchors to the root content layout.
        photoPopupWindow = new PhotoOperatePopupWindow(FaAnLiActivity.this, anli_last_rl);
        photoPopupWindow.setOnPhotoPopupWindowListener(this);

        // Title and description stay clickable during uploads only to show the wait toast;
        // setContentSelected has already made them unfocusable.
        et_anli_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notClick) {
                    showToast("0");
                }
            }
        });
        et_anli_des.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the enclosing scroll view from taking the gesture, so the multi-line
                // description can scroll itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (notClick) {
                    showToast("0");
                }
            }
        });


        // Blocks parent interception for the whole gesture and releases it on ACTION_UP; returning
        // false lets the EditText still handle the touch normally.
        et_anli_des.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
     * 上传视频封面图片
     *
     * @param imgCoverPath 封面本地路径
     */
    private void uploadCoverImage(String imgCoverPath) {
        // Shows the upload state in the cover title; the callback resets the title and
        // videoCoverState.
        titleCover.setText("上传封面中");
        RequestParams params = new RequestParams("https://doctorapp.clinic.example/forum261/uploadimg/");
        params.setMultipart(true);
        // The multipart part named file0 carries the image file.
        params.addBodyParameter("file0", new File(imgCoverPath));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("RRR", "result == " + result);
                // The response's data.img becomes videoCoverUrl, which postFileQue requires before
                // it will post a video.
                WriteImgResult imgResult = JSONUtil.TransformWriteImgResult(result);
                videoCoverUrl = imgResult.getData().getImg();

                titleCover.setText("编辑视频封面");
                videoCoverState = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure flips videoCoverState, so the next tap on the cover area retries this
                // upload.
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

    // 添加feed流图片
    public void gridviewInit() {
        // Builds a fresh adapter on every call and reattaches all listeners; callers rebuild after
        // each change to mResults, which also recalculates the grid height.
        adapter = new FileUploadAdapter(FaAnLiActivity.this);
        this.setGridViewSize();
        mGridview.setAdapter(adapter);
        // Tapping a thumbnail with status "3" retries it alone with flag "1", and status "2" opens
        // the viewer. Any other status ("0" or "1") shows the image-uploading toast.
        adapter.setOnItemProImgListener(new FileUploadAdapter.onItemProImgListener() {
            @Override
            public void onProImgClick(View v, int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before another screen may open.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘

                    FileUploadData data = mResults.get(pos);
                    String status = data.getStatus();
                    if ("3".equals(status)) {
                        mySendMessage(pos, "1", START_S_C);
                    } else if ("2".equals(status)) {
                        // The viewer gets only image paths, so a leading video shifts positions:
                        // in [video, img, img], a tap on position 2 opens image index 1.
                        ArrayList<String> imgs = new ArrayList<>();
                        for (FileUploadData videoOrImg : mResults) {
                            if ("0".equals(videoOrImg.getVideoOrImg())) {
                                imgs.add(videoOrImg.getLocalPath());
                            }
                        }

                        int position;
                        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg())) {
                            position = pos - 1;
                        } else {
                            position = pos;
                        }

                        Intent intent = new Intent(mContext, HosImagShowActivity.class);
                        intent.putExtra("imgs", imgs);
                        intent.putExtra("pos", position);
                        startActivity(intent);
                    } else {
                        showToast("2");
                    }
                }
            }
        });
        // Only uploaded or failed items may be removed, since pending upload messages address
        // items by position.
        adapter.setOnIteDeleteImgClickListener(new FileUploadAdapter.onItemDeleteImgListener() {
            @Override
            public void onDeleteImgClick(int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData data = mResults.get(pos);
                    String status = data.getStatus();
                    if ("3".equals(status) || "2".equals(status)) {
                        mResults.remove(pos);
                        // Rebuilding keeps positions and grid size in step with the shortened
                        // list.
                        gridviewInit();
                    } else {
                        showToast("2");
                    }
                }
            }
        });

        // Tapping the video: a failed video is retried at position 0, and an uploaded video opens
        // the player with its local path. Otherwise the video-uploading toast shows.
        adapter.setOnItemProVideoListener(new FileUploadAdapter.onItemProVideoListener() {
            @Override
            public void onProVideoClick(View v, int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData data = mResults.get(pos);
                    String status = data.getStatus();
                    if ("3".equals(status)) {
                        mySendMessage(0, "1", START_S_C);
                    } else if ("2".equals(status)) {

                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("selectNum", data.getLocalPath());
                        startActivity(intent);
                    } else {
                        showToast("1");
                    }
                }
            }
        });
        // Deleting the video removes index 0, where videos are inserted, and hides the cover area.
        adapter.setOnItemDeleteVideoListener(new FileUploadAdapter.onItemDeleteVideoListener() {
            @Override
            public void onDeleteVideoClick(int pos) {
                if (notClick) {
                    showToast("0");
                } else {
                    FileUploadData data = mResults.get(pos);
                    String status = data.getStatus();
                    if ("3".equals(status) || "2".equals(status)) {
                        mResults.remove(0);
                        editorCover.setVisibility(View.GONE);
                        gridviewInit();
                    } else {
                        showToast("1");
                    }
                }
            }
        });
        // The two add tiles open the image selector or the video picker, unless uploads are
        // running.
        adapter.setOnItemImgListener(new FileUploadAdapter.onItemImgListener() {
            @Override
            public void onImgClick(View view) {
                if (notClick) {
                    showToast("0");
                } else {
                    choosePicture();
                }
            }
        });
        adapter.setOnItemVideoListener(new FileUploadAdapter.onItemVideoListener() {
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

    /**
     * 设置GridView尺寸
     */
    private void setGridViewSize() {
        // Counts images and videos so the cell count includes two extra cells while there are
        // fewer than five images and no video, one while either limit is reached, and none when
        // both are.
        int imgCount = 0;
        int videoCount = 0;
        for (int i = 0; i < mResults.size(); i++) {
            if ("1".equals(mResults.get(i).getVideoOrImg())) {
                videoCount = videoCount + 1;
            } else {
                imgCount = imgCount + 1;
            }
        }

        int size;
        // Example: three images and no video give size 5; one video and two images give 4.
        if (imgCount < 5 && videoCount == 0) {
            size = mResults.size() + 2;
        } else if (imgCount < 5 && videoCount == 1) {
            size = mResults.size() + 1;
        } else if (imgCount == 5 && videoCount == 0) {
            size = mResults.size() + 1;
        } else if (imgCount == 5 && videoCount == 1) {
            size = mResults.size();
        } else {
            size = mResults.size() + 2;
        }

        int rows;
        // Cell size is 9.4 dp units, used both for the row height and for the column width.
        int height = (int) (9.4f * dp);
        ViewGroup.LayoutParams layoutParams = mGridview.getLayoutParams();
        int lineSize;
        // More than four cells wrap to a second row. Example: size 5 gives 2 rows and a height of
        // two cells plus 20 px; size 4 gives one cell plus 10 px.
        if (size > 4) {
            rows = 2;
        } else {
            rows = 1;
        }
        if (rows == 3) {
            lineSize = 12;
        } else if (rows == 3) {
            lineSize = 30;
        } else if (rows == 2) {
            lineSize = 20;
        } else {
            lineSize = 10;
        }
        layoutParams.height = (height * rows) + lineSize;
        mGridview.setLayoutParams(layoutParams);
        mGridview.setColumnWidth(height);
    }

    /**
     * 选择视频
     */
    private void chooseVideo() {

        // The video picker opens here only if write access to external storage is already granted.
        // Otherwise the permission is requested, and onRequestPermissionsResult opens the picker
        // after approval.
        if (ContextCompat.checkSelfPermission(FaAnLiActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(FaAnLiActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {

            Intent intent = new Intent(mContext, SelectVideoActivity.class);
            // An empty selectNum is passed in; the chosen path comes back under the same key.
            intent.putExtra("selectNum", "");
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
            overridePendingTransition(R.anim.activity_open, 0);
        }
    }

    /**
     * 选择多图浏览
     */
    private void choosePicture() {
        // Opens only while external storage is mounted. The selector starts from the current image
        // paths, and its result replaces the whole image set in onActivityResult, so deselecting
        // an image there removes it here.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            Intent intent = new Intent(mContext, ImagesSelectorActivity.class);
            // max number of images to be selected
            intent.putExtra("selector_max_image_number", 5);
            // min size of image which will be shown; to filter tiny images (mainly icons)
            intent.putExtra("selector_min_image_size", 50000);
            // show camera or not
            intent.putExtra("selector_show_camera", true);
            // pass current selected images as the initial value
            ArrayList<String> imgs = new ArrayList<>();
            for (FileUploadData videoOrImg : mResults) {
                if ("0".equals(videoOrImg.getVideoOrImg())) {
                    imgs.add(videoOrImg.getLocalPath());
                }
            }
            intent.putStringArrayListExtra("selector_initial_selected_list", imgs);

            // start the selector
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Code "0" gives the general uploads-in-progress message, "1" the video one and "2" the image
     * one; any other code shows nothing.
     */
    private void showToast(String s) {
        switch (s) {
            case "0":
                Toast.makeText(FaAnLiActivity.this, "视频或图片正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;
            case "1":
                Toast.makeText(FaAnLiActivity.this, "视频正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;
            case "2":
                Toast.makeText(FaAnLiActivity.this, "图片正在上传，请稍候再试...", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sets the header texts and routes the back and submit taps to onClick.
     */
    private void initTitle() {
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);

        btn_top_right = (Button) findViewById(R.id.btn_top_right);

        tv_top.setText("发案例");
        btn_top_right.setText("提交");
        btn_top_right.setOnClickListener(this);
        bn_ret.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                this.finish();
                break;
            case R.id.btn_top_right:
                // Submit is refused while uploads run. Otherwise the checks run in order, and the
                // first failing check shows its message and stops.
                if (notClick) {
                    showToast("0");
                } else {
                    if (!CommonUtils.isNetworkConnected(FaAnLiActivity.this)) {
                        Toast.makeText(FaAnLiActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(et_anli_title.getText().toString().trim())) {
                        Toast.makeText(FaAnLiActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
                    } else if (et_anli_title.getText().toString().trim().length() < 5) {
                        Toast.makeText(FaAnLiActivity.this, "请输入最少5个字的标题", Toast.LENGTH_SHORT).show();
                    } else if (et_anli_title.getText().toString().trim().length() > 18) {
                        Toast.makeText(FaAnLiActivity.this, "请限制18个字以内的标题", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(all_id) || TextUtils.isEmpty(sub_id)) {
                        Toast.makeText(FaAnLiActivity.this, "请选择项目", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(et_anli_des.getText().toString())) {
                        Toast.makeText(FaAnLiActivity.this, "请输入描述内容", Toast.LENGTH_SHORT).show();
                    } else if (mResults.size() == 0) {
                        showDialogExitEdit3("图片不能为空", "好的");
                    } else {
                        // Chooses one upload check: video uploaded, video not uploaded, or images
                        // only. A check that returns true has already shown a dialog, and onClick
                        // stops; the two-button dialog can still submit later.
                        if (mResults.size() > 0) {
                            if ("1".equals(mResults.get(0).getVideoOrImg())) {
                                if (mResults.get(0).getUrlPath() != null && !"".equals(mResults.get(0).getUrlPath())) {
                                    if (this.videoUploadState()) return;
                                } else {
                                    if (this.videoUploadState2()) return;
                                }
                            } else {
                                if (this.videoUploadState3()) return;
                            }
                        }
                        Toast.makeText(FaAnLiActivity.this, "正在提交中...", Toast.LENGTH_SHORT).show();
                        // Submit stays disabled until the request's onFinished re-enables it.
                        btn_top_right.setClickable(false);
                        // 多图+文字提交
                        this.postFileQue();
                    }
                }
                break;
            case R.id.rl_xiangmu:
                if (notClick) {
                    showToast("0");
                } else {
                    this.showProjectDialog();
                }
                break;
            // Toggles the photo popup for the upload-photo view.
            case R.id.ll_anli_upload_photo:
                if (photoPopupWindow.isShowing()) {
                    photoPopupWindow.dismiss();
                    LogUtils.LogE("aa", "139");
                } else {
                    LogUtils.LogE("aa", "142");
                    photoPopupWindow.show();
                }
                break;
        }
    }

    /**
     * Video uploaded: a list holding only the video is rejected. Otherwise images with a URL are
     * counted; zero blocks with a notice, and fewer than the image count (size minus the video)
     * asks whether to submit anyway. Example: [video, uploaded, failed] gives 1 < 2, so the
     * confirm dialog shows.
     */
    private boolean videoUploadState() {
        if (mResults.size() == 1) {
            showDialogExitEdit3("图片不能为空", "好的");
            return true;
        } else {
            int num = 0;
            for (FileUploadData videoOrImg : mResults) {
                String status = videoOrImg.getVideoOrImg();
                String urlPath = videoOrImg.getUrlPath();
                if ("0".equals(status) && !(urlPath == null || "".equals(urlPath))) {
                    num++;
                }
            }
            if (num == 0) {
                showDialogExitEdit3("您的图片均未上传成功，请至少成功上传一张图片", "好的");
                return true;
            } else if (num < mResults.size() - 1) {
                showDialogExitEdit2("您有部分图片未上传成功，继续提交将不会发布这些图片，是否提交？", "返回", "提交");
                return true;
            }
        }
        return false;
    }

    /**
     * Video not uploaded: the same image count with other messages. If every image uploaded, it
     * returns false and submission continues; postFileQue then adds a video entry only when
     * videoResult is set.
     */
    private boolean videoUploadState2() {
        if (mResults.size() == 1) {
            showDialogExitEdit3("您的图片、视频均未上传成功，请重新上传", "好的");
            return true;
        } else {
            int num = 0;
            for (FileUploadData videoOrImg : mResults) {
                String status = videoOrImg.getVideoOrImg();
                String urlPath = videoOrImg.getUrlPath();
                if ("0".equals(status) && !(urlPath == null || "".equals(urlPath))) {
                    num++;
                }
            }
            if (num == 0) {
                showDialogExitEdit3("您的图片、视频均未上传成功，请重新上传", "好的");
                return true;
            } else if (num < mResults.size() - 1) {
                showDialogExitEdit2("您有部分图片未上传成功，继续提交将不会发布这些图片，是否提交？", "返回", "提交");
                return true;
            }
        }
        return false;
    }

    /**
     * No video: the uploaded count is compared with the full list size. Example: three images with
     * two uploaded give 2 < 3, so the confirm dialog shows.
     */
    private boolean videoUploadState3() {
        int num = 0;
        for (FileUploadData videoOrImg : mResults) {
            String status = videoOrImg.getVideoOrImg();
            String urlPath = videoOrImg.getUrlPath();
            if ("0".equals(status) && !(urlPath == null || "".equals(urlPath))) {
                num++;
            }
        }
        if (num == 0) {
            showDialogExitEdit3("您的图片均未上传成功，请至少成功上传一张图片", "好的");
            return true;
        } else if (num < mResults.size()) {
            showDialogExitEdit2("您有部分图片未上传成功，继续提交将不会发布这些图片，是否提交", "返回", "提交");
            return true;
        }
        return false;
    }

    @Override
    public void takePhoto() {
        // Closes the popup before the camera opens.
        photoPopupWindow.dismiss();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {

                // The camera writes a timestamped JPEG into a folder on external storage; the path
                // is kept in photo_path and mOutPutFileUri, and request code 1 is used.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String savePath = "";
                savePath = Environment.getExternalStorageDirectory()
                        .toString() + "/NordaRelDoctorImage";

                File f = new File(savePath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                File file = new File(f, "nordarelDoctor"
                        + System.currentTimeMillis() + ".JPEG");
                mOutPutFileUri = Uri.fromFile(file);
                photo_path = file.getPath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(FaAnLiActivity.this, "sd卡未插入!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void pickGallery() {
        // Opens the gallery picker with request code 2 after closing the popup.
        photoPopupWindow.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    @Override
    public void finish() {
        // Every finish, including the one after a successful post, plays the back transition.
        super.finish();
        this.overridePendingTransition(R.anim.base_previous_in,
                R.anim.base_previous_out);
    }


    /**
     * 视频上传
     */
    private void postVideoQue() {
        // Uploads the local file at index 0; VideoUploadUpyun is given mHandler to report back.
        VideoUploadUpyun.getVideoUploadUpyun(mContext, mHandler)
                .uploadVideo(mResults.get(0).getLocalPath());
    }

    /**
     * Toggles focusability of the description, title and project row together. mySendMessage
     * passes false when uploads start, and the handler passes true when they end; with true, the
     * focus requests run in order and end on the project row.
     */
    private void setContentSelected(boolean bool) {
        et_anli_des.setFocusable(bool);
        et_anli_des.setFocusableInTouchMode(bool);
        et_anli_des.requestFocus();

        et_anli_title.setFocusable(bool);
        et_anli_title.setFocusableInTouchMode(bool);
        et_anli_title.requestFocus();

        rl_xiangmu.setFocusable(bool);
        rl_xiangmu.setFocusableInTouchMode(bool);
        rl_xiangmu.requestFocus();
    }

    /**
     * Scratch holders for the image-selector merge in onActivityResult, cleared after each merge.
     */
    private ArrayList<FileUploadData> typeImgResults = new ArrayList<>();
    private FileUploadData typeVideo = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Rebuilds mResults from the selector's ordered paths. A path already present keeps
            // its entry with status and URL, a new path gets a fresh status "0" entry, and the
            // video goes back to index 0. Example: old [video, a (uploaded)] with selection [a, b]
            // gives [video, a (uploaded), b (new)].
            case REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> selectPaths = data.getStringArrayListExtra("selector_results");
                    for (FileUploadData videoOrImg : mResults) {
                        if ("0".equals(videoOrImg.getVideoOrImg())) {
                            typeImgResults.add(videoOrImg);
                        } else {
                            typeVideo = videoOrImg;
                        }
                    }
                    mResults.clear();
                    for (int i = 0; i < selectPaths.size(); i++) {
                        boolean equalSign = false;
                        int matchIndex = 0;
                        for (int j = 0; j < typeImgResults.size(); j++) {
                            if (selectPaths.get(i).equals(typeImgResults.get(j).getLocalPath())) {
                                equalSign = true;
                                matchIndex = j;
                                break;
                            }
                        }
                        if (equalSign) {
                            mResults.add(typeImgResults.get(matchIndex));
                        } else {
                            FileUploadData entity = new FileUploadData();
                            entity.setLocalPath(selectPaths.get(i));
                            entity.setVideoOrImg("0");
                            entity.setStatus("0");
                            entity.setUrlPath("");
                            mResults.add(entity);
                        }
                    }
                    if (typeVideo != null) {
                        mResults.add(0, typeVideo);
                    }
                    typeImgResults.clear();
                    typeVideo = null;

                    // The grid is rebuilt before pictureReorder, so the START_S_C that follows
                    // reads progress views from the new adapter.
                    gridviewInit();
                    this.pictureReorder();
                }
                break;
            case VIDEO_REQUEST_CODE:
                String selectNum = "";
                // data may be null when the picker closes without a choice; only a non-empty path
                // adds a video.
                if (data != null) {
                    selectNum = data.getStringExtra("selectNum");
                }
                if (selectNum != null && !"".equals(selectNum)) {
                    // The duration is read from the same intent, so it is only taken when a path
                    // came back.
                    videoDuration = data.getStringExtra("duration");
                    FileUploadData entity = new FileUploadData();
                    entity.setLocalPath(selectNum);
                    entity.setVideoOrImg("1");
                    entity.setStatus("0");
                    entity.setUrlPath("");
                    // The video is inserted first, ahead of all images.
                    mResults.add(0, entity);
                    editorCover.setVisibility(View.VISIBLE);
                    gridviewInit();
                    // Takes a frame as the initial cover and starts its upload; pictureReorder
                    // then starts the media upload.
                    this.savePicture(selectNum);

                    pictureReorder();
                }
                break;
            case EDITOR_COVER:
                if (data == null) {
                    break;
                }
                // An edited cover comes back: the preview size from savePicture is reapplied, the
                // image is shown with Glide and uploaded to replace videoCoverUrl.
                imgCoverPath = data.getStringExtra("imgPath");
                ViewGroup.LayoutParams layoutParams = noteCover.getLayoutParams();
                layoutParams.width = coverImgWidth;
                layoutParams.height = coverImgHeight;
                noteCover.setLayoutParams(layoutParams);
                Glide.with(mContext).load(imgCoverPath).into(noteCover);
                uploadCoverImage(imgCoverPath);
                break;
        }
    }

    /**
     * Chooses where the sequential pass starts. If nothing has finished yet (no status "2" or
     * "3"), it starts at 0, or at 1 when a video leads a list of two or more. Otherwise it starts
     * at the first status "0" item and sends nothing when no item is new. Examples: [video (new),
     * img (new)] starts at 1, and [img (uploaded), img (new)] starts at 1.
     */
    private void pictureReorder() {
        int startNum = 0;
        if (mResults.size() >= 2 && "1".equals(mResults.get(0).getVideoOrImg())) {
            startNum = 1;
        }
        boolean isNewImg = true;
        for (FileUploadData videoOrImg : mResults) {
            String status = videoOrImg.getStatus();
            if ("2".equals(status) || "3".equals(status)) {
                isNewImg = false;
                break;
            }
        }

        if (!isNewImg) {
            // 只上传新添加的（没有则不上传）
            startNum = -1;
            for (int i = 0; i < mResults.size(); i++) {
                if ("0".equals(mResults.get(i).getStatus())) {
                    startNum = i;
                    break;
                }
            }
            if (startNum != -1) {
                mySendMessage(startNum, "0", START_S_C);
            }
        } else if (mResults.size() > 0) {
            mySendMessage(startNum, "0", START_S_C);
        }
    }


    /**
     * Locks the form before queueing, so no tap slips in between. pos goes in arg1 and the flag in
     * obj, which is where START_S_C reads them.
     */
    private void mySendMessage(int pos, String flag, int code) {
        notClick = true;
        setContentSelected(false);
        Message msg = Message.obtain();
        msg.arg1 = pos;
        msg.obj = flag;
        msg.what = code;
        mHandler.sendMessage(msg);
    }

    /**
     * Takes the sync frame nearest to 1 microsecond as the cover and sizes the preview 99 dp tall,
     * keeping the frame's aspect ratio. It saves the frame as JPEG at quality 80 and uploads it.
     */
    private void savePicture(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
        mmr.setDataSource(videoPath);//设置数据源
        Bitmap bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        //视频帧的宽度和高度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        coverImgHeight = DensityUtil.dip2px(99);
        // Example: a 1280x720 frame at 3x density gives a height of 297 px and a width of
        // 297*1280/720 = 528 px.
        coverImgWidth = coverImgHeight * width / height;

        ViewGroup.LayoutParams layoutParams = noteCover.getLayoutParams();
        layoutParams.width = coverImgWidth;
        layoutParams.height = coverImgHeight;
        noteCover.setLayoutParams(layoutParams);

        String savePath = Environment.getExternalStorageDirectory()
                .toString() + "/NordaRelImage";
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String outPath = savePath + "/nordarel_" + System.currentTimeMillis()
                + ".JPEG";
        // If the write fails, imgCoverPath is not updated and no cover upload starts, so
        // videoCoverUrl stays as it was.
        try {
            FileOutputStream fout = new FileOutputStream(outPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            fout.close();
            imgCoverPath = outPath;

            Picasso.with(mContext).load(new File(imgCoverPath)).into(noteCover);
            uploadCoverImage(imgCoverPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 图片上传
    void postImgQue(int i, boolean first) {
        // Compresses the item's image into a new file named with its position and a timestamp, and
        // uploads that copy rather than the original. The position, mHandler, the progress view
        // and the first flag go to MyUploadImage.
        String savePath = Environment.getExternalStorageDirectory()
                .toString() + "/NordaRelImage";
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "nordarel_" + i + System.currentTimeMillis()
                + ".JPEG");
        String outPath = file.getPath();
        FileUtils.compressPicture(mResults.get(i).getLocalPath(), outPath);

        // The progress view is looked up by the original local path, not the compressed copy.
        ProcessImageView pv = processImages.get(mResults.get(i).getLocalPath());
        MyUploadImage.getMyUploadImage(this, i, mHandler, outPath, pv, first).uploadImage();
    }

    /**
     * Builds the post from uploaded results only: image URLs from items that have one, plus a
     * video JSON when index 0 is a video with a result. A missing cover URL aborts with a notice
     * and re-enables submit.
     */
    void postFileQue() {
        // imgs
        ArrayList<String> imgsUrl = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            String urlPath = mResults.get(i).getUrlPath();
            if (urlPath != null && !"".equals(urlPath) && "0".equals(mResults.get(i).getVideoOrImg())) {
                imgsUrl.add(mResults.get(i).getUrlPath());
            }
        }
        // Serialised as a JSON array string such as ["u1","u2"]; an empty list gives [].
        JSONArray imageArray = JSONArray.fromObject(imgsUrl);
        Log.e(TAG, "imageUrls== " + imageArray.toString());

        String videoString = "";
        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg()) && videoResult != null && !"".equals(videoResult)) {
            if (videoCoverUrl == null || videoCoverUrl.length() <= 0) {
                btn_top_right.setClickable(true);
                stopLoading();
                showDialogExitEdit3("上传视频封面失败，请重试", "确定");
                return;
            } else {
                Map<String, String> videoMap = new HashMap<>();
                videoMap.put("file_size", videoResult.getFile_size() + "");
                videoMap.put("mimetype", videoResult.getMimetype());
                videoMap.put("url", videoResult.getUrl());
                // Example: a duration of "65432" gives video_time 65.
                videoMap.put("video_time", Integer.parseInt(videoDuration) / 1000 + "");
                videoMap.put("cover", videoCoverUrl);
                try {
                    videoString = JSONUtil.toJSONString(videoMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "videoUrls == " + videoString);
            }
        }

        RequestParams params = new RequestParams("https://doctorapp.clinic.example/forum261//doctorshare//" + SysApplication.getUrlSuffix(this));
        // uid comes from the stored user_id, defaulting to 0.
        params.addBodyParameter("uid", Cfg.loadInt(this, "user_id", 0) + "");
        params.addBodyParameter("title", et_anli_title.getText().toString());
        // cateid joins a fixed leading value with the top and sub ids, comma-separated.
        params.addBodyParameter("cateid", "1090," + all_id + "," + sub_id);
        params.addBodyParameter("content", et_anli_des.getText().toString());
        params.addBodyParameter("age", "0");
        params.addBodyParameter("device", "android");
        params.addBodyParameter("image", imageArray.toString());
        params.addBodyParameter("video", videoString);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "reslutStr == " + result);
                if (result != null && !"".equals(result)) {
                    String code = JSONUtil.resolveJson(result, "code");
                    String message = JSONUtil.resolveJson(result, "message");
                    Log.e(TAG, "message1 == " + message);
                    Toast.makeText(FaAnLiActivity.this, message, Toast.LENGTH_SHORT).show();
                    // On code "1", the response's data _id opens the detail screen; the server
                    // message is toasted for any non-empty response.
                    if (code.equals("1")) {
                        Post post;
                        try {
                            post = JSONUtil.TransformSingleBean(result, Post.class);
                            String post_id = post.getData().get_id();

                            Intent intent = new Intent(FaAnLiActivity.this,
                                    TieZiDetailActivity.class);
                            intent.putExtra("tiezi", true);
                            intent.putExtra("tiezi_id", post_id);
                            // finish removes this screen first; the forward transition set after
                            // startActivity applies to opening the detail screen.
                            finish();
                            startActivity(intent);
                            FaAnLiActivity.this.overridePendingTransition(
                                    R.anim.base_next_in,
                                    R.anim.base_next_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "ex == " + ex.toString());
                Log.e(TAG, "isOnCallback == " + isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "cex == " + cex.toString());
            }

            // xUtils calls onFinished after success, error or cancel, so on every outcome the
            // loading dialog closes and submit is re-enabled.
            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished...");
                stopLoading();
                btn_top_right.setClickable(true);
            }
        });
    }

    /**
     * Form fields and files for post(); the maps are reused across calls, and put overwrites each
     * key.
     */
    Map<String, String> params = new HashMap<>();
    Map<String, File> upfiles = new HashMap<>();

    /**
     * Second submit path. It builds params through getStringParams and runs the blocking multipart
     * post on a new thread, then hands the result to the main-thread handler, because views and
     * toasts are touched there.
     */
    void postFileQue1() {
        final String submit_url = "https://doctorapp.clinic.example/forum261//doctorshare/" + SysApplication.getUrlSuffix(FaAnLiActivity.this);
        LogUtils.LogE(TAG, submit_url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getStringParams();
                    final String result = post(submit_url, params, upfiles);
                    LogUtils.LogE(TAG, "result:" + result);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String code = JSONUtil.resolveJson(result, "code");
                            String message = JSONUtil.resolveJson(result, "message");
                            stopLoading();
                            if ("1".equals(code)) {
                                btn_top_right.setClickable(true);
                                Post post;
                                try {
                                    post = JSONUtil.TransformSingleBean(result, Post.class);
                                    Log.e(TAG, "pos == " + post.toString());
                                    String post_id = post.getData().get_id();

                                    Intent intent = new Intent(FaAnLiActivity.this,
                                            TieZiDetailActivity.class);
                                    intent.putExtra("tiezi", true);
                                    intent.putExtra("tiezi_id", post_id);
                                    finish();
                                    startActivity(intent);
                                    FaAnLiActivity.this.getParent().overridePendingTransition(
                                            R.anim.base_next_in,
                                            R.anim.base_next_out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "e == " + e.toString());
                                }
                            } else {
                                btn_top_right.setClickable(true);
                            }
                            Log.e(TAG, "message == " + message);
                            Toast.makeText(FaAnLiActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "IOException --- e == " + e.toString());
                }
            }
        }).start();
    }

    /**
     * Created during construction, so it is bound to the main looper; postFileQue1 uses it to get
     * back onto that thread.
     */
    Handler handler = new Handler();

    /**
     * Same field building as postFileQue, written into the shared params map; when the cover URL
     * is missing it returns before any field is set.
     */
    private void getStringParams() {
        // imgs
        ArrayList<String> imgsUrl = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            String urlPath = mResults.get(i).getUrlPath();
            if (urlPath != null && !"".equals(urlPath) && "0".equals(mResults.get(i).getVideoOrImg())) {
                imgsUrl.add(mResults.get(i).getUrlPath());
            }
        }
        JSONArray imageArray = JSONArray.fromObject(imgsUrl);
        Log.e(TAG, "imageUrls== " + imageArray.toString());

        String videoString = "";
        if (mResults.size() > 0 && "1".equals(mResults.get(0).getVideoOrImg())) {
            if (videoCoverUrl == null || videoCoverUrl.length() <= 0) {
                stopLoading();
                showDialogExitEdit3("上传视频封面失败，请重试", "确定");
                return;
            } else {
                Map<String, String> videoMap = new HashMap<>();
                videoMap.put("file_size", videoResult.getFile_size() + "");
                videoMap.put("mimetype", videoResult.getMimetype());
                videoMap.put("url", videoResult.getUrl());
                videoMap.put("video_time", Integer.parseInt(videoDuration) / 1000 + "");
                videoMap.put("cover", videoCoverUrl);
                try {
                    videoString = JSONUtil.toJSONString(videoMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "videoUrls == " + videoString);
            }
        }

        params.put("uid", Cfg.loadInt(this, "user_id", 0) + "");
        params.put("title", et_anli_title.getText().toString());
        params.put("cateid", "1090," + all_id + "," + sub_id);
        params.put("content", et_anli_des.getText().toString());
        params.put("age", "0");
        params.put("device", "android");
        params.put("image", imageArray.toString());
        params.put("video", videoString);
    }


    /**
     * Hand-built multipart/form-data POST. Each text field becomes a part, then each file becomes
     * a part typed image/pjpeg, then the closing boundary is written. The response is read into
     * one string with line breaks dropped; connection or read errors throw IOException.
     */
    public static String post(String actionUrl, Map<String, String> params, Map<String, File> files) throws IOException {
        String BOUNDARY = "******"; //数据分隔线
        String MULTIPART_FORM_DATA = "multipart/form-data";

        URL url = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Read timeout of 10 seconds.
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);// 从服务器获取数据
        conn.setDoOutput(true);// 向服务器提交数据
        conn.setUseCaches(false);// 不使用缓存
        // 设置请求头信息
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        // 设置边界
        conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
        // 请求正文信息
        // 第一部分：
        StringBuilder sb = new StringBuilder();
        // Each field part looks like --******, CRLF, the Content-Disposition line with the field
        // name, a blank line, the value, CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }

        // Text parts go out before the files through one stream; getBytes uses the default
        // charset.
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(sb.toString().getBytes());
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {// 发送文件数据
                StringBuilder sb1 = new StringBuilder();
                sb1.append("--");
                sb1.append(BOUNDARY);
                sb1.append("\r\n");
                sb1.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue() + "\"\r\n");
                sb1.append("Content-Type:image/pjpeg" + "\r\n");
                sb1.append("\r\n");
                dos.write(sb1.toString().getBytes());
                FileInputStream is = new FileInputStream(file.getValue());
                // Files are copied in 50 KB chunks.
                byte[] buffer = new byte[1024 * 50];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
                is.close();
                dos.write("\r\n".getBytes());
            }
        }
        //数据输入结束
        byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
        dos.write(end_data);
        dos.flush();
        // getResponseCode completes the request before the body is read.
        conn.getResponseCode();
        InputStream in = conn.getInputStream();
        InputStreamReader isre = new InputStreamReader(in);
        BufferedReader bufr = new BufferedReader(isre);
        String line;
        String data = "";
        while ((line = bufr.readLine()) != null) {
            data += line;
        }
        dos.close();//关闭流
        conn.disconnect();//关闭HTTP链接
        return data;
    }


    private Dialog dialog;

    /**
     * Creates one LoadingProgress dialog on first use and reuses it; stopLoading dismisses it only
     * if it was created.
     */
    public void startLoading() {
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * One-button notice dialog; a touch outside does not close it, and the button only dismisses
     * it.
     */
    void showDialogExitEdit3(String content_edit, String confirm_edit) {
        final EditExitDialog editDialog = new EditExitDialog(mContext,
                R.style.mystyle, R.layout.dilog_newuser_yizhuce);

        editDialog.setCanceledOnTouchOutside(false); // Sets whether this dialog is
        // canceled when touched outside the window's bounds. If setting to
        // true, the dialog is set to be cancelable if not already set.
        editDialog.show();

        // 描述
        TextView content_edit_tv = (TextView) editDialog
                .findViewById(R.id.dialog_exit_content_tv);
        content_edit_tv.setText(content_edit);

        // 确认按钮
        Button confirm_edit_bt = (Button) editDialog
                .findViewById(R.id.confirm_btn1_edit);
        confirm_edit_bt.setText(confirm_edit);
        confirm_edit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
    }

    /**
     * Two-button dialog. Cancel only closes it, while confirm submits anyway through postFileQue,
     * which sends only the items that have URLs.
     */
    void showDialogExitEdit2(String content_edit, String cancel_edit,
                             String confirm_edit) {
        final EditExitDialog editDialog = new EditExitDialog(mContext,
                R.style.mystyle, R.layout.dialog_dianhuazixun);

        editDialog.setCanceledOnTouchOutside(false); // Sets whether this dialog is
        // canceled when touched outside the window's bounds. If setting to
        // true, the dialog is set to be cancelable if not already set.
        editDialog.show();

        // 描述
        TextView content_edit_tv = (TextView) editDialog
                .findViewById(R.id.dialog_exit_content_tv);
        content_edit_tv.setText(content_edit);

        // 返回按钮
        Button cancel_btn = (Button) editDialog
                .findViewById(R.id.cancel_btn1_edit);
        cancel_btn.setText(cancel_edit);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        // 确认按钮
        Button confirm_edit_bt = (Button) editDialog
                .findViewById(R.id.confirm_btn1_edit);
        confirm_edit_bt.setText(confirm_edit);
        confirm_edit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "正在提交中...", Toast.LENGTH_SHORT).show();
                btn_top_right.setClickable(false);
                postFileQue();

                editDialog.dismiss();
            }
        });
    }

    /**
     * The top column moved: remember it, reset the sub position to 0 and refill the sub column for
     * the new top.
     */
    @Override
    public void onTopProjectChanged(int current_position) {
        temp_top_current_position = current_position;
        temp_sub_current_position = 0;
        configDialogData();
    }

    @Override
    public void onSubProjectChanged(int current_position) {
        // Only recorded; the sub id is resolved when OK is pressed.
        temp_sub_current_position = current_position;
    }

    /**
     * Confirms a choice. It stores the positions in the static indexes, resolves both ids for
     * cateid, and shows "top:sub" in darker text. Example: positions (1, 0) over tops [A, B{b1}]
     * set all_id to B's id, sub_id to b1's id and the label to B:b1.
     */
    @Override
    public void onOkButtonClick(int mTopCurrentPosition, int mSubCurrentPosition) {
        index_top = mTopCurrentPosition;
        index_sub = mSubCurrentPosition;
        ZhengXingXiangMuData whole_data = all_projects.get(index_top);
        all_id = whole_data.get_id();
        AnliListData sub_data = whole_data.getList().get(index_sub);
        sub_id = sub_data.get_id();
        String data_string = whole_data.getName() + ":" + sub_data.getName();
        tv_select_xiangmu.setText(data_string);
        tv_select_xiangmu.setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the video picker once the storage permission is granted, as chooseVideo does; a
        // denial does nothing.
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
