// Stand-in for the IM SDK's FileContent (a file message body), written from the app's calls. The
// file stays where it is on the device; its size is taken when the message is made.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContent extends MessageContent {

    private final String fileName;
    private final long fileSize;

    /** Fails when the file is missing, as the SDK does. */
    public FileContent(File file, String fileName) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.fileName = fileName;
        fileSize = file.length();
    }

    public String getFileName() {
        return fileName;
    }

    /** Bytes. */
    public long getFileSize() {
        return fileSize;
    }
}
