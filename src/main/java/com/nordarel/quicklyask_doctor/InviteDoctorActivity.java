/*
 * Fetches the signed-in user's invitation details and lets them share the invitation to installed
 * social and messaging apps. loadDatas asks the server for the invitation record of the stored
 * user id, and operateResult keeps the code, logo and link in fields and shows the code. Those
 * fields are shared state: the invite button checks isLoadingFinish, asks for storage permission,
 * then opens a share board listing only installed platforms, and the board listener builds each
 * share from the stored values. The chosen platform decides the form: text plus image for Sina,
 * text with link for SMS, and a web card for the rest.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.indris.material.RippleView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.nordarel.quicklyask_doctor.umeng.UmengTool;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class InviteDoctorActivity extends GeRenActivity implements View.OnClickListener {

    private TextView tv_top;
    private String TAG = "InviteDoctorActivity";
    private RelativeLayout bn_ret;
    /**
     * Set only after a success reply has yielded code, logo and link; gates the invite button.
     */
    private boolean isLoadingFinish;
    private RippleView button_invite;
    private InviteDoctorActivity mContext;
    private TextView tv_inite_code;
    /**
     * Invitation code from the server, or a placeholder when none was received; read again on each
     * share.
     */
    String codes;
    private UmengTool mUmengTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_invite_doctor);
        mContext = this;
        mUmengTool = new UmengTool();
        initView();
        loadDatas();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every close, including the back area, so the same exit animation always
        // plays.
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    private void loadDatas() {
        // Without a connection only a toast is shown: no loading indicator starts, and the code
        // text keeps its layout value.
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }

        startLoading();

        // A missing stored id falls back to 0, which still goes into the request path.
        int userid = Cfg.loadInt(this, "user_id", 0);
        String getmsgUrl = "https://doctorapp.example/user261/getinvitation/uid/" + userid + "/" + SysApplication.getUrlSuffix(this);

        KJHttp kjh = new KJHttp();

        kjh.get(getmsgUrl, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                // The loading indicator is stopped first in both callbacks, so it is cleared
                // whatever the reply.
                stopLoading();
                try {
                    operateResult(t);

                } catch (JSONException e) {
                    // A malformed body, or a success reply missing a data key, ends here before
                    // the code text is set, and isLoadingFinish stays false.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(InviteDoctorActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logo image address from the reply, used as the share image or thumbnail.
     */
    private String logo;
    protected void operateResult(String json) throws JSONException {
        String code;
        String message;
        code = JSONUtil.resolveJson(json, "code");
        message = JSONUtil.resolveJson(json, "message");

        // Status is compared as the string "1", so a reply without a code, or with any other
        // value, takes the failure branch.
        if ("1".equals(code)) {

            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            codes = dataObject.getString("invitationCode");

            logo = dataObject.getString("logo");

            share_url = dataObject.getString("url");

            // Set last, after all three getString calls, each of which throws if its key is
            // absent.
            isLoadingFinish = true;

        } else {
            if (message != null) {
                Toast.makeText(InviteDoctorActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
        // On a failed first load codes is still null, so the placeholder is shown; an empty code
        // from a success reply is also replaced, and that placeholder text is then what gets
        // shared.
        if (TextUtils.isEmpty(codes)) {
            codes = "没获取到验证码";
        }
        tv_inite_code.setText(codes);
    }

    private void initView() {
        button_invite = (RippleView) findViewById(R.id.button_invite);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText("邀请医生");
        bn_ret.setOnClickListener(this);
        button_invite.setOnClickListener(this);
        tv_inite_code = (TextView) findViewById(R.id.tv_inite_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.button_invite:
                // 邀请链接获取到后才能分享
                if (!isLoadingFinish) {
                    Toast.makeText(this, "没获取到邀请链接", Toast.LENGTH_SHORT).show();
                    break;
                }
                UMShareCofig();
                break;
        }
    }

    /**
     * Called when the user picks a platform on the board; the share text is rebuilt at that moment
     * from the current code, and every branch reports back through umShareListener.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            share_content= "示例医生版，与求美者随时互动。我的邀请码："+codes;
            share_img= logo ;

            Log.e(TAG, "share_content == " + share_content);
            Log.e(TAG, "share_url == " + share_url);
            Log.e(TAG, "share_img == " + share_img);

            if (share_media != null) {

                // Sina gets a single text post with topic tag, text and link joined, plus the logo
                // as image.
                if (share_media.equals( SHARE_MEDIA.SINA)){

                    new ShareAction(mContext).setPlatform(share_media).setCallback(umShareListener)
                            .withText("#整形#"+ share_content + share_url+"分享自@示例医生版")
                            .withMedia(new UMImage(mContext, share_img))
                            .share();

                }else if (share_media.equals(SHARE_MEDIA.SMS)){

                    // SMS carries text only, with the link appended after a comma.
                    new ShareAction(mContext).setPlatform(share_media).setCallback(umShareListener)
                            .withText(share_content+"，" + share_url)
                            .share();

                }else{

                    // Any other platform, such as QQ or WeChat, gets a link card: the URL as
                    // target, the share text as title and the logo as thumbnail.
                    UMWeb web = new UMWeb(share_url);
                    web.setTitle(share_content);//标题
                    web.setThumb(new UMImage(mContext, share_img));  //缩略图
                    web.setDescription("分享自示例医生版");//描述

                    new ShareAction(mContext).withText(share_content)
                            .withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(umShareListener)
                            .share();

                }

            }
        }
    };

    /**
     * Only reports progress to the user with toasts; nothing is stored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Toast.makeText(InviteDoctorActivity.this, "开始分享..", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(InviteDoctorActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(InviteDoctorActivity.this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(InviteDoctorActivity.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Request code passed with the storage permission request.
     */
    private static final int SHARE_REQUEST_CODE = 1;
    private String share_content;
    private String share_img;
    /**
     * Invitation link from the reply; used as the target of every share.
     */
    private String share_url;
    private String shareTitle;
    private String shareContent;

    private void UMShareCofig(){
        // When storage permission is missing the request is made and the board is not opened; it
        // opens only on a later tap made with the permission already granted.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},SHARE_REQUEST_CODE);
        }else {
            UMShareAPI umShareAPI=UMShareAPI.get(mContext);
            boolean isWeiXin =umShareAPI.isInstall(this,SHARE_MEDIA.WEIXIN);
            boolean isQQ=umShareAPI.isInstall(this,SHARE_MEDIA.QQ);
            boolean isSina=umShareAPI.isInstall(this,SHARE_MEDIA.SINA);

            // 只展示已安装的分享平台
            ShareAction shareAction=new ShareAction(mContext);
            // SMS is always listed, QQ brings QZONE along and WEIXIN brings WEIXIN_CIRCLE.
            // Example: WeChat and Sina installed, QQ not, gives SMS, SINA, WEIXIN, WEIXIN_CIRCLE.
            if (isWeiXin){
                if (isQQ){
                    if (isSina){
                        shareAction.setDisplayList( SHARE_MEDIA.SMS,SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }else {
                        shareAction.setDisplayList( SHARE_MEDIA.SMS, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }else if (isSina){
                    shareAction.setDisplayList( SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }else {
                    shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }else if (isQQ){
                if (isSina){
                    shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                }else {
                    shareAction.setDisplayList(SHARE_MEDIA.SMS,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                }
            }else if (isSina){
                shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA);
            }else {
                shareAction.setDisplayList(SHARE_MEDIA.SMS);
            }
            // Set before open so a pick on the board reaches shareBoardlistener.
            shareAction.setShareboardclickCallback(shareBoardlistener);
            shareAction.open();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
