/*
 * Holds one work experience entry as plain text for ExperienceAdapter. Its values are set only in
 * the constructor and are never changed afterwards.
 */
package i1;

/**
 * A work experience entry of the CV preview; timeRange is already formatted ("Jan, 2020 - Present").
 */
public class ExperienceItem {
    private int id;
    private String experienceName, companyName, responsibilities, timeRange;

    /**
     * Responsibilities come before timeRange here. All four texts are Strings, so passing them in
     * the wrong order still compiles but shows the wrong text.
     */
    public ExperienceItem(int id, String experienceName, String companyName, String responsibilities, String timeRange) {
        this.id = id;
        this.experienceName = experienceName;
        this.companyName = companyName;
        this.responsibilities = responsibilities;
        this.timeRange = timeRange;
    }

    public String getExperienceName() {
        return experienceName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getResponsibilities() {
        return responsibilities;
    }

    public String getTimeRange() {
        return timeRange;
    }
}
