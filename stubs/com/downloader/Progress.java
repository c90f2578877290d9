// Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
// replacement with only the members MediaPlayerActivity calls.
package com.downloader;

public class Progress {
    public final long currentBytes, totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
