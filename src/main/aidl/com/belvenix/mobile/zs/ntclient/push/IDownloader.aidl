package com.belvenix.mobile.zs.ntclient.push;

// 下载新版本安装包
interface IDownloader {
	void start();
}
