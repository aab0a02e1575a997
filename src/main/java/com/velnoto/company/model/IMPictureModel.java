/*
 * Plain holder for one album folder's cover image path, name and image count, filled and read
 * through its getters and setters.
 */
package com.velnoto.company.model;

/**
 * 相册文件夹实体类（选择图片时的文件夹列表）
 */
public class IMPictureModel {
	/** 文件夹中第一张图片的路径，作为封面 */
	private String topImagePath;
	/** 文件夹名称 */
	private String folderName;
	/** 文件夹中的图片数量 */
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
