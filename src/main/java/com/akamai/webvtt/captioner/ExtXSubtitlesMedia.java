/*
 * Holds one subtitle rendition from a master playlist: its URI, group id, language, display name
 * and the default, autoselect and forced flags, all filled through setters. Captioner selects by
 * name, builds its segments manager from the URI and reads the default flag in
 * selectDefaultLanguage.
 */
package com.akamai.webvtt.captioner;

public class ExtXSubtitlesMedia {
    /**
     * Passed unchanged to WebVttSegmentsManager when this media is selected.
     */
    private String  mUri = null;
    private String  mGroupId = null;
    private String  mLanguage = null;
    /**
     * The key Captioner matches against in selectLanguage and getIndexByLanguage.
     */
    private String  mName = null;
    private boolean mDefault = false;
    private boolean mAutoSelect = false;
    private boolean mForced = false;

    public ExtXSubtitlesMedia() {

    }

    public String getUri () {
        return mUri;
    }

    public void setUri (String uri) {
        mUri = uri;
    }

    public String getGroupId () {
        return mGroupId;
    }

    public void setGroupId (String GroupId) {
        mGroupId = GroupId;
    }

    public String getLanguage () {
        return mLanguage;
    }

    public void setLanguage (String language) {
        mLanguage = language;
    }

    public String getName () {
        return mName;
    }

    public void setName (String name) {
        mName = name;
    }

    public boolean isDefault () {
        return mDefault;
    }

    public void setDefault (boolean isDefault) {
        mDefault = isDefault;
    }

    public boolean isAutoSelect () {
        return mAutoSelect;
    }

    public void setAutoSelect (boolean aAutoSelect) {
        mAutoSelect = aAutoSelect;
    }

    public boolean isForced () {
        return mForced;
    }

    public void setForced (boolean isForced) {
        mForced = isForced;
    }

}
