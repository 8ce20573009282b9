// Stand-in for Umeng share: open() shows the share board (a Dialog built in code) listing the display list;
// a chosen platform goes to the ShareBoardlistener if one is set, else is shared; dismissing the board
// reports onCancel. share() reports onStart, then onResult (or onError when the platform's app is not
// installed) to the UMShareListener on the main thread; nothing leaves the device.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void share() {
        Log.d("ShareAction", platform + ": " + text + " / " + media);
        final UMShareListener listener = callback;
        final SHARE_MEDIA chosen = platform;
        if (listener == null) {
            return;
        }
        listener.onStart(chosen);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onResult here means only that the platform's app is installed, whereas Umeng
                // calls it after the platform has accepted the share.
                if (UMShareAPI.get(activity).isInstall(activity, chosen)) {
                    listener.onResult(chosen);
                } else {
                    listener.onError(chosen, new Throwable("没有安装应用"));
                }
            }
        });
    }

    public void open() {
        final Dialog board = new Dialog(activity);
        board.setTitle("分享到");
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final SHARE_MEDIA item : displayList) {
            TextView entry = new TextView(activity);
            // Each entry shows only the platform's word, with no icon, unlike Umeng's share board.
            entry.setText(item.toSnsPlatform().mShowWord);
            entry.setPadding(48, 32, 48, 32);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    board.dismiss();
                    choose(item);
                }
            });
            list.addView(entry);
        }
        board.setContentView(list);
        board.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(null);
                }
            }
        });
        board.show();
    }

    private void choose(SHARE_MEDIA item) {
        if (boardListener != null) {
            boardListener.onclick(item.toSnsPlatform(), item);
        } else {
            setPlatform(item).share();
        }
    }
}
