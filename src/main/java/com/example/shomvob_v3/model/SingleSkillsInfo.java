/*
 * Holds one skill or course row: row id, skill id and text, institution, certificate URL, a
 * new-upload flag and a note, with "" and 0 defaults that isBlank tests.
 */
package com.example.shomvob_v3.model;

public class SingleSkillsInfo {
    public SingleSkillsInfo(int id, int skillId, String skillText, String institution, String certificateUrl) {
        this.id = id;
        this.skillId = skillId;
        this.skillText = skillText;
        this.institution = institution;
        this.certificateUrl = certificateUrl;
    }
    /**
     * Gives a row that isBlank reports as blank, with pdfNewUpload false and the note "".
     */
    public SingleSkillsInfo(){

    }

    private int id = 0;
    private int skillId = 0;
    private String skillText = "";
    private String institution = "";
    private String certificateUrl = "";
    private boolean pdfNewUpload = false;

    public String getSkillNote() {
        return skillNote;
    }

    public void setSkillNote(String skillNote) {
        this.skillNote = skillNote;
    }

    private String skillNote = "";

    public String getSkillText() {
        return skillText;
    }

    public void setSkillText(String skillText) {
        this.skillText = skillText;
    }

    public int getSkillId() {
        return skillId;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public boolean isPdfNewUpload() {
        return pdfNewUpload;
    }

    public void setPdfNewUpload(boolean pdfNewUpload) {
        this.pdfNewUpload = pdfNewUpload;
    }


    /** A row nothing was entered in, as the editor seeds it when no course is stored. */
    public boolean isBlank() {
        // Ignores skillText, skillNote and pdfNewUpload, and counts any skillId of 0 or below as
        // unset; e.g. a row with only skillText "x" is blank, while skillId 5 makes it non-blank.
        return id == 0 && skillId <= 0 && institution.isEmpty() && certificateUrl.isEmpty();
    }
}
