/*
 * Stores and reads caption styling choices (font, colors, text effect, screen position, scrolling
 * mode and preset) in the app's default SharedPreferences, using the string constants below as
 * keys. Getters turn stored strings into small integer codes and fall back to fixed defaults when
 * a key is absent. Each Commit method opens an editor, writes one key and commits, except
 * CommitPresetOptionsAsDefault, which writes background color, text color, text style and window
 * color in a single commit. GetSelectedPresent and IsPresentSelected read the preset key, which no
 * method here writes. Instances built from the same app share one default preference file, so a
 * value committed through one is visible to the others.
 */
package com.akamai.webvtt.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.akamai.webvtt.utils.FontManager;

public class CaptioningSettings {

    /**
     * Set in the constructor; every getter and setter reads or writes through it.
     */
    private SharedPreferences mPreferences = null;

    /**
     * Parsed once into an opaque ARGB int when the class loads. CommitPresetOptionsAsDefault
     * stores these two as text colors, while GetSelectedPresent returns the separate Color.YELLOW
     * and Color.BLUE constants instead.
     */
    public static int YELLOW_COLOR_FROM_RES = Color.parseColor("#FBFE00");
    public static int BLUE_COLOR_FROM_RES = Color.parseColor("#003ED0");

    /**
     * Default for the preset, scrolling, position and text style *Text getters, so those getters
     * return this string rather than null for a missing key.
     */
    public static final String NA = "N/A";

    public static final String CC_SETTINGS_FONT_NAME_ROOT_NODE = "fontName";
    public static final String CC_SETTINGS_FONT_BACKGROUND_COLOR_ROOT_NODE = "fontBackgroundColor";
    public static final String CC_SETTINGS_FONT_COLOR_ROOT_NODE = "fontColor";
    public static final String CC_SETTINGS_WINDOW_COLOR_ROOT_NODE = "windowColor";
    public static final String CC_SETTINGS_TEXT_STYLE_ROOT_NODE = "text_style_key";
    public static final String CC_SETTINGS_SCREEN_POSITION_ROOT_NODE = "screen_position";
    public static final String CC_SETTINGS_CATEGORY_TEXT = "category_subtitles_text";
    public static final String CC_SETTINGS_SCROLLING_ROOT_NODE = "scrolling_type";
    public static final String CC_SETTINGS_CHECKBOX_ACTIVATED = "activated";
    public static final String CC_SETTINGS_FONT_SIZE = "fontSize";
    public static final String CC_SETTINGS_CATEGORY_COLOR = "category_subtitles_color";
    public static final String CC_SETTINGS_CATEGORY_PRESET = "category_subtitles_preset";
    public static final String CC_SETTINGS_PRESET_ROOT_NODE = "preset";

    public static final String CC_SETTINGS_SCREEN_POSITION_TOP = "position_style_top";
    public static final String CC_SETTINGS_SCREEN_POSITION_LEFT = "position_style_left";
    public static final String CC_SETTINGS_SCREEN_POSITION_RIGHT = "position_style_right";
    public static final String CC_SETTINGS_SCREEN_POSITION_BOTTOM = "position_style_bottom";

    /**
     * Holds the same key string as CC_SETTINGS_FONT_NAME_ROOT_NODE, so both constants address one
     * stored value.
     */
    public static final String CC_SETTINGS_FONT_NAME = "fontName";

    /**
     * Stored values of the text style key; GetSubtitlesTextStyle maps them, in the order listed,
     * to codes 1 through 5.
     */
    public static final String CC_SETTINGS_TEXT_STYLE_NORMAL = "text_style_normal";
    public static final String CC_SETTINGS_TEXT_STYLE_DROP_SHADOW = "text_style_drop_shadow";
    public static final String CC_SETTINGS_TEXT_STYLE_OUTLINE = "text_style_outline";
    public static final String CC_SETTINGS_TEXT_STYLE_EMBOSS = "text_style_emboss";
    public static final String CC_SETTINGS_TEXT_STYLE_BEVEL = "text_style_bebel";

    /**
     * Stored values of the scrolling key; GetScrollingType gives paint-on a different code from
     * the other two.
     */
    public static final String CC_SETTINGS_SCROLLING_ROLL_UP = "scrolling_roll_up";
    public static final String CC_SETTINGS_SCROLLING_POP_ON = "scrolling_pop_on";
    public static final String CC_SETTINGS_SCROLLING_PAINT_ON = "scrolling_paint_on";

    /**
     * Indices handled by the switch in CommitPresetOptionsAsDefault; any other int matches no case
     * there.
     */
    public static final int PRESET_NO_BACKGROUND_WHITE_TEXT = 0;
    public static final int PRESET_NO_BACKGROUND_YELLOW_TEXT = 1;
    public static final int PRESET_BLACK_BACKGROUND_WHITE_TEXT = 2;
    public static final int PRESET_BLACK_BACKGROUND_YELLOW_TEXT = 3;
    public static final int PRESET_NO_BACKGROUND_BLUE_TEXT = 4;

    public static final int COLOR_NONE = 0;
    public static final int COLOR_OPAQUE = 1;
    public static final int COLOR_SEMI_TRANSPARENT = 2;

    /**
     * Zero equals Color.TRANSPARENT; CommitPresetOptionsAsDefault also writes this value.
     */
    public static final int CC_SETTINGS_DEFAULT_WINDOW_COLOR = 0;
    public static final String CC_SETTINGS_DEFAULT_FONT_NAME = "Arial";
    public static final int CC_SETTINGS_DEFAULT_FONT_SIZE = 14;
    public static final int CC_SETTINGS_DEFAULT_FONT_COLOR = Color.WHITE;
    public static final int CC_SETTINGS_DEFAULT_BACKGROUND_COLOR = Color.BLACK;

    public static final String CC_SETTINGS_PRESET_CUSTOM = "Custom";
    public static final String CC_SETTINGS_PRESET_BLACK_BACKGROUND_WHITE_TEXT = "black_background_white_text";
    public static final String CC_SETTINGS_PRESET_BLACK_BACKGROUND_YELLOW_TEXT = "black_background_yellow_text";
    public static final String CC_SETTINGS_PRESET_NO_BACKGROUND_WHITE_TEXT = "no_background_white_text";
    public static final String CC_SETTINGS_PRESET_NO_BACKGROUND_YELLOW_TEXT = "no_background_yellow_text";
    public static final String CC_SETTINGS_PRESET_NO_BACKGROUND_BLUE_TEXT = "no_background_blue_text";

    /**
     * Only the SharedPreferences object is kept, not the context itself.
     */
    public CaptioningSettings(Context mainActivityContext) {

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivityContext);
    }

    public boolean IsActiveSubtitles() {
        return true;
    }

    /**
     * Returns "Arial" only when the key is absent; a stored empty string comes back empty, whereas
     * GetTypeface swaps in the default for it.
     */
    public String GetFontName() {
        return mPreferences.getString(CC_SETTINGS_FONT_NAME_ROOT_NODE, CC_SETTINGS_DEFAULT_FONT_NAME);
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing CaptioningSettings; mEffect
     * uses the same 1–5 style codes as GetSubtitlesTextStyle.
     */
    public class PresentSettings {
        public int mBackGroundColor;
        public int mTextColor;
        public int mEffect;

        public PresentSettings(int backgroundColor, int textColor, int effect) {
            mBackGroundColor = backgroundColor;
            mTextColor = textColor;
            mEffect = effect;
        }
    }

    public int GetFontSize() {
        return mPreferences.getInt(CC_SETTINGS_FONT_SIZE, CC_SETTINGS_DEFAULT_FONT_SIZE);
    }

    /**
     * Reads the same preset key as GetSelectedPresent, but its default for a missing key is "N/A"
     * rather than "Custom".
     */
    public String GetPresetTypeText() {
        return mPreferences.getString(CC_SETTINGS_PRESET_ROOT_NODE, NA);
    }

    public String GetScrollingTypeText() {
        return mPreferences.getString(CC_SETTINGS_SCROLLING_ROOT_NODE, NA);
    }

    /**
     * Only paint-on yields 1; roll-up, pop-on, an unknown string or a missing key all yield 0.
     */
    public int GetScrollingType() {
        int selectedStyle = 0;
        String selectedScrolling = mPreferences.getString(CC_SETTINGS_SCROLLING_ROOT_NODE, NA);
        if (selectedScrolling.equals(CC_SETTINGS_SCROLLING_PAINT_ON)) {
            selectedStyle = 1;
        }
        return selectedStyle;
    }

    /**
     * Starts from the stored background and font colors with effect 1, then replaces all three
     * when the preset key names one of the five known presets. A missing key defaults to "Custom",
     * which matches no branch, so the stored colors are returned. Example:
     * "no_background_yellow_text" gives background Color.TRANSPARENT, text Color.YELLOW and effect
     * 3 (outline), whatever colors were stored.
     */
    public PresentSettings GetSelectedPresent() {
        PresentSettings settings = new PresentSettings(GetBackgroundColor(), GetFontColor(), 1);
        String selectedPresent = mPreferences.getString(CC_SETTINGS_PRESET_ROOT_NODE, CC_SETTINGS_PRESET_CUSTOM);
        if (CC_SETTINGS_PRESET_BLACK_BACKGROUND_WHITE_TEXT.equals(selectedPresent)) {
            settings.mBackGroundColor = Color.BLACK;
            settings.mTextColor = Color.WHITE;
            settings.mEffect = 1;
        } else if (CC_SETTINGS_PRESET_BLACK_BACKGROUND_YELLOW_TEXT.equals(selectedPresent)) {
            settings.mBackGroundColor = Color.BLACK;
            settings.mTextColor = Color.YELLOW;
            settings.mEffect = 1;
        } else if (CC_SETTINGS_PRESET_NO_BACKGROUND_WHITE_TEXT.equals(selectedPresent)) {
            settings.mBackGroundColor = Color.TRANSPARENT;
            settings.mTextColor = Color.WHITE;
            settings.mEffect = 3;
        } else if (CC_SETTINGS_PRESET_NO_BACKGROUND_YELLOW_TEXT.equals(selectedPresent)) {
            settings.mBackGroundColor = Color.TRANSPARENT;
            settings.mTextColor = Color.YELLOW;
            settings.mEffect = 3;
        } else if (CC_SETTINGS_PRESET_NO_BACKGROUND_BLUE_TEXT.equals(selectedPresent)) {
            settings.mBackGroundColor = Color.TRANSPARENT;
            settings.mTextColor = Color.BLUE;
            settings.mEffect = 3;
        }
        return settings;
    }

    public void CommitFontColor(int newFontColor) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putInt(CC_SETTINGS_FONT_COLOR_ROOT_NODE, newFontColor);
        // commit() writes synchronously on the calling thread; every Commit method below follows
        // the same pattern.
        prefEditor.commit();
    }

    public void CommitBackgroundColor(int newColor) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putInt(CC_SETTINGS_FONT_BACKGROUND_COLOR_ROOT_NODE, newColor);
        prefEditor.commit();
    }

    public void CommitWindowColor(int newColor) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putInt(CC_SETTINGS_WINDOW_COLOR_ROOT_NODE, newColor);
        prefEditor.commit();
    }

    public void CommitFontName(String newFontName) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putString(CC_SETTINGS_FONT_NAME_ROOT_NODE, newFontName);
        prefEditor.commit();
    }

    /**
     * Any string other than the CC_SETTINGS_TEXT_STYLE_* values is stored as given but reads back
     * as code 1 from GetSubtitlesTextStyle.
     */
    public void CommitTextStyle(String newTextStyle) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putString(CC_SETTINGS_TEXT_STYLE_ROOT_NODE, newTextStyle);
        prefEditor.commit();
    }

    /**
     * Only the left, right and bottom constants change the code from GetSubtitlesPosition; any
     * other string, including the top constant, reads back as 3.
     */
    public void CommitScreenPosition(String newPosition) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putString(CC_SETTINGS_SCREEN_POSITION_ROOT_NODE, newPosition);
        prefEditor.commit();
    }

    /**
     * Writes the key that GetScrollingType reads, so only CC_SETTINGS_SCROLLING_PAINT_ON reads
     * back as 1.
     */
    public void CommitAnimationMode(String newAnimationMode) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putString(CC_SETTINGS_SCROLLING_ROOT_NODE, newAnimationMode);
        prefEditor.commit();
    }

    public void CommitFontSize(int size) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        prefEditor.putInt(CC_SETTINGS_FONT_SIZE, size);
        prefEditor.commit();
    }

    /**
     * Maps a PRESET_* index to a background color, text color and effect code, then stores them as
     * separate settings; the preset key itself is not written. An index outside 0–4 matches no
     * case and keeps the starting values 0, 0 and 1, which stores a transparent background, a
     * transparent text color and the normal style.
     */
    public void CommitPresetOptionsAsDefault(int selectedPresetOptions) {
        SharedPreferences.Editor prefEditor = mPreferences.edit();
        // The enclosing instance for the inner class is the implicit this.
        CaptioningSettings.PresentSettings settings = new CaptioningSettings.PresentSettings(0, 0, 1);
        switch (selectedPresetOptions) {
            case CaptioningSettings.PRESET_NO_BACKGROUND_WHITE_TEXT:
                settings.mBackGroundColor = Color.TRANSPARENT;
                settings.mTextColor = Color.WHITE;
                settings.mEffect = 3;
                break;
            case CaptioningSettings.PRESET_NO_BACKGROUND_YELLOW_TEXT:
                settings.mBackGroundColor = Color.TRANSPARENT;
                settings.mTextColor = CaptioningSettings.YELLOW_COLOR_FROM_RES;
                settings.mEffect = 3;
                break;
            case CaptioningSettings.PRESET_BLACK_BACKGROUND_WHITE_TEXT:
                settings.mBackGroundColor = Color.BLACK;
                settings.mTextColor = Color.WHITE;
                settings.mEffect = 1;
                break;
            case CaptioningSettings.PRESET_BLACK_BACKGROUND_YELLOW_TEXT:
                settings.mBackGroundColor = Color.BLACK;
                settings.mTextColor = CaptioningSettings.YELLOW_COLOR_FROM_RES;
                settings.mEffect = 1;
                break;
            case CaptioningSettings.PRESET_NO_BACKGROUND_BLUE_TEXT:
                settings.mBackGroundColor = Color.TRANSPARENT;
                settings.mTextColor = CaptioningSettings.BLUE_COLOR_FROM_RES;
                settings.mEffect = 3;
                break;
        }
        // Example: index 1 stores background Color.TRANSPARENT and text YELLOW_COLOR_FROM_RES, and
        // effect 3 becomes text_style_outline, which GetSubtitlesTextStyle later reads back as 3.
        prefEditor.putInt(CC_SETTINGS_FONT_BACKGROUND_COLOR_ROOT_NODE, settings.mBackGroundColor);
        prefEditor.putInt(CC_SETTINGS_FONT_COLOR_ROOT_NODE, settings.mTextColor);
        // Reverses GetSubtitlesTextStyle: codes 2–5 become their style strings and any other code,
        // including 1, becomes normal. The switch above only produces codes 1 and 3.
        String sEffect;
        if (2 == settings.mEffect) {
            sEffect = CaptioningSettings.CC_SETTINGS_TEXT_STYLE_DROP_SHADOW;
        } else if (5 == settings.mEffect) {
            sEffect = CaptioningSettings.CC_SETTINGS_TEXT_STYLE_BEVEL;
        } else if (4 == settings.mEffect) {
            sEffect = CaptioningSettings.CC_SETTINGS_TEXT_STYLE_EMBOSS;
        } else if (3 == settings.mEffect) {
            sEffect = CaptioningSettings.CC_SETTINGS_TEXT_STYLE_OUTLINE;
        } else {
            sEffect = CaptioningSettings.CC_SETTINGS_TEXT_STYLE_NORMAL;
        }
        prefEditor.putString(CC_SETTINGS_TEXT_STYLE_ROOT_NODE, sEffect);
        // Resets the window color in the same commit, so all four values are saved together.
        prefEditor.putInt(CC_SETTINGS_WINDOW_COLOR_ROOT_NODE, CC_SETTINGS_DEFAULT_WINDOW_COLOR);
        prefEditor.commit();
    }

    /**
     * Black applies only when the key is absent; a stored 0 (transparent) from
     * CommitPresetOptionsAsDefault is returned as is.
     */
    public int GetBackgroundColor() {
        return mPreferences.getInt(CC_SETTINGS_FONT_BACKGROUND_COLOR_ROOT_NODE, CC_SETTINGS_DEFAULT_BACKGROUND_COLOR);
    }

    public int GetFontColor() {
        return mPreferences.getInt(CC_SETTINGS_FONT_COLOR_ROOT_NODE, CC_SETTINGS_DEFAULT_FONT_COLOR);
    }

    /**
     * Code 3 is returned for a missing key and for any unrecognised value, including the stored
     * top constant, because that string is never compared.
     */
    public int GetSubtitlesPosition() {
        final int POSITION_STYLE_TOP = 3;

        int subtitlesPosition = POSITION_STYLE_TOP;
        String selectedPosition = mPreferences.getString(CC_SETTINGS_SCREEN_POSITION_ROOT_NODE, "");
        if (selectedPosition.equals(CC_SETTINGS_SCREEN_POSITION_LEFT)) {
            subtitlesPosition = 1;
        } else if (selectedPosition.equals(CC_SETTINGS_SCREEN_POSITION_RIGHT)) {
            subtitlesPosition = 2;
        } else if (selectedPosition.equals(CC_SETTINGS_SCREEN_POSITION_BOTTOM)) {
            subtitlesPosition = 4;
        }
        return subtitlesPosition;
    }

    public String GetSubtitlesPositionText() {
        return mPreferences.getString(CC_SETTINGS_SCREEN_POSITION_ROOT_NODE, NA);
    }

    /**
     * Code 1 (normal) also covers a missing key or an unknown string; 2 is drop shadow, 3 outline,
     * 4 emboss, 5 bevel.
     */
    public int GetSubtitlesTextStyle() {
        final int TEXT_STYLE_NORMAL = 1;

        int selectedStyle = TEXT_STYLE_NORMAL;
        String selectedTextStyle = mPreferences.getString(CC_SETTINGS_TEXT_STYLE_ROOT_NODE, "");
        if (selectedTextStyle.equals(CC_SETTINGS_TEXT_STYLE_DROP_SHADOW)) {
            selectedStyle = 2;
        } else if (selectedTextStyle.equals(CC_SETTINGS_TEXT_STYLE_OUTLINE)) {
            selectedStyle = 3;
        } else if (selectedTextStyle.equals(CC_SETTINGS_TEXT_STYLE_EMBOSS)) {
            selectedStyle = 4;
        } else if (selectedTextStyle.equals(CC_SETTINGS_TEXT_STYLE_BEVEL)) {
            selectedStyle = 5;
        }
        return selectedStyle;
    }

    public String GetSubtitlesTextStyleText() {
        return mPreferences.getString(CC_SETTINGS_TEXT_STYLE_ROOT_NODE, NA);
    }

    /**
     * An absent or empty stored name is replaced by CC_SETTINGS_DEFAULT_FONT_NAME, so FontManager
     * is never asked for an empty name.
     */
    public Typeface GetTypeface(Context context) {
        String savedFontName = mPreferences.getString(CC_SETTINGS_FONT_NAME_ROOT_NODE, "");
        Typeface typeface = null;
        if (savedFontName.length() == 0) {
            typeface = FontManager.getFontByName(context, CC_SETTINGS_DEFAULT_FONT_NAME);
        } else {
            typeface = FontManager.getFontByName(context, savedFontName);
        }
        return typeface;
    }

    /**
     * Returns 0 when unset, the same value CommitPresetOptionsAsDefault writes.
     */
    public int GetWindowColor() {
        return mPreferences.getInt(CC_SETTINGS_WINDOW_COLOR_ROOT_NODE, CC_SETTINGS_DEFAULT_WINDOW_COLOR);
    }

    /**
     * True for any stored preset string other than "Custom", including names GetSelectedPresent
     * does not recognise; false when the key is missing.
     */
    public boolean IsPresentSelected() {
        String selectedPresent = mPreferences.getString(CC_SETTINGS_PRESET_ROOT_NODE, CC_SETTINGS_PRESET_CUSTOM);
        return !selectedPresent.equals(CC_SETTINGS_PRESET_CUSTOM);
    }
}
