/*
 * Plain holder for one staff meeting, with field names matching the meeting reply's keys.
 * OnlineMeetingAdapter reads the title, date, times and Status. Status stays text and is turned
 * into words by OnlineClassScheduleAdapter.status, which reads any unknown value as Upcoming.
 */
package com.landedex.android.Models;

/** One row of GetBBBOnlineMeetings. Status: "0" not started, "1" started, "2" ended. */
public class MeetingModel {
    /**
     * All values are Strings, including the date and times, and are shown exactly as received.
     */
    private String EndTime, JitsiMeetingID, MeetingDate, MeetingID, MeetingTitle, StartTime, Status;

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setJitsiMeetingID(String jitsiMeetingID) {
        JitsiMeetingID = jitsiMeetingID;
    }

    public String getMeetingDate() {
        return MeetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        MeetingDate = meetingDate;
    }

    public String getMeetingID() {
        return MeetingID;
    }

    public void setMeetingID(String meetingID) {
        MeetingID = meetingID;
    }

    public String getMeetingTitle() {
        return MeetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        MeetingTitle = meetingTitle;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
