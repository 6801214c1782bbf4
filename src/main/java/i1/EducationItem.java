/*
 * Holds one education entry as plain text for EducationAdapter. Its values are set only in the
 * constructor and are never changed afterwards.
 */
package i1;

/**
 * An education entry of the CV preview; endDate is already formatted ("Jun, 2011" or "Ongoing").
 */
public class EducationItem {
    private int id;
    private String educationName, endDate, subject, institute;

    public EducationItem(int id, String educationName, String endDate, String subject, String institute) {
        this.id = id;
        this.educationName = educationName;
        this.endDate = endDate;
        this.subject = subject;
        this.institute = institute;
    }

    public String getEducationName() {
        return educationName;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * EducationAdapter calls isEmpty on this value, so it must not be null; an empty subject drops
     * the parenthesised part from the first line.
     */
    public String getSubject() {
        return subject;
    }

    public String getInstitute() {
        return institute;
    }
}
