/*
 * Stateless static helpers, grouped by concern: system service queries (network, device id,
 * package version, keyboard), value formatting and hashing, and image decoding with power-of-two
 * sampling. It also holds display-unit conversion from the screen density and whole-string regex
 * checks for form input. No helper keeps state between calls; each takes the Context or view it
 * needs.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.view.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /** 当前是否有可用网络 */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 设备号：IMEI，拿不到时（Android 10 起普通应用拿不到）用 ANDROID_ID */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // A SecurityException here is logged rather than thrown. That leaves id null, so the
            // ANDROID_ID branch below supplies the value.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.LogE(TAG, e.toString());
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // versionCode is the integer build number returned as text, so 12 becomes "12". Both
        // version methods pass NameNotFoundException on to the caller.
        return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    }

    /** 小写十六进制的 MD5 */
    public static String ToMd5(String str) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so Chinese text
        // is hashed from its UTF-8 bytes.
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0–255, and %02x pads it to two digits. So byte
            // -1 becomes "ff" and 10 becomes "0a", giving a 32-character result.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 保留两位小数 */
    public static float getTwoNumbers(float f) {
        // Scales up, rounds half up to an int and divides back: 3.14159 → 314.159 → 314 → 3.14.
        return Math.round(f * 100) / 100f;
    }

    /** URL 里的中文参数 */
    public static String toUTF_8(String str) {
        if (str == null) {
            // Null becomes an empty string, so callers can concatenate the result straight into a
            // query.
            return "";
        }
        try {
            // URLEncoder produces form encoding: a space becomes "+" and "张" becomes "%E5%BC%A0".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 按 size 缩小采样读取图片 */
    public static Bitmap decodeFile(String path, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int scale = 1;
        // Doubles the sample size while one more halving still leaves both sides at least size.
        // For 4000×3000 with size 500 it stops at scale 4, decoding about 1000×750.
        while (opts.outWidth / scale / 2 >= size && opts.outHeight / scale / 2 >= size) {
            scale *= 2;
        }
        // A fresh Options object is used for the real decode, so inJustDecodeBounds is false
        // there.
        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, opts2);
    }

    /** 往流式布局里加一个带背景的文字标签 */
    public static View addViewToFlow(LayoutInflater inflater, int layoutId, int bgResId, FlowLayout flow, String text) {
        // Inflating with the flow as parent but attachToRoot false applies layout params from that
        // parent, while the add itself happens in the explicit addView. The inflated root must be
        // a TextView or the cast fails.
        TextView tv = (TextView) inflater.inflate(layoutId, flow, false);
        tv.setBackgroundResource(bgResId);
        tv.setText(text);
        flow.addView(tv);
        // The returned view is the one to pass to deleViewFromFlow later.
        return tv;
    }

    public static void deleViewFromFlow(View view, FlowLayout flow) {
        flow.removeView(view);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5
        // → 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        // There is no rounding here, so px2dp(dp2px(x)) can differ slightly from x.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so the same sp value gives more
        // pixels when system text is enlarged.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a view attached to the window whose keyboard should close; a detached view has no
        // window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 软键盘显示/隐藏切换 */
    public static void inputMethodShowOrHide(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle's effect depends on the current state. HIDE_NOT_ALWAYS means a keyboard the
        // user opened explicitly is not hidden by this call.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isMobile(String str) {
        // matches requires the whole string to match, so "13800138000" passes while
        // "+8613800138000" or a 12-digit number fails. A null argument throws
        // NullPointerException.
        return str.matches("1\\d{10}");
    }

    public static boolean emailFormat(String str) {
        return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 密码：6 到 25 位，不含空白 */
    public static boolean isPasswordFormat(String str) {
        // \S counts any non-whitespace character as one, including Chinese characters and symbols.
        return str.matches("\\S{6,25}");
    }

    /** 是否含有文字、数字以外的字符（姓名里的“·”除外） */
    public static boolean isSpecialCharacter(String str) {
        // The * allows the empty string, so "" returns false. Letters from any script and digits
        // are allowed: "张三" returns false while "张 三" returns true because of the space.
        return !str.matches("[\\p{L}\\p{N}·]*");
    }
}
