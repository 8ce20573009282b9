// Stand-in for com.zfdang.multiple_images_selector.ImagesSelectorActivity: a grid of the device's images
// (MediaStore, at least selector_min_image_size bytes, newest first); the user checks up to
// selector_max_image_number of them, starting from selector_initial_selected_list; "完成" returns the chosen
// paths as the string list extra selector_results with RESULT_OK. No camera entry.
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Unlike the library, this stub offers no album folder list: every image that passes the size
 * filter appears in the one grid.
 */
public class ImagesSelectorActivity extends Activity {
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private int maxNumber;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxNumber = intent.getIntExtra("selector_max_image_number", 9);
        selected = intent.getStringArrayListExtra("selector_initial_selected_list");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        loadImages(intent.getIntExtra("selector_min_image_size", 0));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setGravity(Gravity.CENTER);
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", selected));
                finish();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout item = (FrameLayout) convertView;
                if (item == null) {
                    item = new FrameLayout(ImagesSelectorActivity.this);
                    ImageView image = new ImageView(ImagesSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.addView(image, new FrameLayout.LayoutParams(cell, cell));
                    CheckBox check = new CheckBox(ImagesSelectorActivity.this);
                    check.setClickable(false);
                    check.setFocusable(false);
                    item.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                String path = images.get(position);
                Glide.with(ImagesSelectorActivity.this).load(new File(path)).centerCrop()
                        .into((ImageView) item.getChildAt(0));
                ((CheckBox) item.getChildAt(1)).setChecked(selected.contains(path));
                return item;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private void loadImages(int minSize) {
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + " >= ?", new String[]{String.valueOf(minSize)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            images.add(c.getString(0));
        }
        c.close();
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxNumber) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("完成(" + selected.size() + "/" + maxNumber + ")");
        confirm.setEnabled(!selected.isEmpty());
    }
}
