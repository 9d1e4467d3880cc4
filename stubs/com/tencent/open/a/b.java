/* Stand-in for the file settings of the Tencent Open SDK's log (com.tencent.open.a.b), written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.a;

import java.io.File;

/** Where and how the SDK log file is written (see {@link c} for the values f passes). */
public class b {

    final File file;
    final int maxFileSize;
    final int bufferSize;
    final int flushChars;
    final String header;
    final long flushInterval;
    final int flushLines;
    final String backupSuffix;
    final long keepTime;

    public b(File file, int maxFileSize, int bufferSize, int flushChars, String header, long flushInterval,
             int flushLines, String backupSuffix, long keepTime) {
        this.file = file;
        this.maxFileSize = maxFileSize;
        this.bufferSize = bufferSize;
        this.flushChars = flushChars;
        this.header = header;
        this.flushInterval = flushInterval;
        this.flushLines = flushLines;
        this.backupSuffix = backupSuffix;
        this.keepTime = keepTime;
    }
}
