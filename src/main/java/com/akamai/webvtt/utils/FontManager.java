/*
 * Builds and caches the list of fonts available for rendering and maps font names to Typeface
 * objects. enumerateStandardFonts fills the static list once, either from the .ttf files in the
 * assets fonts folder or, when none are found, with five built-in Android typefaces, and then
 * sorts the list by name. createFont turns one FontInfo into a Typeface. getFontByName looks a
 * name up in the cached list and falls back to Typeface.DEFAULT.
 */
package com.akamai.webvtt.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//---------------------------------------------------------------------
public class FontManager
{
    public static final String DEFAULT_FONT_NAME = "Arial";

    static final String SYS_DEFAULT_FONT_NAME = "Default";
    static final String SYS_DEFAULT_BOLD_FONT_NAME = "Default Bold";
    static final String MONOSPACE_FONT_NAME = "Monospace";
    static final String SANS_SERIF_FONT_NAME = "Sans Serif";
    static final String SERIF_FONT_NAME = "Serif";
    static final  String FONT_PATH = "fonts";

    /**
     * Shared cache that is null until the first enumeration and is reused by every later call.
     */
    static List<FontInfo> mFonts = null;

    //-----------------------------------------------------------------------------
    static synchronized public List<FontInfo> enumerateStandardFonts(Context context) {
        if (mFonts != null) {
            //ASSUMPTION: This mFonts static member is NULL if this method is not
            //yet called ever. And once filled it is filled for ever, only the
            //first call matters
            return mFonts;
        }
        //---------------------------------
        mFonts = new ArrayList<FontInfo>();
        //---------------------------------
        if (context != null) {
            // Only entries listed directly under the fonts asset folder are considered, and a name
            // is accepted when it ends in .ttf in any letter case.
            AssetManager mgr = context.getResources().getAssets();
            try {
                String fontfiles[] = mgr.list(FONT_PATH);
                if (fontfiles != null) {
                    for (int i = 0; i < fontfiles.length; i++) {
                        if (fontfiles[i].toLowerCase().endsWith(".ttf")) {
                            // The display name is the text before the first dot, so Open.Sans.ttf
                            // is named Open and my-font.TTF is named my-font.
                            String name = fontfiles[i].substring(0, fontfiles[i].indexOf("."));
                            String path = FONT_PATH + "/" + fontfiles[i];
                            mFonts.add(new FontInfo(context, name, path));
                        }
                    }
                }
            } catch (IOException e) {
               // A failed listing adds nothing, so the built-in fallback below is used.
               e.printStackTrace();
            }
        }
        //---------------------------------
        // if we are unable to find any fonts from asset then add here
        if (mFonts.size() == 0) {
            // add default fonts, Look at android.graphics.Typeface
            mFonts.add(new FontInfo(context, SYS_DEFAULT_FONT_NAME, null));
            mFonts.add(new FontInfo(context, SYS_DEFAULT_BOLD_FONT_NAME, null));
            mFonts.add(new FontInfo(context, MONOSPACE_FONT_NAME, null));
            mFonts.add(new FontInfo(context, SANS_SERIF_FONT_NAME, null));
            mFonts.add(new FontInfo(context, SERIF_FONT_NAME, null));
        }
        //---------------------------------
        Collections.sort(mFonts, new FontComparator());
        //---------------------------------
        return mFonts;
    }

    //-----------------------------------------------------------------------------
    static public Typeface createFont(Context context, FontInfo fontDescr) {
        // The five built-in names map straight to Android typefaces. Any other name is loaded from
        // its asset path, which needs a non-null context.
        Typeface tf = Typeface.DEFAULT;
        if (mFonts == null) {
            // Filling the cache with a null context registers only the built-in fonts. Because
            // mFonts is assigned before any FontInfo is built, the nested createFont calls find it
            // non-null and do not recurse.
            enumerateStandardFonts(null);
        }
        if (fontDescr.name.equals(SYS_DEFAULT_BOLD_FONT_NAME)) {
            tf = Typeface.DEFAULT_BOLD;
        } else if (fontDescr.name.equals(MONOSPACE_FONT_NAME)) {
            tf = Typeface.MONOSPACE;
        } else if (fontDescr.name.equals(SANS_SERIF_FONT_NAME)) {
            tf = Typeface.SANS_SERIF;
        } else if (fontDescr.name.equals(SERIF_FONT_NAME)) {
            tf = Typeface.SERIF;
        } else if (fontDescr.name.equals(SYS_DEFAULT_FONT_NAME)) {
            tf = Typeface.DEFAULT;
        } else if ((tf = Typeface.createFromAsset(context.getAssets(), fontDescr.path)) == null) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }
    //-----------------------------------------------------------------------------
    static synchronized public Typeface getFontByName(Context context, String name) {
        Typeface tf = Typeface.DEFAULT;
        if (mFonts == null) {
            // The cache is never rebuilt, so if this runs before enumerateStandardFonts gets a
            // context, only the built-in fonts will ever be listed.
            enumerateStandardFonts(null);
        }
        int i = 0;
        // Matching is exact and case-sensitive, the first match wins, and an unknown name returns
        // Typeface.DEFAULT.
        for (i = 0; i < mFonts.size(); i++) {
            if (name.equals(mFonts.get(i).name)) {
                tf = mFonts.get(i).tf;
                break;
            }
        }
        return tf;
    }
}
