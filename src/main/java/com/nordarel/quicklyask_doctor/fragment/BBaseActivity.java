/*
 * Base activity that gives subclasses one reusable loading dialog and a helper that turns an
 * in-site web URL into a launch of TieZiDetailActivity. startLoading creates the dialog on first
 * use and shows the same instance afterwards, and stopLoading dismisses it. operateClick parses
 * the URL with ParserPagramsForWebUrl, reads "type" and "id" from the parser's JSON object, and
 * picks the intent extras by type.
 */
package com.nordarel.quicklyask_doctor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.TieZiDetailActivity;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class BBaseActivity extends Activity {
    private Dialog dialog;

    /**
     * 显示网络加载动画提示框
     *
     */
    public void startLoading() {
        // The dialog is created lazily, so repeated calls reuse one instance.
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    public void stopLoading() {
        // Calling this before startLoading does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 根据url解析，php站内url跳转
     *
     * @param url
     */
    public void operateClick(String url) {

        ParserPagramsForWebUrl parser = new ParserPagramsForWebUrl();
        JSONObject jsonObject = parser.jsonObject;

        Intent intent = new Intent(this, TieZiDetailActivity.class);

        try {
            parser.parserPagrms(url);
            String type = jsonObject.getString("type");
            String id = jsonObject.getString("id");

            // Only types 20 and 22 read "c_id", so a URL of either type without that key throws
            // and nothing is started.
            if ("20".equals(type) || "22".equals(type)) {

                String c_id = jsonObject.getString("c_id");

                if ("20".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "asas_ask_single");
                    intent.putExtra("anli_id", id);
                    intent.putExtra("c_id_single", c_id);
                    startActivity(intent);
                } else if ("22".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "tiezi_tiezi_single");
                    intent.putExtra("anli_id", id);
                    intent.putExtra("c_id_single", c_id);
                    startActivity(intent);
                }

            } else if ("1".equals(type)) {
                intent.putExtra("tiezi", false);
                intent.putExtra("uid/", id);
                startActivity(intent);
            } else if ("21".equals(type)) {
                intent.putExtra("tiezi", true);
                intent.putExtra("tiezi_id", id);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }
}
