/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader instance. One
 * resource serves as the placeholder while loading, for an empty address and after a failure, with
 * memory and disk caching on. The loader gets default settings on first use if nothing set it up
 * earlier.
 */
package com.velnoto.company.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载类（Universal Image Loader）
 */
public class ImageManager {

	/**
	 * 加载网络图片到控件
	 * @param imageView 显示图片的控件
	 * @param url 图片地址
	 * @param defaultImage 加载中、地址为空或加载失败时显示的图片
	 */
	public static void displayImage(ImageView imageView, String url, int defaultImage) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 未经启动页初始化时，按默认配置初始化
		if (!imageLoader.isInited()) {
			// The application context is used so the loader's configuration does not hold on to
			// the view's Activity.
			imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		imageLoader.displayImage(url, imageView, options);
	}
}
