/*
 * Public-field record of one recording; only its size is numeric.
 */
package com.landedex.android.Models;

/** A recording of an online class. */
public class RecordingModel {
    public String MeetingID, PlaybackURL, RecordingState, RecID;
    public int RawRecordingSize;
}
