/*
 * Holds one previous-work row: time range, company, work type as text, id and free "other" text,
 * start and end dates, job role, the checked and cnt flags, and two note strings. All string
 * fields start as "" and ints as 0. isBlank relies on these defaults to detect a row nothing was
 * entered in.
 */
package com.example.shomvob_v3.model;

public class SinglePreviousExperience {

    /**
     * Takes workTypeText before workTypeID and jobRole before checked; the assignment order in the
     * body has no effect since each field is set once. Leaves cnt false and both notes "".
     */
    public SinglePreviousExperience(int id, String timeRange, String companyName, String workTypeText, int workTypeID, String startDate, String endDate,String otherWorkType,String jobRole, boolean checked){

        this.id = id;
        this.timeRange = timeRange;
        this.companyName = companyName;
        this.workTypeText = workTypeText;
        this.workTypeID = workTypeID;
        this.startDate = startDate;
        this.endDate = endDate;
        this.otherWorkType = otherWorkType;
        this.checked = checked;
        this.jobRole = jobRole;
    }

    public String getJobRole() {
        return jobRole;
    }

    public void setJobRole(String jobRole) {
        this.jobRole = jobRole;
    }

    public boolean getCnt() {
        return cnt;
    }

    public void setCnt(boolean cnt) {
        this.cnt = cnt;
    }

    private boolean cnt = false;
    private String jobRole = "";

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private boolean checked = false;

    public String getTimeRangeNote() {
        return timeRangeNote;
    }

    public void setTimeRangeNote(String timeRangeNote) {
        this.timeRangeNote = timeRangeNote;
    }

    public String getWorkTypeNote() {
        return workTypeNote;
    }

    public void setWorkTypeNote(String workTypeNote) {
        this.workTypeNote = workTypeNote;
    }

    private String timeRangeNote = "";
    private String workTypeNote = "";

    /**
     * Yields a row that isBlank reports as blank, since every field keeps its initializer.
     */
    public SinglePreviousExperience(){

    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOtherWorkType() {
        return otherWorkType;
    }

    public void setOtherWorkType(String otherWorkType) {
        this.otherWorkType = otherWorkType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    private int id = 0;
    private String timeRange = "";
    private String companyName = "";
    private String workTypeText = "";
    private int workTypeID = 0;
    private String startDate = "";
    private String endDate = "";
    private String otherWorkType = "";

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getWorkTypeText() {
        return workTypeText;
    }

    public void setWorkTypeText(String workTypeText) {
        this.workTypeText = workTypeText;
    }

    public int getWorkTypeID() {
        return workTypeID;
    }

    public void setWorkTypeID(int workTypeID) {
        this.workTypeID = workTypeID;
    }

    /** A row nothing was entered in, as the editor seeds it when no experience is stored. */
    public boolean isBlank() {
        // Checks startDate but not endDate, timeRange or workTypeText, and counts any workTypeID
        // of 0 or below as unset; e.g. a new row with only endDate set still returns true, while
        // workTypeID 2 makes it false. A null string throws NullPointerException only if &&
        // reaches it, since evaluation stops at the first false term.
        return id == 0 && workTypeID <= 0 && startDate.isEmpty() && companyName.isEmpty() && jobRole.isEmpty() && otherWorkType.isEmpty();
    }
}
