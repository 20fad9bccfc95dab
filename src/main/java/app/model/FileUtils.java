/*
 * Static helpers to copy a file and to query Android external storage state.
 */
package app.model;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        // Passing false truncates dest so the copy replaces its contents rather than appending.
        OutputStream out = new FileOutputStream(dest, false);
        byte[] buf = new byte[1024];
        int len;
        // Copies through a 1 KB buffer until read reports end of stream.
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        // Readable accepts read-only mounts too, while the writable check below accepts only a
        // read-write mount.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ||
                Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
