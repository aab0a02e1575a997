// Stand-in for the IM SDK's VideoContent (a video message body), written from the app's calls:
// the video file and its name, without a thumbnail. The file stays where it is on the device.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class VideoContent extends MessageContent {

    private final String videoLocalPath;
    private final String fileName;

    /** Fails when the file is missing, as the SDK does. */
    public VideoContent(File videoFile, String videoFileName) throws FileNotFoundException {
        if (videoFile == null || !videoFile.isFile()) {
            throw new FileNotFoundException(String.valueOf(videoFile));
        }
        videoLocalPath = videoFile.getAbsolutePath();
        fileName = videoFileName;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public String getFileName() {
        return fileName;
    }
}
