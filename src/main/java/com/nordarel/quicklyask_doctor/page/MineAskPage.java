/*
 * Builds a view for the user's own questions: an elastic scroll container that holds a WebView
 * added at runtime, with pull-to-refresh wired to refreshView. The constructor inflates the
 * layout, wires the views, and then runs a first refresh. refreshView builds the page address from
 * the stored user id and URL_SUFFIX and logs it.
 */
package com.nordarel.quicklyask_doctor.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.view.ElasticScrollView;

public class MineAskPage {

    private View rootView;
    private WebView webView;
    private LinearLayout bg_linearlayout;
    private String URL_SUFFIX;
    private Context mContext;
    private ElasticScrollView esv;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;


    public MineAskPage(Context mContext) {

        // The user id comes from Cfg and is 0 when none is saved. For example, id 42 gives
        // "ver/261/uid/42".
        URL_SUFFIX = "ver/261/uid/"
                + Cfg.loadInt(mContext, "user_id", 0);

        // mContext must be assigned before initRootView, because that method creates the WebView
        // from this field.
        this.mContext = mContext;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_activity_mine, null);
        initRootView();
        refreshView();
    }

    private void initRootView() {

        esv = (ElasticScrollView) rootView.findViewById(R.id.esv);
        bg_linearlayout = (LinearLayout) rootView.findViewById(R.id.bg_linearlayout);
        layout_no_internet = (RelativeLayout) rootView.findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) rootView.findViewById(R.id.layout_no_internet_click_refresh);

        // The scroll view is handed the inner layout that will hold the WebView.
        esv.setLinearLayout(bg_linearlayout);

        esv.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshView();
            }
        });

        // The WebView is added in code with match-parent width and wrap-content height, so the
        // scroll view decides how much is visible.
        webView = new WebView(mContext);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bg_linearlayout.addView(webView);

    }

    protected void refreshView() {

        // With id 42 this logs ".../myask/uid/42/ver/261/uid/42", because URL_SUFFIX repeats the
        // uid segment.
        LogUtils.LogE("page", "https://api.example/user261/myask/" + "uid/" + Cfg.loadInt(mContext, "user_id", 0) + "/" + URL_SUFFIX);
    }

    public View getRootView() {
        return rootView;
    }
}
