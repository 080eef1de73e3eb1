/*
 * Public-field record for one scheduled class, read directly by OnlineClassScheduleAdapter; models
 * holds its recordings.
 */
package com.landedex.android.Models;

import java.util.ArrayList;

/** One row of GetOnlineClassList. Status: "0" not started, "1" running, "2" ended. */
public class OnlineClassScheduleModel {
    public String OCID, TeacherName, ClassDate, ClassSection, SectionID, SubjectID, SubjectName;
    public String StartTime, EndTime, MeetingID, Status;
    /**
     * Starts as an empty list, never null.
     */
    public ArrayList<RecordingModel> models = new ArrayList<>();
}
