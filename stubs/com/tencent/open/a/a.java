/* Stand-in for the file tracer of the Tencent Open SDK's log (com.tencent.open.a.a), written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Buffers SDK log lines and appends them to the log file of its {@link b} settings. */
public class a {

    private final b config;
    private final StringBuilder buffer;
    private int lines;
    private long lastWrite = System.currentTimeMillis();
    private boolean closed;

    public a(b config) {
        this.config = config;
        this.buffer = new StringBuilder(config.bufferSize);
    }

    /** Adds one line; the buffer is written out when it is big, long or old enough. */
    public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        if (closed) {
            return;
        }
        buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(" [").append(level).append("] [").append(thread.getName()).append("] ")
                .append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            buffer.append(sw).append('\n');
        }
        lines++;
        if (lines >= config.flushLines || buffer.length() >= config.flushChars
                || System.currentTimeMillis() - lastWrite >= config.flushInterval) {
            a();
        }
    }

    /** Writes the buffered lines to the file. */
    public synchronized void a() {
        if (buffer.length() == 0 || config.file == null) {
            return;
        }
        File file = config.file;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.length() > config.maxFileSize) {
            File backup = new File(file.getPath() + config.backupSuffix);
            backup.delete();
            file.renameTo(backup);
        }
        File backup = new File(file.getPath() + config.backupSuffix);
        if (backup.exists() && System.currentTimeMillis() - backup.lastModified() > config.keepTime) {
            backup.delete();
        }
        boolean isNew = !file.exists();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            if (isNew) {
                out.write((config.header + '\n').getBytes("UTF-8"));
            }
            out.write(buffer.toString().getBytes("UTF-8"));
        } catch (IOException ignored) {
            // the log is best effort
        }
        buffer.setLength(0);
        lines = 0;
        lastWrite = System.currentTimeMillis();
    }

    /** Writes what is left and takes no more lines. */
    public synchronized void b() {
        a();
        closed = true;
    }
}
