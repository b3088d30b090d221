/*
 * File helpers. getBytes reads a whole file into memory through an 8 KB buffer, and deleteFile
 * removes a file or a whole directory tree depth-first.
 */
package com.zenbelix.vesal.vesal.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static byte[] getBytes(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file. Only the len bytes actually read are copied, since
            // the last chunk is usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            L.e("FileUtils", "getBytes: " + e.getMessage());
            return null;
        } finally {
            // Closing in finally releases the stream on both the normal and the error path. in
            // stays null if opening the file failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory. listFiles
            // returns null on an I/O error, and the results of delete are ignored.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
