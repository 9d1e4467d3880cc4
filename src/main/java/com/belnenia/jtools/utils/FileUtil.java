/*
 * Static helpers for files: checking and creating paths, reading a whole file as text, writing
 * text and turning a byte count into a readable size. Reads and writes each open one stream, and
 * the private close helper shuts it in a finally block whatever the outcome.
 */
package com.belnenia.jtools.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件读写和文件大小格式化。
 */
public class FileUtil {

    /** 文件是否存在 */
    public static boolean checkFilePathExists(String path) {
        // exists is also true when the path is a directory.
        return path != null && new File(path).exists();
    }

    /** 在目录 dirPath 下建立文件 fileName（目录和文件不存在时都会创建），返回该文件 */
    public static File createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result of mkdirs is ignored; a failure only shows up when the file is created.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                // A failed createNewFile is only printed and the File is still returned, so
                // callers that need the file on disk should check exists().
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /** 外部存储下 folder 目录中的文件 fileName（目录会被创建，文件不创建） */
    public static File getSaveFile(String folder, String fileName) {
        // The folder path is resolved relative to the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, fileName);
    }

    /** 以 charset 读出整个文件；文件不存在或读取失败时返回 null */
    public static StringBuilder readFile(String filePath, String charset) {
        File file = new File(filePath);
        // isFile is false both for a missing path and for a directory, and both cases return null.
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            // Decoding only after all bytes are collected keeps multi-byte characters intact even
            // when they straddle the 4096-byte buffer boundary. An unknown charset raises an
            // IOException subclass and also returns null.
            return new StringBuilder(out.toString(charset));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /** 写入文本（UTF-8），append 为 false 时覆盖原内容；成功返回 true */
    public static boolean write(String filePath, String content, boolean append) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // getParentFile is null for a bare file name, and no directory is created in that case.
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            // Null content writes nothing, but with append false the file is still truncated to
            // zero length.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** 字节数格式化，如 512B、1.50KB、3.20MB、1.00GB */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each tier divides by the matching power of 1024 and keeps two decimals: 1536 gives
        // 1.50KB, and 1023 stays 1023B. Negative sizes take this first branch.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        // There is no tier above GB, so 2^40 bytes prints as 1024.00GB.
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            // Errors while closing are ignored, so they never replace the result already chosen.
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
