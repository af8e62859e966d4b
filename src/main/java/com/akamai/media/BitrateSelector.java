package com.akamai.media;

import android.util.Log;

import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.VariantItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the HLS variant to play from a list of bitrates sorted ascending, either on manual request
 * or by stepping up or down from the reported throughput, while staying at or below mMaxBitrate.
 */
class BitrateSelector {
    private enum ManualBitrateSwitch {
        None,
        SwitchUp,
        SwitchDown
    }

    //This is the preferred starting bitrate the Akamai algorithm code stream will use.
    private static final int AKAMAI_STARTING_ALGORITHM_BITRATE = 300000;
    private int mStartingBitrate;

    private ArrayList<BitrateInfo> mBitrateInfos;
    private int mCurrentBitrateIndex;
    private int mMaxBitrate;
    private HlsClient mHlsClient;
    private ManualBitrateSwitch mManualBitrateSwitch;
    /**
     * -1 means no switch is pending; doSwitchBitrate only acts on other values.
     */
    private int mBitrateToSwitchIndex; // Base 0 bitrate index that algorithm wants switch to. Set to not used in ctr to prevent bitrate switch loop.

    private boolean mManualBitrateSwitching;

    private final String TAG = "Android SDK Hardware Advanced - BitrateSelector";

    public BitrateSelector(HlsClient hlsClient, VariantItem[] bitrates, int maxBitrate, int initialBitratePolicy) {
        mBitrateInfos = new ArrayList<BitrateInfo>();

        mCurrentBitrateIndex = -1;
        mMaxBitrate = 2000000; // Set a high bitrate as default.
        mManualBitrateSwitch = ManualBitrateSwitch.None;
        mBitrateToSwitchIndex = -1;
        // Starts in manual mode, so automatic switching stays off until
        // setManualBitrateSwitching(false) is called.
        mManualBitrateSwitching = true;

        mHlsClient = hlsClient;
        // Overwrites the default set above, so the caller's maxBitrate is the one that applies.
        mMaxBitrate = maxBitrate;

        //Find the initial starting bitrate.
        int startingBitrate = bitrates[0].getBitrate();

        Arrays.sort(bitrates); // Sort bitrates ascending.

        //Occurs when initial playback policy is_starting_bitrate_lowest_for_algorithm
        if (initialBitratePolicy == VideoPlayerView.HLS_STARTING_ALGORITHM_AKAMAI) {
            // Picks the highest video variant below 300000; if every video variant is at or above
            // it, the playlist's first bitrate is kept.
            for (int i = 0; i < bitrates.length; i++) {
                int currentBitrate = bitrates[i].getBitrate();

                if (bitrates[i].getVideoCodec().equalsIgnoreCase("")) { //There's no video codec present.
                    continue;
                }

                if (currentBitrate >= AKAMAI_STARTING_ALGORITHM_BITRATE)
                    break;

                startingBitrate = currentBitrate; //This will be set to the last bitrate which is lower then AKAMAI_STARTING_ALGORITHM_BITRATE.
            }
        }


        for (int i = 0; i < bitrates.length; i++) {
            mBitrateInfos.add(new BitrateInfo(bitrates[i].getBitrate(), bitrates[i].getVideoCodec().equalsIgnoreCase("")));

            // The first variant whose bitrate equals startingBitrate wins when several share the
            // same value.
            if (mCurrentBitrateIndex == -1 && bitrates[i].getBitrate() == startingBitrate) {
                mCurrentBitrateIndex = i;
            }
        }

        //Move down with the starting index if we're over maximal bitrate.
        while ((mCurrentBitrateIndex >= 0) && (mBitrateInfos.get(mCurrentBitrateIndex).getBitrate() > mMaxBitrate)) {
            mCurrentBitrateIndex--;
        }

        //Update the initial bitrate for the frontend to read.
        if (mCurrentBitrateIndex >= 0)
            mStartingBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();
        else
            mStartingBitrate = -1; //Signal the front-end with an invalid value.

        Log.d(TAG, "Starting bitrate " + mStartingBitrate);
    }

    public int getStartingBitrate() {
        return mStartingBitrate;
    }

    public int getMaxBitrate() {
        return mMaxBitrate;
    }

    public void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
    }

    /**
     * Returns the index into the sorted list, not a bitrate.
     */
    public int getCurrentBitrate() {
        return mCurrentBitrateIndex;
    }

    /**
     * Call only once mCurrentBitrateIndex is valid; with -1 the first get throws. Any pending
     * manual request is cleared on every call.
     */
    public boolean isBitrateSwitchNeeded(String currentSegmentName, int reportedBitrate) {

        int currentBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();

        Log.d(TAG, "isBitrateSwitchNeeded: " + currentSegmentName + " Current bitrate: " + currentBitrate + " . Reported bitrate:" + reportedBitrate);

        boolean isNeedToSwitchBitrate = false;

        if (mManualBitrateSwitching) {
            // Do switch only for manual switching up or down operations.
            if (ManualBitrateSwitch.SwitchDown == mManualBitrateSwitch || ManualBitrateSwitch.SwitchUp == mManualBitrateSwitch) {
                isNeedToSwitchBitrate = true;
            }
        }
        else if (reportedBitrate >= currentBitrate) {

            int nextBitrateIndex = mCurrentBitrateIndex;
            BitrateInfo nextBitrateInfo = null;
            // Keeps the highest variant the reported rate can afford, stopping at the first
            // affordable one above the cap.
            for (int i = mCurrentBitrateIndex + 1; i < mBitrateInfos.size(); i++) {

                nextBitrateInfo = mBitrateInfos.get(i);

                if (reportedBitrate >= nextBitrateInfo.getBitrate()) {
                    if (nextBitrateInfo.getBitrate() > mMaxBitrate) {
                        break;
                    }

                    nextBitrateIndex = i;
                }
            }

            if (nextBitrateInfo!=null && (nextBitrateInfo.getBitrate() != currentBitrate) && (nextBitrateIndex > mCurrentBitrateIndex)) {
                // A step up is taken only once switchRequested on the target agrees.
                if (mBitrateInfos.get(nextBitrateIndex).switchRequested()) {
                    mBitrateToSwitchIndex = nextBitrateIndex;
                    isNeedToSwitchBitrate = true;
                }
            }
        }
        else if (mCurrentBitrateIndex != 0) {
            //Decrease bit-rate.

            if (mBitrateInfos.get(mCurrentBitrateIndex - 1).isAudioOnly())
                return false;

            mBitrateInfos.get(mCurrentBitrateIndex).increaseReliability();
            mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
            isNeedToSwitchBitrate = true;

        }
        mManualBitrateSwitch = ManualBitrateSwitch.None; // default manual switch
        return isNeedToSwitchBitrate;
    }

    public void cancelBitrateSwitch() {
        mBitrateToSwitchIndex = -1;
    }

    public void switchBitrateUp() {
        if (mCurrentBitrateIndex < (mBitrateInfos.size() - 1) && (mBitrateInfos.get(mCurrentBitrateIndex + 1).getBitrate() <= mMaxBitrate)) {
            mBitrateToSwitchIndex = mCurrentBitrateIndex + 1;
            mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;
            Log.d(TAG, "Bitrate is switched up manually");
        }
    }

    /**
     * The value is stored as a target index, and the up or down choice compares it with the
     * pending index, not with the current one.
     */
    public void setBitrateToPlay(int bitrate) {
        if (bitrate >= 0) {
            if (bitrate < mBitrateToSwitchIndex) mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;
            else mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;
            mBitrateToSwitchIndex = bitrate;
            Log.d(TAG, "Bitrate is switched  manually");
        }
    }

    public void switchBitrateDown() {
        if (mCurrentBitrateIndex > 0) {
            mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
            mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;
            Log.d(TAG, "Bitrate is switched down manually");
        }
    }

    public void doSwitchBitrate(String currentSegmentName) {
        // The HLS client is restarted only when a switch is pending and it targets a different
        // variant.
        if (mBitrateToSwitchIndex != -1 && mCurrentBitrateIndex != mBitrateToSwitchIndex) {
            mCurrentBitrateIndex = mBitrateToSwitchIndex;
            Log.d(TAG, "Bitrate is switched to " + mBitrateInfos.get(mCurrentBitrateIndex).getBitrate() + " for " + currentSegmentName);

            int currentMediaSequenceIndex = mHlsClient.getMediaSequenceForSegment(currentSegmentName);
            Log.d(TAG, "currentMediaSequenceIndex = " + currentMediaSequenceIndex);

            boolean isPlayingPrimary = mHlsClient.isPlayingPrimary();

            // Reads the media sequence and primary state before stopping, so playback resumes at
            // the same segment on the new bitrate.
            mHlsClient.stop(false);  //Immediate stop.
            //Restart with the new bitrate from the current media sequence.
            mHlsClient.start(mBitrateInfos.get(mCurrentBitrateIndex).getBitrate(), currentMediaSequenceIndex, -1, -1, isPlayingPrimary);

            mBitrateToSwitchIndex = -1;
        }
    }

    public void setManualBitrateSwitching(boolean isManual) {
        mManualBitrateSwitching = isManual;
    }
}
