/*
 * Runs a background loop that takes media segment descriptions from the SegmentsDownloader,
 * downloads each one through HttpDownloader, decrypts it with AES-CBC when it carries key info,
 * and passes the bytes to the shared MemoryBufferProcessor. While no segment is ready, or the
 * processor already holds four buffers, the loop waits in 200 ms steps. A failed load is retried
 * up to 40 times, or a failover is requested partway through. The thread ends when it is stopped,
 * when a load finally fails, when decryption fails, or when the processor rejects a buffer.
 */
package com.akamai.media.hls;

import android.net.Uri;

import com.akamai.utils.LogManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SegmentProcessingThread extends Thread {

    private static final String TAG = "Android SDK HW - SegmentProcessingThread";

    private SegmentsDownloader mSegmentsDownloader;
    private HttpDownloader mHttpLoader;
    /**
     * Volatile because stopThread writes it from the caller's thread while the run loop reads it
     * between steps.
     */
    private volatile boolean mStop;
    /**
     * Counts the bytes of loaded segments before decryption; run resets it to zero each time it
     * starts.
     */
    private long mNumberOfBytesDownloaded;

    /**
     * With a 200 ms pause after each failed attempt, using up all 40 retries sleeps about 8
     * seconds in total, not counting the load time.
     */
    private final int MAX_DOWNLOAD_RETRIES = 40;
    /**
     * Back-pressure limit: no new segment is fetched while the processor holds this many buffers,
     * unless forceBufferProcessing returns true.
     */
    private final int MAX_SEGMENTS_IN_QUEUE = 4;
    /**
     * Filled with the URI-encoded segment URL, so the load goes through a local serveFile endpoint
     * instead of straight to the segment URL.
     */
    private String NETSESSION_URL_FORMAT = "http://127.0.0.1:9421/api?function=serveFile&url=%s";
    /**
     * Cleared after the first failed load in mode 1, so later segments in this run load directly;
     * run sets it back to true.
     */
    private boolean mNetsessionInterfaceWorking = true;

    public SegmentProcessingThread(SegmentsDownloader segmentsDownloader) {
        super();
        mSegmentsDownloader = segmentsDownloader;
        mHttpLoader = new HttpDownloader();
    }

    /**
     * The flag is set first, so the run loop sees it as soon as loadFile returns and exits. The
     * cancel call runs on its own short-lived thread, so this method returns without waiting for
     * it.
     */
    public void stopThread() {
        mStop = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHttpLoader.cancelDownload();
            }
        }).start();
    }

    public long getNumberOfBytesDownloaded() {
        return mNumberOfBytesDownloaded;
    }

    public void resetCancelDownload() {
        mHttpLoader.resetCancelDownload();
    }

    @Override
    public void run() {
        super.run();

        LogManager.log(TAG, "Running Segment Processing Thread: " + mStop);

        byte[] buffer;
        byte[] decryptedData;
        MediaSegmentsInfo segInfo;
        boolean lastSegment = false;
        boolean doFailover = false;

        mNumberOfBytesDownloaded = 0;
        mNetsessionInterfaceWorking = true;

        MemoryBufferProcessor bufferProcessor = mSegmentsDownloader.getBufferProcessor();

        while (!mStop) {
            try {
                if (mSegmentsDownloader.hasNextMediaSegment() == false) {
                    sleep(200);
                    continue;
                }

                if (bufferProcessor.getBuffersInQueue() >= MAX_SEGMENTS_IN_QUEUE &&
                                !bufferProcessor.forceBufferProcessing()) {
                    sleep(200);
                    continue;
                }

                segInfo = mSegmentsDownloader.getNextMediaSegment();
                decryptedData = null;
                buffer = null;

                if (segInfo == null) {
                    sleep(200);
                }

                if (segInfo == null) {
                    continue;
                }

                int numbersOfRetries = 0;
                boolean isEmptySegment = false;

                String urlToLoad = null;

                // Mode 2 always uses the local URL, and mode 1 uses it only while
                // mNetsessionInterfaceWorking is still true; any other value loads segInfo's URL
                // directly.
                int nsType = mSegmentsDownloader.getBufferProcessor().getNetsessionMode();

                // Cookies are refreshed for every segment, so changes made by the downloader apply
                // to the next load.
                mHttpLoader.setCookies(mSegmentsDownloader.getCookies());

                if (nsType == 2 || (nsType == 1 && mNetsessionInterfaceWorking)) {
                    urlToLoad = String.format(NETSESSION_URL_FORMAT, Uri.encode(segInfo.getUrl()));
                }
                else {
                    urlToLoad = segInfo.getUrl();
                }

                while (numbersOfRetries < MAX_DOWNLOAD_RETRIES && !mStop) {

                    LogManager.log(TAG, "Downloading: " + urlToLoad);

                    buffer = mHttpLoader.loadFile(urlToLoad, segInfo.getRangeHeader(), false);

                    // Checked right after the blocking load, so a stop during the download ends
                    // the thread without retrying or processing.
                    if (mStop)
                        return;

                    if (buffer != null) {
                        // A zero-length body is treated as a failure and counts as a retry;
                        // isEmptySegment lets the failover check below treat it like a 404.
                        if (buffer.length == 0) {
                            LogManager.error(TAG, "Segment data size is 0");
                            buffer = null;
                            isEmptySegment = true;
                        }
                        else {
                            isEmptySegment = false;
                        }
                    }

                    if (mHttpLoader.getDownloadCanceled()) {
                        LogManager.log(TAG, "Download canceled (" + urlToLoad +
                                ")" + ". Going to next segment");
                        break;
                    }

                    if (buffer != null)
                        break;

                    numbersOfRetries++;
                    LogManager.error(TAG, "Failed to load media segment: "
                            + segInfo.getUrlKey() + " (" + urlToLoad
                            + "). Number of retries: " + numbersOfRetries +
                            ". Last HTTP code: " + mHttpLoader.getLastHttpResponseCode());

                    // The first failure in mode 1 switches this segment's remaining retries to the
                    // direct URL; the retry counter keeps counting.
                    if (nsType == 1 && mNetsessionInterfaceWorking) {
                        LogManager.log(TAG, "There was an error while using the netsession interface");
                        mNetsessionInterfaceWorking = false;
                        urlToLoad = segInfo.getUrl();
                    }

                    // Failover fires only on the 20th failure (40 / 2). For example, with a 404 on
                    // every try and a backup available, the loop breaks after 20 attempts instead
                    // of 40.
                    if ((mHttpLoader.getLastHttpResponseCode() == 404 || isEmptySegment) &&
                            mSegmentsDownloader.isFailoverAvailable() &&
                            numbersOfRetries == (MAX_DOWNLOAD_RETRIES / 2)) {
                        doFailover = true;
                        break;
                    }

                    sleep(200);
                }

                if (mStop)
                    return;

                // A cancelled load skips this segment. The flag is reset so that the next
                // segment's loadFile is not aborted at once.
                if (mHttpLoader.getDownloadCanceled()) {
                    mHttpLoader.resetCancelDownload();
                    continue;
                }

                if (doFailover) {

                    LogManager.log(TAG, "Primary/backup switch requested by thread processing segments");

                    doFailover = false;

                    mSegmentsDownloader.reportSegmentDownloadIssues();

                    // Sleeping here to allow playlist processing thread switch to other backup
                    // CDN/origin. Sleep 5 seconds before going on with the next segment.
                    int sleepCount = 0;
                    // Waiting in 250 ms steps lets a stop request end the wait within a quarter
                    // second.
                    while (sleepCount < 20) {
                        if (mStop)
                            break;
                        sleep(250);
                        sleepCount++;
                    }
                    continue;
                }

                // Reached when all retries failed and no failover was chosen. The last HTTP code
                // is passed to the processor and the thread ends.
                if (buffer == null) {
                    LogManager.error(TAG, "Failed to load media segment: " + segInfo.getUrlKey());
                    bufferProcessor.setLastErrorCode(0, mHttpLoader.getLastHttpResponseCode());
                    return;
                }

                mNumberOfBytesDownloaded += buffer.length;

                // Segments with key info are decrypted; all others are passed on unchanged.
                if (segInfo.getKeyInfo() != null) {
                    decryptedData = decryptSegment(segInfo, buffer);
                    if (decryptedData == null) {
                        LogManager.error(TAG, "Failed to decrypt media segment: " + segInfo.getUrlKey());
                        return;
                    }
                }
                else {
                    decryptedData = buffer;
                }

                // A cancel that arrives during decryption still drops this segment before it
                // reaches the processor.
                if (mHttpLoader.getDownloadCanceled()) {
                    mHttpLoader.resetCancelDownload();
                    continue;
                }

                LogManager.log(TAG, "Processing... " + segInfo.getUrl());
                // The segment is marked last only when the playlist is complete and nothing else
                // is queued, so a live playlist never gets it.
                lastSegment = mSegmentsDownloader.isPlaylistComplete()
                        && !mSegmentsDownloader.hasNextMediaSegment();
                if (lastSegment) {
                    LogManager.log(TAG, "Last segment of the stream");
                }

                // A false return from processBuffer ends the thread; the processor decides whether
                // it can take more data.
                if (!bufferProcessor.processBuffer(segInfo.getUrlKey(),
                        decryptedData,
                        bufferProcessor.getBandwidth(),
                        lastSegment,
                        segInfo.forceDiscontinuity(), segInfo.getPosition())) {

                    LogManager.log(TAG, "Returning...");
                    return;
                }

            } catch (InterruptedException e) {
                // Interruption only logs, and the loop goes on, so only mStop or the return paths
                // above end the thread.
                e.printStackTrace();
            }
        }

        LogManager.log(TAG, "Segment Processing Returning");
    }

    /**
     * Returns the plaintext, or null after logging any cipher setup or decryption error; run ends
     * the thread on null.
     */
    private byte[] decryptSegment(MediaSegmentsInfo segInfo, byte[] data) {

        byte[] ivBytes;
        byte[] keyData;
        byte[] ret = null;

        KeyInfo keyInfo = segInfo.getKeyInfo();
        ivBytes = keyInfo.getIV();

        // Fills the low four bytes big-endian and leaves bytes 0–11 as zero. For example, sequence
        // 258 gives byte 14 = 0x01 and byte 15 = 0x02.
        if (ivBytes == null) {
            // No IV given: derive it from the media sequence number
            ivBytes = new byte[16];
            int seq = segInfo.getMediaSequence();
            ivBytes[12] = (byte) (seq >>> 24);
            ivBytes[13] = (byte) (seq >>> 16);
            ivBytes[14] = (byte) (seq >>> 8);
            ivBytes[15] = (byte) seq;
        }

        try
        {
            // The padding mode strips trailing padding, so a wrong key or IV usually shows up as
            // BadPaddingException and a null result.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            keyData = keyInfo.getKeyData();
            SecretKey myKey = new SecretKeySpec(keyData, "AES");
            cipher.init(Cipher.DECRYPT_MODE, myKey, new IvParameterSpec(ivBytes));
            ret = cipher.doFinal(data);
        }
        catch (NoSuchPaddingException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
        }
        catch (NoSuchAlgorithmException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
        }
        catch (InvalidKeyException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
        }
        catch (InvalidAlgorithmParameterException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
        }
        catch (BadPaddingException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
        }
        catch (IllegalBlockSizeException e) {
            LogManager.error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reports the bandwidth figure measured by the shared HttpDownloader.
     */
    public int getClientBandwidth() {

        return mHttpLoader.getBandwidth();
    }

    /**
     * Aborts only the load in progress; unlike stopThread it leaves mStop unset, so run skips the
     * segment and continues.
     */
    public void cancelCurrentDownload() {
        mHttpLoader.cancelDownload();
    }
}
