/*
 * Orders FontInfo entries by name with String.compareTo, which is case-sensitive.
 */
package com.akamai.webvtt.utils;

import java.util.Comparator;

public class FontComparator
   implements Comparator<FontInfo>
{
    @Override
    public int compare(FontInfo o1, FontInfo o2) {
        return o1.name.compareTo(o2.name);
    }
}
