// Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
// replacement with only the members MediaPlayerActivity calls.
package com.downloader;

public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
