/*
 * Lists the device's videos from MediaStore in a three-column grid and lets the user pick one to
 * return to the caller. A background Search_photo thread reads each video row and its thumbnail
 * into bit and marks the entry whose path equals the incoming "selectNum" extra. It then posts
 * message 1 so that mHandler builds the grid on the main thread. Taps toggle the selection, which
 * is held jointly in selectPath and mPos. Confirm checks size and duration before returning the
 * path with result code 76. Back, the cancel dialog and the back key return an empty path under
 * the same code. Preview opens VideoPlayerActivity.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.adapter.SelectVideoAdapter;
import com.nordarel.quicklyask_doctor.bean.BitmapEntity;
import com.nordarel.quicklyask_doctor.view.EditExitDialog;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.BaseActivity;

/*
* 视频选择
* */
public class SelectVideoActivity extends BaseActivity{

    private String TAG = "SelectVideoActivity";

    @BindView(id = R.id.recy_select_video)
    private RecyclerView mRecycler;
    @BindView(id = R.id.tv_video_yulan)
    private TextView videoYulan;
    @BindView(id = R.id.tv_video_quxiao)
    private TextView videoQuxiao;
    @BindView(id = R.id.selector_button_back)
    private ImageView mBack;
    @BindView(id = R.id.selector_button_confirm)
    private Button mConfirm;

    private SelectVideoAdapter adapter;
    /**
     * Filled by the background thread and read on the main thread only after message 1 arrives, so
     * the grid never sees a half-built list.
     */
    private List<BitmapEntity> bit = new ArrayList<>();
    /**
     * Replaced in initView by the incoming extra, which may be null, so every use checks for null
     * before the length.
     */
    private String selectPath = "";//视频路径
    /**
     * Index into bit of the selected video, or -1 for none; it must always point at the entry
     * whose path is selectPath.
     */
    public int mPos = -1;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_select_video);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView uses the @BindView fields, so it runs only after super.onCreate.
        initView();
    }

    private void initView() {
        // If this path is not found among the scanned videos, mPos stays -1 and confirm and
        // preview treat it as no selection.
        selectPath = getIntent().getStringExtra("selectNum");
        // The scan runs off the main thread; the grid is only created once it posts message 1.
        new Search_photo().start();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectNum", "");
                // Result code 76 with an empty "selectNum" tells the caller no video was chosen.
                setResult(76, intent);
                finish();
                overridePendingTransition(0,R.anim.activity_close);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPath != null && selectPath.length() > 0 && mPos != -1) {//已选的视频不在列表里时算没选
                    long size = bit.get(mPos).getSize();
                    long duration = bit.get(mPos).getDuration();
                    // The limits are 1024*1024*500 = 524,288,000 bytes and 1000*60*5 = 300,000 ms
                    // (five minutes), both strict. A 200 MB video of 4:59 passes, while one of
                    // exactly 300,000 ms or with a size or duration of 0 gets the warning dialog.
                    if (size>0 && size<1024*1024*500 && duration>0 && duration<1000*60*5){
                        Intent intent = new Intent();
                        intent.putExtra("selectNum", selectPath);
                        // Duration is passed as a decimal string of milliseconds.
                        intent.putExtra("duration", duration+"");
                        setResult(76, intent);
                        finish();
                        overridePendingTransition(0,R.anim.activity_close);
                    }else {
                        showDialogExitEdit3();
                    }

                } else {
                    Toast.makeText(SelectVideoActivity.this, "请选择您要上传的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoYulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview uses the same selection check but applies no size or duration limit.
                if (selectPath != null && selectPath.length() > 0 && mPos != -1) {
                    long duration = bit.get(mPos).getDuration();
                    Intent intent = new Intent(SelectVideoActivity.this,VideoPlayerActivity.class);
                    intent.putExtra("selectNum", selectPath);
                    intent.putExtra("duration", duration+"");
                    startActivity(intent);
                } else {
                    Toast.makeText(SelectVideoActivity.this, "请选择要预览的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoQuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks for confirmation before discarding the selection.
                showDialogExitEdit2();
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Only message 1 is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    if (bit != null) {
                        // Three columns, scrolling vertically.
                        mRecycler.setLayoutManager(new GridLayoutManager(SelectVideoActivity.this, 3, GridLayoutManager.VERTICAL, false));
                        ((DefaultItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                        // The adapter gets the current selectPath so that a video preselected by
                        // the caller shows as selected.
                        adapter = new SelectVideoAdapter(SelectVideoActivity.this, bit, selectPath);
                        mRecycler.setAdapter(adapter);
                        //给RecyclerView添加事件
                        adapter.setOnItemClickListener(new SelectVideoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                // Tapping the selected video clears the selection. Tapping another
                                // one first redraws the old row with an empty path, then selects
                                // the new one. For example, with mPos 2, tapping 5 unmarks row 2,
                                // sets selectPath to bit[5]'s path and mPos to 5, and redraws row
                                // 5.
                                if (mPos == position) {//点击已经选择过的视频
                                    selectPath = "";
                                    adapter.setmSelectPath(selectPath);
                                    adapter.notifyItemChanged(mPos);
                                    mPos = -1;

                                }else{//点击其他的视频或当前没有选择视频

                                    if (mPos != -1){//已经选择过视频了
                                        // The path is cleared before the redraw so the previously
                                        // selected row draws as unselected.
                                        selectPath = "";
                                        adapter.setmSelectPath(selectPath);
                                        adapter.notifyItemChanged(mPos);

                                    }

                                    selectPath = bit.get(position).getPath();
                                    mPos = position;
                                    adapter.setmSelectPath(selectPath);
                                    adapter.notifyItemChanged(position);
                                }

                                }
                        });


                    }
                }
                break;


            }
        }

        ;
    };

    class Search_photo extends Thread {
        @Override
        public void run() {
            // Without mounted external storage nothing is scanned and no message is posted, so the
            // grid is never built.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getApplicationContext().getContentResolver();

                // A null projection returns every column, which the title, data, size, duration
                // and _ID reads below rely on.
                Cursor cursor = mContentResolver.query(videoUri, null, null, null, null);
                if (cursor == null) {
                    // A null cursor ends the scan without posting, so the grid stays empty.
                    return;
                }

                // On an empty result isAfterLast is already true, so the loop is skipped and
                // message 1 is still sent with an empty list.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // The duration column is in milliseconds and is read as an int, then widened
                    // to long.
                    long duration = (long) cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String thumbPath = "";
                    // The video's _ID is matched against the thumbnail table's VIDEO_ID column to
                    // find its thumbnail.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String videos = "" + id;
                    String[] selectionArgs = new String[]{videos};
                    String thumbCursorPath = MediaStore.Video.Thumbnails.DATA;
                    String videoIdW = MediaStore.Video.Thumbnails.VIDEO_ID;
                    String[] thumbColumns = new String[]{thumbCursorPath, videoIdW};
                    String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                    Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                    ContentResolver thumbResolver = getApplicationContext().getContentResolver();
                    Cursor thumbCursor = thumbResolver.query(thumbUri, thumbColumns,
                            thumbSelection, selectionArgs, null);
                    // thumbPath stays "" when the video has no thumbnail row.
                    if (null != thumbCursor && thumbCursor.moveToFirst()) {
                        thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    }
                    if (thumbCursor != null) {
                        // Each thumbnail cursor is closed within its own iteration, so no more
                        // than one stays open at a time.
                        thumbCursor.close();
                    }

                    BitmapEntity entity = new BitmapEntity(title, path, size, thumbPath,duration);
                    bit.add(entity);
                    // Marks the preselected video by its index just added. If several rows share
                    // the path, the last one wins.
                    if (path != null && path.equals(selectPath)) {//打开时已选择的视频
                        mPos = bit.size() - 1;
                    }

                    cursor.moveToNext();
                }

                if (cursor != null) {
                    cursor.close();
                    // Posted only after the cursor is closed, so the main thread never reads bit
                    // while the scan is still adding to it.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Confirmation dialog: its confirm button returns an empty path with code 76 and closes the
     * screen, while its cancel button only dismisses it.
     */
    void showDialogExitEdit2() {
        final EditExitDialog editDialog = new EditExitDialog(this, R.style.mystyle, R.layout.dialog_dianhuazixun);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        // 内容
        TextView contentTV = (TextView) editDialog
                .findViewById(R.id.dialog_exit_content_tv);
        contentTV.setText("确定取消上传视频？");

        // 取消按钮
        Button cancel_btn_edit = (Button) editDialog
                .findViewById(R.id.cancel_btn1_edit);
        cancel_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        // 确认按钮
        Button confirm_btn_edit = (Button) editDialog
                .findViewById(R.id.confirm_btn1_edit);
        confirm_btn_edit.setTextColor(Color.parseColor("#ffa5cc"));
        confirm_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectNum", "");
                setResult(76, intent);
                finish();
                overridePendingTransition(0, R.anim.activity_close);
            }
        });

    }
    /**
     * Single-button warning shown when the selected video fails the size or duration check;
     * dismissing it keeps the current selection.
     */
    void showDialogExitEdit3() {
        final EditExitDialog editDialog = new EditExitDialog(this, R.style.mystyle, R.layout.dilog_newuser_yizhuce);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        // 内容
        TextView contentTV = (TextView) editDialog
                .findViewById(R.id.dialog_exit_content_tv);
        contentTV.setText("您选择的视频超过5分钟，或视频过大，请尝试换一个视频");

        // 确认按钮
        Button confirm_btn_edit = (Button) editDialog
                .findViewById(R.id.confirm_btn1_edit);
        confirm_btn_edit.setText("我知道了");
        confirm_btn_edit.setTextColor(Color.parseColor("#ffa5cc"));
        confirm_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key never reaches super, so the screen only closes through the dialog's confirm
        // button. Other keys are passed on unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitEdit2();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


}
