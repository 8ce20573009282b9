package com.nordarel.quicklyask_doctor.umeng;

/**
 * 友盟分享工具；调用方只创建它，分享由各页面自己的 ShareAction 完成
 */
public class UmengTool {
}
