/*
 * Copies one file from the app's assets to a local path, streaming it in 1024-byte chunks.
 */
package com.welvovia.v2.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 将assets文件夹中的文件复制到指定路径
     *
     * @param context       上下文
     * @param fileName      文件名称，如：aac.dat
     * @param localFilePath 目标文件路径
     * @throws IOException
     */
    public static void copyBigDataToSD(Context context, String fileName, String localFilePath) throws IOException {

        // The target file is created or truncated before the asset is opened, so a missing asset
        // still leaves an empty file at the path.
        OutputStream myOutput = new FileOutputStream(localFilePath);
        InputStream myInput = context.getAssets().open(fileName);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        // read returns -1 at the end of the stream, so the loop stops on any value that is not
        // above 0.
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }


}
