/*
 * Plays one video, local or streamed, whose path arrives as the "selectNum" intent extra, using
 * the layout's own overlay controls in place of the system controller. Once the player reports it
 * is prepared, a PauseHandler loop posts PROGRESS every 100 ms to move the SeekBar and the
 * elapsed-time label, and typePosition keeps the last position so that every resume path can seek
 * back to it. Two accelerometer listeners work out a device angle, and the second turns that angle
 * into sensor_flag. stretch_flag follows the real configuration and drives the full-screen button
 * and the layout sizes. For http paths, a receiver for the "net_change" broadcast pauses playback
 * when the network changes, and onDestroy releases the sensors and any receiver still held.
 */
package com.nordarel.quicklyask_doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.NetworkStatus;
import com.nordarel.quicklyask_doctor.utils.Utils;
import com.nordarel.quicklyask_doctor.view.EditExitDialog;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;
import com.nordarel.quicklyask_doctor.view.PauseHandler;
import com.nordarel.quicklyask_doctor.view.VideoView;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {
	
	private String TAG = "VideoPlayerActivity";
    @BindView(id = R.id.vv_viodeo_player)
    private VideoView mVideoView;
    private int currentPosition;        // 当前播放位置
    private int duration;               // 视屏总时长
    private String videoPath;           // 视屏地址
    @BindView(id = R.id.video_pause)
    private ImageView videoPause;       // 开始播放/暂停图标
    @BindView(id = R.id.iv_again_play)
    private ImageView videoPlay;        // 重新播发图标
    @BindView(id = R.id.rl_video_content)
    private RelativeLayout mVideoContent;   // 整个布局
    @BindView(id = R.id.rl_video_head)
    private RelativeLayout mHead;           // 左上角遮罩
    @BindView(id = R.id.iv_video_collection)
    private ImageView mCollection;          // 收藏
    @BindView(id = R.id.iv_video_share)
    private ImageView mShare;   			// 分享
    @BindView(id = R.id.iv_video_clos)
    private ImageView mClos;                // 关闭
    @BindView(id = R.id.ll_video_control_panel)
    private LinearLayout mbottom;           // 底部时间控制棒
    @BindView(id = R.id.ll_again_play)
    private LinearLayout againPlay;         // 重新播放
    @BindView(id = R.id.tv_end_time)
    private TextView endTime;               // 总时长
    @BindView(id = R.id.tv_start_time)
    private TextView startTime;             // 播放位置
    @BindView(id = R.id.seekbar_video)
    private SeekBar seekbar;                // SeekBar
    private LayoutInflater mInflater;       //得到一个LayoutInfalter对象用来导入布局
    @BindView(id = R.id.iv_video_watermark)
    private ImageView mWatermake;           // 水印
    private Context mContext = this;        // 本上下文
    @BindView(id = R.id.video_pause_click)
    private RelativeLayout pauseClick;      //暂停图标（点击）
    @BindView(id = R.id.video_max)
    private RelativeLayout videoMax;        // 全屏播放（点击）
    @BindView(id = R.id.tv_video_error)
    private TextView videoError;            // 出错
    @BindView(id = R.id.ll_interrupt_signal)
    private LinearLayout mSignal;           // 网络中断
    @BindView(id = R.id.ll_continue_play)
    private LinearLayout continue_play_show;    // 网络连接，点击继续播放
    @BindView(id = R.id.tv_continue_play_yd)
    private TextView continuePlay;          // 网络连接，点击继续播放
    /**
     * Screen width in pixels, read once in onCreate and not read again after rotation;
     * setVideoRelation uses it as the span for the video's longer side.
     */
    private int windowsWight;   // 屏幕宽
    /**
     * mHeight and mWidth are filled in by setVideoRelation and later used by
     * onConfigurationChanged as the centred, aspect-kept size.
     */
    private int mHeight;        // 视频显示高
    private int videoWidth;     // 视频宽
    private int videoHeight;    // 视频高
    private int mWidth;         // 视频显示宽
    /**
     * Holds setVideoRelation's result, true when the converted width exceeds the height; it stays
     * false when the player reported a zero width or height.
     */
    private boolean fullScreenMax = false;  // 全屏播放
    private boolean stretch_flag = true;    // 拉伸屏幕标识 true为竖屏， false为横屏
    private boolean sensor_flag = true;		// 感应器确定的方向标识,true为竖屏， false为横屏
    private boolean isPlaying;      // 判断是否播放
    /**
     * Resume point in ms, written by the progress loop whenever the position is nonzero and by
     * onPause, and passed to seekTo by every resume path.
     */
    private int typePosition;       // 中断播放位置
    /**
     * Each listener has its own manager reference and accelerometer, and onDestroy unregisters
     * each one from the manager it was registered with.
     */
    private SensorManager sensorManager;
    private SensorManager sensorManager2;
    private OrientationSensorListener listener;
    private OrientationSensorListener2 listener2;
    private Sensor sensor;
    private Sensor sensor2;
    /**
     * Registered only for http paths or by the continue-play button; the dialog buttons set it
     * back to null after unregistering, and the null checks depend on that.
     */
    private BroadcastReceiver netReceiver;
    private LoadingProgress dialog; // 等待框，加载中动画提示
    /**
     * Most recent mobile-data prompt; the receiver checks it so a second broadcast does not stack
     * a new dialog on one already showing.
     */
    private EditExitDialog editDialog;  // 弹窗提示框

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_player);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so both calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);      //  去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   // 全屏显示
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowsWight = dm.widthPixels;

        // mHandler is a field initialiser, so it already exists here when the first orientation
        // listener is given it.
        HorizontalPortraitSwitching();      // 监听屏幕横竖屏

        mInflater = LayoutInflater.from(mContext);  // 初始化布局

        initView();
    }

    private void initView() {
        // The extra is required: without "selectNum", videoPath is null and the contains check
        // below throws.
        videoPath = getIntent().getStringExtra("selectNum");   // 接收视频地址
        mCollection.setVisibility(View.GONE);   // 隐藏收藏
        mShare.setVisibility(View.GONE);         // 隐藏分享

        startLoading();     // 等待动画开始显示

        // Any path containing "http" anywhere is treated as streamed, which hides the watermark
        // and registers the network receiver; every other path is treated as local.
        if (videoPath.contains("http")) {
            mWatermake.setVisibility(View.GONE);    // 网络播放隐藏水印
            initReceiver();     // 初始化广播接收器
        } else {
            mWatermake.setVisibility(View.VISIBLE); // 本地播放显示水印
        }

        videoPlayer();      // 开始播放

        // 视频已经加载准备好开始播放的监听器
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                stopLoading();      // 等待框影藏
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                Log.e(TAG, "videoWidth == " + videoWidth);
                Log.e(TAG, "videoHeight == " + videoHeight);
                // Guards setVideoRelation, which divides by the converted width or height.
                if (videoWidth > 0 && videoHeight > 0) {   // 视频大小未知时不设比例
                    fullScreenMax = setVideoRelation(); // 设置视频的等比例关系
                }
                // The duration in ms becomes the SeekBar maximum, so progress values and seek
                // targets share one millisecond unit.
                duration = mp.getDuration();        // 视频时长
                seekbar.setMax(duration);           // 设置 seekbar 长度
                seekbar.setOnSeekBarChangeListener(new VideoOnSeekBarChangeListener()); // seekbar监听
                endTime.setText(msConversion(duration));    // 设置总时长
                mHandler.sendEmptyMessage(PROGRESS);        // seekbar 进程启动
            }
        });


        // 视频播放结束的监听器
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Forces the label to the full length, because the last 100 ms tick can read a
                // position just short of the end.
                startTime.setText(msConversion(duration));              // 设置播放位置
                videoPause.setBackgroundResource(R.drawable.video_play_2x);     // 设置结束按钮
                againPlay.setVisibility(View.VISIBLE);                  // 开启重新播放
                mVideoContent.setBackgroundColor(Color.parseColor("#000000"));  // 设置主背景颜色
                mHead.setVisibility(View.VISIBLE);                      // 显示左上角遮罩
                mbottom.setVisibility(View.VISIBLE);                    // 显示底部控制棒
            }
        });

        // 出现错误的监听器
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error the loading dialog, both bars and the replay panel are hidden so that
                // only the error text remains.
                stopLoading();      // 等待框影藏
                videoError.setVisibility(View.VISIBLE);     // 显示出错提示语
                mHead.setVisibility(View.INVISIBLE);        // 隐藏左上角遮罩
                mbottom.setVisibility(View.INVISIBLE);      // 隐藏底部控制棒
                againPlay.setVisibility(View.GONE);         // 隐藏重新播放按钮
                return false;
            }
        });

        // 对暂停图标添加点击事件
        pauseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartAndPause();     // 切换视频播放/暂停
                againPlay.setVisibility(View.GONE); // 影藏重新播放按钮
            }
        });

        // 对全屏播放添加点击事件
        videoMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "stretch_flag == " + stretch_flag);
                // stretch_flag mirrors the current configuration, so the button asks for the
                // opposite orientation; onConfigurationChanged then updates the flag and the
                // layout.
                if (stretch_flag == true) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 手动设置为横屏状态
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //手动设置为竖屏状态
                }
            }
        });

        // 对再次播放某段视频添加点击事件
        videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay loads the same path again through videoPlayer rather than seeking to
                // zero.
                videoPlayer();      // 播放视频
                againPlay.setVisibility(View.GONE);     // 影藏重新播放
                videoPause.setBackgroundResource(R.drawable.video_pause_2x);        // 设置暂停按钮图标
            }
        });

        // 对关闭视频添加点击事件
        mClos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 对视频主界面添加点击事件
        mVideoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 点击可以显示或影藏左上角控制栏和底部控制棒
                // Both bars must be visible for a tap to hide them; if only one is visible, the
                // tap shows both, which brings them back in step.
                if (mHead.getVisibility() == View.VISIBLE && mbottom.getVisibility() == View.VISIBLE) {
                    mHead.setVisibility(View.INVISIBLE);
                    mbottom.setVisibility(View.INVISIBLE);
                } else {
                    mHead.setVisibility(View.VISIBLE);
                    mbottom.setVisibility(View.VISIBLE);
                }
            }
        });

        // 对视频主界面添加触屏事件
        mVideoContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        // 对网络中断添加点击事件
        mSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 点击继续播放
                // Does nothing while there is still no connection, so the interrupt panel stays up
                // until a tap comes after the network is back.
                if (NetworkStatus.isNetworkConnected(mContext)) {
                    mVideoView.start();
                    mVideoView.seekTo(typePosition);
                    videoPause.setBackgroundResource(R.drawable.video_pause_2x);
                    mSignal.setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(PROGRESS);
                }
            }
        });

        // 对非wifi下继续播放添加点击事件
        continuePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the saved point and then registers the receiver again, since the
                // dialog's cancel button had unregistered it, so later network changes are caught.
                mVideoView.start();
                mVideoView.seekTo(typePosition);
                videoPause.setBackgroundResource(R.drawable.video_pause_2x);
                continue_play_show.setVisibility(View.GONE);

                initReceiver();

                mHandler.sendEmptyMessage(PROGRESS);
            }
        });
    }

    /**
     * 切换视频播放和暂停
     */
    private void setStartAndPause() {
        // Removing PROGRESS on pause stops the loop, so the bar and the time label freeze until
        // playback starts again.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            videoPause.setBackgroundResource(R.drawable.video_play_2x);
            mHandler.removeMessages(PROGRESS);
        } else {
            mVideoView.start();
            videoPause.setBackgroundResource(R.drawable.video_pause_2x);
            mHandler.sendEmptyMessage(PROGRESS);
        }
    }

    /**
     * 加载视频
     */
    private void videoPlayer() {
        Uri uri = Uri.parse(videoPath);  // 视频地址
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(uri);    // 设置视频地址
        mVideoView.start();             // 开始播放视频
        mVideoView.requestFocus();      // 获取焦点
        // The controller set last is made invisible, so the system control bar stays hidden and
        // the layout's own controls are the ones shown.
        final MediaController mediaController = new MediaController(this);  // MediaController是用于控制视频播放
        mediaController.setVisibility(View.INVISIBLE);  // 影藏系统视频控制栏
        mVideoView.setMediaController(mediaController);

    }

    /**
     * 进度条监听的方法
     */
    class VideoOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek; the progress loop's own setProgress calls come back
            // with fromUser false and are ignored.
            if (fromUser) {
                mVideoView.seekTo(progress);    // 拖动进度条
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * 转换时间
     *
     * @param time    毫秒数
     * @return 格式为 分:秒 的时间
     */
    private String msConversion(int time) {

        // Example: 75000 ms gives times 75, minute 1, second 15, so "01:15"; 9000 ms takes the
        // minute-0 branch and gives "00:09".
        int times = time / 1000;
        int minute = times / 60;
        int second = times % 60;
        String minuteTime;
        String secondTime;
        String timing;

        // When minute is 0, times is below 60 and is already the seconds value.
        if (minute == 0) {
            if (times < 10) {
                secondTime = "0" + times;
            } else {
                secondTime = times + "";
            }

            timing = "00:" + secondTime;

        } else {

            // There is no hour field, so minutes of 100 or more print in full: 6000000 ms gives
            // "100:00".
            if (minute < 10) {
                minuteTime = "0" + minute;
            } else {
                minuteTime = minute + "";
            }

            if (second < 10) {
                secondTime = "0" + second;
            } else {
                secondTime = second + "";
            }
            timing = minuteTime + ":" + secondTime;
        }
        return timing;
    }

    /**
     * 设置视频的等比例关系
     *
     * @return 视频宽大于高时返回 true
     */
    private boolean setVideoRelation() {
        // Both sizes pass through Utils.dip2px before any ratio is taken, so the comparison and
        // the set sizes use the converted values.
        videoWidth = Utils.dip2px(mContext, videoWidth);
        videoHeight = Utils.dip2px(mContext, videoHeight);

        // Example with converted 1280x720 and screen width 1080: mWidth 1080, mHeight
        // 1080*720/1280 = 607, returns true; converted 720x1280 gives mHeight 1080 and mWidth 607,
        // and returns false.
        if (videoWidth > videoHeight) {
            mWidth = windowsWight;
             // Integer division truncates, so the computed side can be up to 1 px short of the
             // exact ratio.
             mHeight = (mWidth * videoHeight) / videoWidth;
            mVideoView.setVideoSize(mWidth, mHeight);
            return true;
        } else {
            mHeight = windowsWight;
            mWidth = (mHeight * videoWidth) / videoHeight;
            // In this branch setVideoSize gets the converted source size, while mWidth and mHeight
            // are kept for onConfigurationChanged.
            mVideoView.setVideoSize(videoWidth, videoHeight);
            return false;
        }
    }

    /**
     * Message code shared by the progress loop and every start, pause and resume path.
     */
    private final int PROGRESS = 1;

    // 在handler中方法为进程加载细条，内容为视频播放的当前位置
    private PauseHandler mHandler = new PauseHandler() {

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:

                    // Each tick reads the position, mirrors it into the SeekBar and the label, and
                    // schedules the next tick.
                    currentPosition = mVideoView.getCurrentPosition();
                    // A reading of 0 leaves the last saved resume point in place.
                    if (currentPosition != 0) {
                        typePosition = currentPosition;     // 传递当前播放视频位置
                    }
                    seekbar.setProgress(currentPosition);
                    startTime.setText(msConversion(currentPosition));
                    // Clearing queued ticks first keeps a single loop running even when several
                    // paths send PROGRESS back to back.
                    removeMessages(PROGRESS);
                    // The loop keeps going while the position is at or below the duration, polling
                    // every 100 ms.
                    if (currentPosition<= duration){
    					sendEmptyMessageDelayed(PROGRESS, 100);
    				}
                    break;

                default:
                    break;
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return false;
        }
    };

    /**
     * 旋转屏幕实现横竖屏切换
     */
    private void HorizontalPortraitSwitching() {

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // This listener posts its angle as SOMEHOW_SCREEN messages to mHandler, whose
        // processMessage has no case for that code.
        listener = new OrientationSensorListener(mHandler);
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sensorManager2 = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);

        sensor2 = sensorManager2
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener2 = new OrientationSensorListener2();
        sensorManager2.registerListener(listener2, sensor2,
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * What-code for the messages OrientationSensorListener posts; onDestroy removes any still
     * queued.
     */
    private final int SOMEHOW_SCREEN = 888;
    public class OrientationSensorListener implements SensorEventListener {

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            // Skips all work while the accelerometer orientation matches the configuration
            // orientation, and only posts while they differ.
            if (sensor_flag == stretch_flag) {
                return;
            }

            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];

            // The angle is trusted only when the in-plane component is at least half of Z
            // (4*(X²+Y²) >= Z²); a device lying flat, values (0,0,9.8), gives 0 >= 96 and stays at
            // -1.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z
            // value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                // Example: raw values (0,9.8,0) make Y -9.8, atan2(9.8,0) is 90°, so orientation
                // is 0; raw values (9.8,0,0) give atan2(0,-9.8) = 180° and orientation -90.
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }

            if (rotateHandler != null) {
                rotateHandler.obtainMessage(SOMEHOW_SCREEN, orientation,
                        0).sendToTarget();
            }
        }
    }

    public class OrientationSensorListener2 implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        public static final int ORIENTATION_UNKNOWN = -1;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Runs the same angle computation as OrientationSensorListener, but on every event and
         * with no early return.
         */
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;

            // Don't trust the angle if the magnitude is small compared to the z
            // value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }

            // Angles strictly between 225 and 315 mean landscape and angles strictly inside 315 to
            // 360 or 0 to 45 mean portrait; 0, 45, 225, 315, the 45 to 225 range and -1 leave
            // sensor_flag unchanged.
            if (orientation > 225 && orientation < 315)// 横屏
            {
                sensor_flag = false;
            } else if ((orientation > 315 && orientation < 360)
                    || (orientation > 0 && orientation < 45))// 竖屏
            {
                sensor_flag = true;
            }

            // When the sensor agrees with the configuration, the first listener is registered
            // again on its manager.
            if (stretch_flag == sensor_flag) {
                // 传感器重新监听方向
                sensorManager.registerListener(listener, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the current resources rather than newConfig, then sets
        // stretch_flag and resizes the view.
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "\u6a2a\u5c4f");
            stretch_flag = false;
            // A wide video fills the whole parent in landscape; a tall one is centred at its
            // aspect-kept mWidth by mHeight.
            if (fullScreenMax) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mVideoView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        mWidth, mHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mVideoView.setLayoutParams(params);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "\u7ad6\u5c4f");
            stretch_flag = true;
            // In portrait a wide video is centred at screen-width by scaled height; a tall one is
            // centred at its converted source size.
            if (fullScreenMax) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        mWidth, mHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mVideoView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        videoWidth, videoHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mVideoView.setLayoutParams(params);
            }
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // The receiver reacts to the "net_change" action only, registered at runtime on this
        // activity's context.
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "aaaaaaaaaa");
                // net_type 0 is treated as a lost connection and a missing extra also reads as 0;
                // the bar freezes and the tappable interrupt panel appears.
                if (intent.getIntExtra("net_type", 0) == 0) {

                    Log.e(TAG, "bbbbbbb");
                    mVideoView.pause();
                    videoPause.setBackgroundResource(R.drawable.video_play_2x);
                    mHandler.removeMessages(PROGRESS);
                    mSignal.setVisibility(View.VISIBLE);

                } else if (intent.getIntExtra("net_type", 0) == 2) {
                    Log.e(TAG, "ccccc");
                    mVideoView.pause();
                    videoPause.setBackgroundResource(R.drawable.video_play_2x);
                    mHandler.removeMessages(PROGRESS);
                    mSignal.setVisibility(View.GONE);

                    if ((editDialog == null) || (!editDialog.isShowing())) {
                        showDialogExitEdit3();      // 弹窗提示用户
                    }

                }

            }
        };

        IntentFilter intentFilter = new IntentFilter("net_change");

        mContext.registerReceiver(netReceiver, intentFilter);
    }

    /**
     * 移动流量的显示提示框
     */
    void showDialogExitEdit3() {

        editDialog = new EditExitDialog(mContext, R.style.mystyle, R.layout.dialog_phone_zhuan);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        TextView title = (TextView) editDialog.findViewById(R.id.dialog_exit_title_tv);
        title.setText("\u975ewifi\u63d0\u793a");

        TextView line2 = (TextView) editDialog.findViewById(R.id.dialog_exit_content_tv);
        line2.setText("\u60a8\u5f53\u524d\u5904\u4e8e\u975ewifi\u4e0b\uff0c\u786e\u5b9a\u7ee7\u7eed\u6d4f\u89c8\u8be5\u89c6\u9891\uff1f");
        // TextView.setHeight takes pixels, so the content line is 50 px tall whatever the screen
        // density.
        line2.setHeight(50);

        Button confirm1 = (Button) editDialog.findViewById(R.id.confirm_btn1_edit);
        confirm1.setText("\u7ee7\u7eed\u64ad\u653e");
        confirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue resumes from the saved point and drops the receiver, so no further
                // network prompts appear for the rest of this screen's life.
                mVideoView.start();
                mVideoView.seekTo(typePosition);
                videoPause.setBackgroundResource(R.drawable.video_pause_2x);
                mHandler.sendEmptyMessage(PROGRESS);

                if (netReceiver != null){
                    mContext.unregisterReceiver(netReceiver);
                    netReceiver = null;
                }

                editDialog.dismiss();
            }
        });

        Button canael = (Button) editDialog.findViewById(R.id.cancel_btn1_edit);
        canael.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves playback paused, shows the continue-play panel and drops the
                // receiver; that panel's button registers it again.
                editDialog.dismiss();
                continue_play_show.setVisibility(View.VISIBLE);

                if (netReceiver != null){
                    mContext.unregisterReceiver(netReceiver);
                    netReceiver = null;
                }

            }
        });

    }

    /**
     * 等待动画开始显示
     */
    public void startLoading() {
        // The loading dialog is created once and reused by every later call.
        if (dialog == null) {
            dialog = new LoadingProgress(mContext,
                    R.style.MyDialog);
        }

        // Avoids showing a dialog window for an activity that is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }
    /**
     * 等待动画消失
     */
    public void stopLoading() {
        // Safe to call before startLoading has ever run.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 生命周期
     **/
    @Override
    protected void onPause() {
        super.onPause();
        isPlaying = mVideoView.isPlaying(); // 判断当前是否播放

        // The loop is stopped before pausing so no tick overwrites typePosition after it is saved.
        mHandler.removeMessages(PROGRESS);
        mVideoView.pause();     // 暂停播放
        typePosition = mVideoView.getCurrentPosition(); // 传递当前时间

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs only after the activity was stopped, not after a pause alone; it then
        // always resumes from typePosition and hides the interrupt panel.
        mVideoView.start();
        videoPause.setBackgroundResource(R.drawable.video_pause_2x);
        mVideoView.seekTo(typePosition);
        mHandler.sendEmptyMessage(PROGRESS);

        mSignal.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters a receiver that is still held; both dialog buttons null the field, so one
        // already dropped is skipped.
        if (netReceiver != null){
            mContext.unregisterReceiver(netReceiver);
        }

        // Clears both message codes so no queued tick or orientation message reaches the handler
        // after destruction.
        mHandler.removeMessages(PROGRESS);
        mHandler.removeMessages(SOMEHOW_SCREEN);
        sensorManager.unregisterListener(listener);     // 停止监听屏幕方向
        sensorManager2.unregisterListener(listener2);
    }
}
