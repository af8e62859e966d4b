/*
 * Loads a master playlist, lists its subtitle renditions and turns the cues active at a playback
 * time into styled text elements. processMainList must run first: it downloads the playlist, keeps
 * the response cookies and parses the subtitle media entries. Selecting a language then replaces
 * the segments manager with a new, started one built from that media's URI and those cookies.
 * getTextForPosition asks the current manager for cues at the offset-shifted time, flattens each
 * cue's node tree into CueTextElements and drops those whose timestamp is still ahead.
 */
package com.akamai.webvtt.captioner;

import android.util.Log;

import com.akamai.webvtt.parser.WebVttBoldNode;
import com.akamai.webvtt.parser.WebVttInternalNode;
import com.akamai.webvtt.parser.WebVttItalicNode;
import com.akamai.webvtt.parser.WebVttNode;
import com.akamai.webvtt.parser.WebVttNodesLists;
import com.akamai.webvtt.parser.WebVttTextNode;
import com.akamai.webvtt.parser.WebVttTimestampNode;
import com.akamai.webvtt.parser.WebVttTrackCue;
import com.akamai.webvtt.parser.WebVttUnderlineNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Captioner {
    /**
     * Cookies from the playlist download, handed to every new segments manager; null when the
     * response set none.
     */
    private Hashtable<String, String> mCookies = null;
    private ArrayList<ExtXSubtitlesMedia> mSubtitlesMedia = new ArrayList<ExtXSubtitlesMedia>();
    /**
     * Compared by reference in switchCurrentMedia, so selecting the same instance again does
     * nothing.
     */
    private ExtXSubtitlesMedia mCurrent = null;
    /**
     * Null until a language is selected, and getTextForPosition returns null while it is.
     */
    private WebVttSegmentsManager mSegmentsManager = null;
    private final String TAG = "Captioner";

    public Captioner() {
    }

    public boolean processMainList(String url) {
        return loadPlaylist(url);
    }

    public ArrayList<String> getLanguages() {
        ArrayList<String> languages = new ArrayList<String>();
        for (ExtXSubtitlesMedia media : mSubtitlesMedia) {
            languages.add(media.getName());
        }
        return languages;
    }

    /**
     * Matches the display name, not the language code; the first match wins, and with no match the
     * current selection is kept and false is returned.
     */
    public boolean selectLanguage(String languageID) {
        boolean result = false;
        for (ExtXSubtitlesMedia media : mSubtitlesMedia) {
            if (media.getName().equals(languageID)) {
                switchCurrentMedia(media);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing if no entry is marked default; the first default entry wins.
     */
    public void selectDefaultLanguage() {
        for (ExtXSubtitlesMedia media : mSubtitlesMedia) {
            if (media.isDefault()) {
                switchCurrentMedia(media);
                break;
            }
        }
    }

    public void loadVTTUrl(ExtXSubtitlesMedia url) {
        switchCurrentMedia(url);
    }

    public String getCurrentLanguage() {
        return mCurrent != null ? mCurrent.getName() : null;
    }

    /**
     * Counts in the same order as getLanguages, so the index lines up with that list; -1 when no
     * name matches.
     */
    public int getIndexByLanguage(String languageID) {
        int i = 0;

        for (ExtXSubtitlesMedia media : mSubtitlesMedia) {
            if (media.getName().equals(languageID)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Returns null when no language is selected, otherwise a list that may be empty; cues with no
     * nodes or no surviving elements are left out.
     */
    public ArrayList<VisibleCueElement> getTextForPosition(long timeMS) {
        ArrayList<VisibleCueElement> visibleElements = null;
        if (mSegmentsManager != null) {
            // The shifted time is used both for the cue lookup and for the timestamp filter below.
            timeMS += mSegmentsManager.getStartOffset();
            visibleElements = new ArrayList<VisibleCueElement>();

            ArrayList<WebVttTrackCue> trackCues = mSegmentsManager.getTrackCues(timeMS);
            for (WebVttTrackCue cue : trackCues) {
                WebVttNodesLists lists = cue.getNodesLists();

                if ((lists != null) && (lists.getNodesCount() != 0)) {
                    ArrayList<CueTextElement> cueElements = new ArrayList<CueTextElement>();
                    processCueLists(lists, cueElements);
                    //remove elements whose timestamp has not come yet
                    Iterator<CueTextElement> iterator = cueElements.iterator();
                    while (iterator.hasNext()) {
                        CueTextElement elem = iterator.next();
                        // Drops only elements whose timestamp is still ahead; elements without
                        // a timestamp always stay.
                        if ((elem.getTimestamp() != null) && (elem.getTimestamp().getMilliseconds() > timeMS)) {
                            iterator.remove();
                        }
                    }
                    //create and add visible element
                    if (cueElements.size() != 0) {
                        VisibleCueElement visibleElement = new VisibleCueElement(cue, cueElements);
                        visibleElements.add(visibleElement);
                    }
                }
            }
        }
        return visibleElements;
    }

    public void stop() {
        if (mSegmentsManager!=null)
            mSegmentsManager.stop();
    }

    private void switchCurrentMedia(ExtXSubtitlesMedia media) {
        if (mCurrent == media)
            return; // nothing to switch

        mCurrent = media;
        Log.d(TAG, media.getName() + " is selected");
        // The old manager is stopped before its replacement starts.
        if (mSegmentsManager != null)
            mSegmentsManager.stop();
        mSegmentsManager = new WebVttSegmentsManager(mCurrent.getUri(), mCookies);
        mSegmentsManager.start();
    }

    /**
     * Depth-first walk that starts a new element only when the last one already has text, so
     * styles and timestamps met before a text node land on the element that text then fills. If a
     * bold node holds the text "Hi" and a sibling text " there" follows, "Hi" gets the bold
     * element and " there" starts a new, unstyled one. A trailing style or timestamp with no later
     * text leaves an element whose text is null.
     */
    private void processCueLists(WebVttNode lists, ArrayList<CueTextElement> cueElements) {
        CueTextElement elem = null;
        if ((cueElements.size()>0)&&(cueElements.get(cueElements.size()-1).getText()==null))
                elem = cueElements.get(cueElements.size()-1);
        if (elem == null) {
            elem = new CueTextElement();
            cueElements.add(elem);
        }

        if (lists instanceof WebVttBoldNode) {
            elem.setIsBold(true);
        }
        else if (lists instanceof WebVttItalicNode) {
            elem.setIsItalic(true);
        }
        else if (lists instanceof  WebVttUnderlineNode) {
            elem.setIsUnderline(true);
        }
        else if (lists instanceof WebVttTextNode) {
            elem.setText(((WebVttTextNode) lists).getText());
        }
        else if (lists instanceof WebVttTimestampNode) {
            elem.setTimestamp(((WebVttTimestampNode)lists).getTimestamp());
        }

        // Only internal nodes are descended into; the other node types are handled above as
        // leaves.
        if (lists instanceof WebVttInternalNode) {
            int nodesCount = ((WebVttInternalNode)lists).getNodesCount();
            for (int i = 0; i < nodesCount; i++) {
                processCueLists(((WebVttInternalNode)lists).getNode(i), cueElements);
            }
        }
    }

    /**
     * Returns true only when at least one subtitle media was parsed; if the download fails,
     * mSubtitlesMedia keeps its previous list.
     */
    private boolean loadPlaylist(String playlistUrl){
        boolean result = false;
        HttpDownloader downloader = new HttpDownloader();
        byte[] res = downloader.loadFile(playlistUrl, true);
        if (res == null){
            Log.e (TAG, "Failed to load "+playlistUrl);
        }
        else {

            mCookies = downloader.getCookies();
            PlaylistParser parser = new PlaylistParser();
            // The playlist bytes are decoded with the platform default charset.
            mSubtitlesMedia = parser.parseMainPlaylist(playlistUrl, new String(res));
            if (mSubtitlesMedia.size() == 0){
                Log.d (TAG, "No subtitles found in playlist");
            }
            else
                result = true;
        }

        return  result;
    }
}
