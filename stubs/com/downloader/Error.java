// Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
// replacement with only the members MediaPlayerActivity calls.
package com.downloader;

/** Handed to OnDownloadListener.onError when a download fails. */
public class Error {
}
