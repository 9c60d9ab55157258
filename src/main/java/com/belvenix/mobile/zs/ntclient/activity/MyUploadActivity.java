package com.belvenix.mobile.zs.ntclient.activity;

/**
 * 往期回顾的我要上传，同我要问政
 * 
 */
public class MyUploadActivity extends AddFileActivity {
}
