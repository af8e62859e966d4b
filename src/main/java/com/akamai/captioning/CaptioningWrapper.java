package com.akamai.captioning;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.akamai.ccextractor.NativeCCExtractor;
import com.akamai.ccextractor.Subtitle;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.ISegmentInfoListener;
import com.akamai.media.VideoPlayerView;
import com.akamai.webvtt.captioner.CaptionComponent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Routes player and segment events onto a Handler so subtitle lookup runs on the thread that built
 * this object, and fills mSubtitles from natively parsed caption data tagged with the segment URL
 * it came from.
 */
public class CaptioningWrapper implements IPlayerEventsListener, ISegmentInfoListener {

    private CaptionComponent mCaptionComponent = null;

    /**
     * Handler built with no Looper binds to the constructing thread's Looper, so the wrapper must
     * be created on a thread that has one.
     */
    private Handler mCommandsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){
                case EVENT_PLAYING:

                    Bundle messageData = msg.getData();
                    // Both keys must be present: a missing offset reads back as the -1 default,
                    // and a message sent with sendEmptyMessage carries an empty Bundle, so it
                    // stops here.
                    if(messageData.getString("url") == null || -1 == messageData.getInt("offset", -1))
                        break;

                    mLatestSegmentUrl = messageData.getString("url");
                    mLatestSegmentOffset = messageData.getInt("offset");
                    extractSubtitleDataForSegmentOffset(mLatestSegmentUrl, mLatestSegmentOffset);
                    break;
                default:
                    break;
            }
        }
    };


    private NativeCCExtractor mNativeCCExtractor = null;
    private List<Subtitle> mSubtitles;
    private VideoPlayerView mVideoPlayerView = null;

    private String mLatestSegmentUrl = "";
    /**
     * -1 means no playing position has been received yet, matching the sentinel checked in the
     * handler.
     */
    private int mLatestSegmentOffset = -1;

    public CaptioningWrapper(CaptionComponent captionComponent) {

        this.mSubtitles = new ArrayList<>();
        this.mCaptionComponent = captionComponent;
        // The return value is ignored, so the wrapper is built even when the native library could
        // not be loaded.
        this.Initialize();
    }

    public synchronized void ClearData() {
        mSubtitles.clear();
    }

    // Initialize params.
    private boolean Initialize() {

        mNativeCCExtractor = new NativeCCExtractor();

        return NativeCCExtractor.CanUseNative();
    }

    public void onCaptioningExtracted(String result, int time) {

        mCaptionComponent.showCaptionText(result, time);
    }

    @Override
    public boolean onPlayerEvent(int iInEventType) {

        return this.mCommandsHandler.sendEmptyMessage(iInEventType);
    }

    @Override
    public boolean onPlayerExtendedEvent(int iInEventType, int iInParam1, int iInParam2) {

        return this.mCommandsHandler.sendEmptyMessage(iInEventType);
    }

    /**
     * Only CAPTIONING_PARSE events with a non-null payload are parsed; any other event reports
     * success without doing anything.
     */
    @Override
    public boolean onPlayerExtendedEvent(int iEventType, final String iInWrappedUrl, final byte[] iInDataToSend) {

        boolean bRes = true;
        if (null == iInDataToSend || CAPTIONING_PARSE != iEventType) {
            return bRes;
        }

        CaptioningExtractorTask extractionTask = new CaptioningExtractorTask(iInWrappedUrl);
        try {
            // get() blocks the calling thread until the background parse finishes, so mSubtitles
            // is filled before this returns; an interrupt or a task failure returns false.
            extractionTask.execute(iInDataToSend).get();
        } catch (InterruptedException e) {
            bRes = false;
            e.printStackTrace();
        } catch (ExecutionException e) {
            bRes = false;
            e.printStackTrace();
        }

        return bRes;
    }

    @Override
    public boolean onPlayerExtendedEvent(int iEventType, final String iInSegmentUrl, int iInOffset) {

        if (mCaptionComponent != null &&
                ((mCaptionComponent.getCaptionFormat() == 0) ||
                        (mCaptionComponent.getCaptionFormat() == 2))) {

             if (iEventType == EVENT_PLAYING) {
                    // The URL and offset travel in the Bundle because the handler ignores
                    // EVENT_PLAYING messages that lack either of them.
                    Message msg = Message.obtain(null, EVENT_PLAYING);

                    Bundle messageData = new Bundle();
                    messageData.putString("url", iInSegmentUrl);
                    messageData.putInt("offset", iInOffset);
                    msg.setData(messageData);

                    return mCommandsHandler.sendMessage(msg);
             }

            else
                return this.mCommandsHandler.sendEmptyMessage(iEventType);
        }

        return true;
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {

        this.mVideoPlayerView = videoPlayerView;

        if (this.mVideoPlayerView != null) {

            this.mVideoPlayerView.setEventsListener(this);
            this.mVideoPlayerView.setSegmentInfoListener(this);
        }
    }


    /**
     * The segment URL is matched against the URL each Subtitle was tagged with.
     */
    private void extractSubtitleDataForSegmentOffset(String segmentUrl, int position) {

        if (mCaptionComponent != null) {
            ShowData dataForPosition = getTextForPosition(segmentUrl, position);

            // A position that matches no cue yields an empty list and nothing is shown.
            if (dataForPosition.text.size() != 0) {
                Log.d("Captions to show", dataForPosition.text + "         for position segment " + position);
                mCaptionComponent.showAnimatedCaptionText(dataForPosition.text, dataForPosition.time_ms, 0);
            }
        }
    }

    /**
     * Collects every cue from the given segment whose range strictly contains the position, and
     * removes it so each cue is shown at most once.
     */
    private synchronized ShowData getTextForPosition(String segmentUrl, int position) {

        ShowData showData = new ShowData();

        if(mSubtitles.size() > 0) {
            Iterator<Subtitle> iter = mSubtitles.iterator();
            while (iter.hasNext()) {
                Subtitle subtitle = iter.next();
                if (subtitle.GetSegmentUrl().equals(segmentUrl)) {
                    // Both bounds are exclusive: a cue spanning 1000 to 3000 ms is matched at 1001
                    // through 2999 but not at 1000 or 3000.
                    if (subtitle.GetStartTimeMS() < position && subtitle.GetEndTimeMS() > position) {
                        showData.text.add(subtitle.GetText());
                        // When several cues match, the duration is taken from the last one; a cue
                        // from 1000 to 3000 ms gives 2000.
                        showData.time_ms = subtitle.GetEndTimeMS() - subtitle.GetStartTimeMS();
                        // Removing through the iterator is what allows the list to be changed
                        // while it is being walked.
                        iter.remove();
                    }
                }
            }
        }

        return showData;
    }

    private class ShowData {
        public List<String> text;
        public int time_ms;

        public ShowData() {
            this.text = new ArrayList<>();
            this.time_ms = 0;
        }
    }

    class CaptioningExtractorTask extends AsyncTask<byte[], Object, Object> {

        private String mSegmentUrl = "";

        CaptioningExtractorTask(String iInSegmentUrl) {
            this.mSegmentUrl = iInSegmentUrl;
        }

        @Override
        protected String doInBackground(byte[]... dataToSend) {

            Log.d(TAG, "Start extraction task. Length: " + dataToSend[0].length);

            // The native parser receives a direct buffer filled with the whole segment.
            ByteBuffer ioTS = ByteBuffer.allocateDirect(dataToSend[0].length);
            ioTS.put(dataToSend[0]);

            byte[] outData = mNativeCCExtractor.parse608(ioTS);
            Log.d("Test","in data size: " + outData.length);
            // Read every buffer as serialized Subtitle.
            for (int i = 0; i < outData.length; i += SERIALIZED_BUFFER_SIZE) {
                Subtitle parsedSubtitle = Serialization.deserialize(outData, i, SERIALIZED_BUFFER_SIZE);
                parsedSubtitle.SetSegmentUrl(mSegmentUrl);
                // mSubtitles is written from this background thread and walked on the handler
                // thread, so both hold the wrapper's lock.
                synchronized (CaptioningWrapper.this) { mSubtitles.add(parsedSubtitle); }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Starting captioning extraction task....");
        }

        @Override
        protected void onPostExecute(Object iInExecutionResult) {
            Log.d(TAG, "Finished captioning extraction task");
        }
    }

    /**
     * 4 + 4 + 512, matching the record layout read by Serialization.deserialize.
     */
    private static final int SERIALIZED_BUFFER_SIZE = 520;
    private static final int EVENT_PLAYING = 2;
    private static final int CAPTIONING_PARSE = 1;
    private static final String TAG = "CaptioningWrapper";
}
