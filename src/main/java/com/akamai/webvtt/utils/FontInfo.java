/*
 * Describes one font by display name and asset path, and resolves its Typeface once at
 * construction through FontManager.createFont. The path is null for the built-in system fonts.
 */
package com.akamai.webvtt.utils;

import android.content.Context;
import android.graphics.Typeface;

//---------------------------------------------------------------------
public class FontInfo
{
    public String   name;
    public String   path;
    public Typeface tf;
    //-----------------------------------------------------------------------------
    public FontInfo(Context context, String name, String path) {
        this.name = name;
        this.path = path;
        tf = FontManager.createFont(context, this);
    }
    //-----------------------------------------------------------------------------
}
