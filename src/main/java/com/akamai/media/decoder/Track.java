/*
 * Holds a track's id, type and media format in final fields set once by the constructor.
 */
package com.akamai.media.decoder;

public class Track {
    public final int id;
    public final int type;
    public final MediaFormat mediaFormat;
    
    public Track(int id, int type, MediaFormat mediaFormat) {
    	this.id = id;
    	this.type = type;
    	this.mediaFormat = mediaFormat;
    }
}
