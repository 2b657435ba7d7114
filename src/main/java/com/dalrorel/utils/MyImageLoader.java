/*
 * Shows images in an ImageView, reading a copy from the app's external pictures folder if one
 * exists, or else loading it through Universal Image Loader and saving the result there. The
 * loader is a lazily set up singleton, configured once by initImageLoader, or by getImageLoader on
 * first use with the application context. Its downloader reads each network response fully into
 * memory before decoding.
 */
package com.dalrorel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dalrorel.book.MainApplication;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MyImageLoader {

	/**
	 * Stays null until the first initImageLoader call; later calls reuse it.
	 */
	private static ImageLoader imageLoader = null;
	
	public static void initImageLoader(Context context) {

		// Only the first call configures the loader, so later contexts and settings are ignored.
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 1)
	                .denyCacheImageMultipleSizesInMemory()
	                .tasksProcessingOrder(QueueProcessingType.FIFO)
	                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	                // 将网络流完整读入内存后再交给解码
	                .imageDownloader(new BaseImageDownloader(context) {
	                    @Override
	                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
	                         // The try block closes the network stream once its bytes are copied,
	                         // so decoding works from memory rather than from the open connection.
	                         try (InputStream in = super.getStreamFromNetwork(imageUri, extra)) {
	                             return new ByteArrayInputStream(IOUtils.toByteArray(in));
	                         }
	                    }
	                })
	                .build();
	        imageLoader.init(config);
	        
		}
		
	}
	
	/**
	 * Lets callers that never called initImageLoader still get a configured loader.
	 */
	public static ImageLoader getImageLoader() {
		if(imageLoader == null) {
			initImageLoader(MainApplication.getAppCtx());
		}
		return imageLoader;
	}
	
	public static void displayImage(Context context, final String imageUrl, ImageView imageView) {
		
		File sd_dic = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);//获取手机SD卡中此APP的专用存储目录
		String sub_photo = imageUrl == null ? "" : imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length());//得到文件名 
		final String photoPathName = sd_dic.getAbsolutePath() + File.separator + sub_photo;//得到最终要保存的路径名 
		
		if(Utils.checkNullIssue(imageUrl)) {
			File file = new File(photoPathName);
			if(file.exists()) {
				/**  
				 * 1. 首先判断文件是否存在 存在的话放在本地
				 * */  
				Bitmap bitmap = BitmapFactory.decodeFile(photoPathName);//本地文件转于图片
				imageView.setImageBitmap(bitmap);
			} else {
				// The null options fall back to the configured simple defaults, and the final null
				// means no progress listener.
				getImageLoader().displayImage(imageUrl, new ImageViewAware(imageView),null,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						/**  
						 * 在加载异步图片完成之后将图片缓存起来
						 * */  
						Utils.saveBitmap(loadedImage, photoPathName);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				}, null);
			}
		}
		
	}
}
