/*
 * The listing screen implements this and hands it to rows so that taps reach it.
 */
package app.download.store;

import com.tonyodev.fetch2.Download;

/**
 * What a tap on a download row reports to the screen that lists it.
 */
public interface DownloadActionListener {
    void onDownloadClick(Download download);
}
