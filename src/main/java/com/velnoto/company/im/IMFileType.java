package com.velnoto.company.im;

public enum  IMFileType {

    image,  //图片
    audio, //音频
    video,  //视频
    document,//文档
    other   //其他类文件
    ;

    /**
     * 根据ordinal获取IM枚举型文件类别
     *
     * @param ordinal 枚举序号
     * @return 对应的文件类别，找不到时默认为image
     */
    public static IMFileType getFileTypeByOrdinal(int ordinal) {
        // Ordinals follow declaration order, so reordering constants changes the mapping; unknown
        // or negative ordinals return image.
        IMFileType[] fileTypes = IMFileType.values();
        for (IMFileType fileType : fileTypes) {
            if (fileType.ordinal() == ordinal) {
                return fileType;
            }
        }
        return image;
    }

}
