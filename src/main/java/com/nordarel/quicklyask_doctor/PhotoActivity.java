/*
 * Shows a single image full screen, either decoded from a local file path or downloaded through
 * SysApplication. The intent's local flag picks the source: local files are decoded at once, while
 * remote URLs are fetched asynchronously and delivered to handler as a Bitmap in Message.obj.
 * Tapping the image toggles the ll bar and, for remote images only, the save button. isDone is set
 * in onPause and cleared in onResume, so a download that lands while the activity is paused is
 * dropped.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class PhotoActivity extends Activity {
	/**
	 * Set only by a remote download; saveFile does nothing while it is null, so local images are
	 * never saved.
	 */
	private Bitmap bitmap;
	private ImageView iv_photo;
	private RelativeLayout iv_back;
	private LinearLayout ll;
	private ProgressBar pb;
	/**
	 * True between onPause and onResume; handler ignores results while it is set.
	 */
	private boolean isDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_shoe);
		ll = (LinearLayout) findViewById(R.id.ll);
		iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		final Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFile();
			}
		});
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		pb = (ProgressBar) findViewById(R.id.pb);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The source path or URL comes from the "url" extra, and "local" defaults to false, so a
		// missing flag means a network fetch.
		final boolean local = getIntent().getBooleanExtra("local", false);
		String url = getIntent().getStringExtra("url");
		if(local) {
			iv_photo.setImageBitmap(CommonUtils.decodeFile(url, 200));
			pb.setVisibility(View.GONE);
			
		} else {
			if(!CommonUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show(); 
				// Returning here when offline also skips attaching the tap listener, so tapping
				// the image then does nothing.
				return;
			}
			// The image arrives later on handler; the progress bar stays visible until then.
			SysApplication.getInstance().loadImage(url, handler);
			pb.setVisibility(View.VISIBLE);
			
		}

		iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrInvisible(local);
			}

			private void showOrInvisible(boolean local) {
				if (ll.getVisibility() == View.VISIBLE) {
					ll.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.VISIBLE);
				}
				// The save button is toggled only for remote images, since only they fill bitmap.
				if (!local) {
					if (btn_save.getVisibility() == View.VISIBLE) {
						btn_save.setVisibility(View.GONE);
					} else {
						btn_save.setVisibility(View.VISIBLE);
					}
				}

			}
		});
	}

	protected void saveFile() {
		if(bitmap != null){
			LogUtils.LogE("ashenashen","line 123");
			SysApplication.getInstance().saveMyBitmap(bitmap, "sss",PhotoActivity.this);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!isDone) {
				// A null obj counts as a failed download and triggers the "load failed" toast; the
				// progress bar is hidden in either case.
				bitmap = (Bitmap) msg.obj;
				if(bitmap != null) {
					iv_photo.setImageBitmap(bitmap);
				} else {
					Toast.makeText(PhotoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				pb.setVisibility(View.GONE);
			}
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		isDone = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		isDone = true;
	}
}
