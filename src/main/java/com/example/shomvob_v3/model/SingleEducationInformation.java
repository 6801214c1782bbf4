/*
 * Holds one education entry, either a university record with a university id and text or a school
 * record with a school name. Both kinds also carry a degree code and text, passing year, subject,
 * document URL and checked flag. The constructor used picks the kind, since only the university
 * one sets isUniversity to true. Setters can also change the notes, the new-upload flag and
 * isUniversity, and no method keeps these consistent with the other fields.
 */
package com.example.shomvob_v3.model;

public class SingleEducationInformation {

    ////for University
    public SingleEducationInformation (int id, int degree, String degreeText, String passingYear, String subject, int universityId, String universityText, String documentUrl, boolean checked){
        // Field initializers declared below still run before this body, so fields this constructor
        // omits, such as schoolName, hold "" rather than null.
        this.id = id;
        this.degree = degree;
        this.passingYear = passingYear;
        this.subject = subject;
        this.universityId = universityId;
        this.documentUrl = documentUrl;
        this.degreeText = degreeText;
        this.universityText = universityText;
        this.checked = checked;
        // Set only here; the school and no-argument constructors leave it false, so the flag tells
        // the two kinds of entry apart.
        this.isUniversity = true;
    }


    /**
     * Told apart from the university constructor by a String schoolName in place of the int
     * universityId and universityText pair; universityId stays 0 and universityText "".
     */
    public SingleEducationInformation (int id, int degree, String degreeText, String passingYear, String subject, String schoolName, String documentUrl, boolean checked){
        this.id = id;
        this.degree = degree;
        this.passingYear = passingYear;
        this.subject = subject;
        this.schoolName = schoolName;
        this.documentUrl = documentUrl;
        this.degreeText = degreeText;
        this.checked = checked;
    }

    /**
     * Starts with 0 for the ids and degree, "" for all texts, and false for checked, isUniversity
     * and pdfNewUpload.
     */
    public SingleEducationInformation(){

    }
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private boolean checked = false;
    private int id;

    private int degree = 0;
    private String degreeText = "";

    private String passingYear = "";
    private String subject = "";
    private String schoolName = "";

    private int universityId = 0;
    private String universityText = "";
    private boolean isUniversity = false;

    private String documentUrl = "";

    public boolean isPdfNewUpload() {
        return pdfNewUpload;
    }

    public void setPdfNewUpload(boolean pdfNewUpload) {
        this.pdfNewUpload = pdfNewUpload;
    }

    /**
     * No constructor sets it, so it stays false until setPdfNewUpload is called.
     */
    private boolean pdfNewUpload = false;

    public String getUniversityNote() {
        return universityNote;
    }

    public void setUniversityNote(String universityNote) {
        this.universityNote = universityNote;
    }

    public String getDegreeNote() {
        return degreeNote;
    }

    public void setDegreeNote(String degreeNote) {
        this.degreeNote = degreeNote;
    }

    /**
     * Both notes start as "" and change only through their setters.
     */
    private String universityNote = "";
    private String degreeNote = "";
    public boolean isUniversity() {
        return isUniversity;
    }

    public void setUniversity(boolean university) {
        isUniversity = university;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getDegreeText() {
        return degreeText;
    }

    public void setDegreeText(String degreeText) {
        this.degreeText = degreeText;
    }

    public String getUniversityText() {
        return universityText;
    }

    public void setUniversityText(String universityText) {
        this.universityText = universityText;
    }



    public String getPassingYear() {
        return passingYear;
    }

    public void setPassingYear(String passingYear) {
        this.passingYear = passingYear;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }
}
