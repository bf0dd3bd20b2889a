/*
 * Holds the values for a re-entered call to DownloadRepository.saveDownload: owner, request, the
 * last result and label.
 */
package app.download.store;

import repository.DownloadRepository;

public final class DownloadServiceContinuation extends f8.c_2 {
    public DownloadDao owner;
    public DownloadEntity request;
    public Object result;
    public int label;

    public DownloadServiceContinuation(d8.e_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object h(Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its low bits. saveDownload is then called with null
        // for its first two arguments and this object as the third.
        this.label |= Integer.MIN_VALUE;
        return DownloadRepository.saveDownload(null, null, this);
    }
}
