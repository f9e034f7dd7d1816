/*
 * Upload callbacks: a success flag with result text, and progress as done and total sizes.
 */
package com.calbedor.club.Interface;

/**
 * 上传图片的回调监听接口
 * 
 */
public interface IuploadListener {

	public void onUploadFinish(boolean success, String result);
	
	public void onUploadSize(long doneSize, int totalSize);
}
