// Stand-in for the IM SDK's ImageContent (a picture message body), written from the app's calls.
// The picture stays where it is on the device: sender and receiver read it from the same path,
// as both live in this process.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {

    private final String localPath;

    /** Fails when the file is missing, as the SDK does. */
    public ImageContent(File imageFile) throws FileNotFoundException {
        if (imageFile == null || !imageFile.isFile()) {
            throw new FileNotFoundException(String.valueOf(imageFile));
        }
        localPath = imageFile.getAbsolutePath();
    }

    public String getLocalPath() {
        return localPath;
    }
}
