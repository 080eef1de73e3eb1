/*
 * Holds a class section from GetClassSections plus a client-side selection flag. toString gives
 * the label used by spinners and ClassAdapter rows, and it is also the ClassSection value that
 * AddOnlineClassActivity sends.
 */
package com.landedex.android.Models;

/** A class section as GetClassSections lists it, and whether the user has picked it. */
public class SelectClassBean {
    private String ClassID, SectionID, ClassName, SectionName, Status;
    /**
     * Never part of the server reply. It starts false and is changed only through setSelected.
     */
    private boolean selected;

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public String getSectionID() {
        return SectionID;
    }

    public void setSectionID(String sectionID) {
        SectionID = sectionID;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // trim drops the joining space when a part is empty: ClassName "5" and SectionName "" give
        // "5". A null part prints as "null".
        return (ClassName + " " + SectionName).trim();
    }
}
