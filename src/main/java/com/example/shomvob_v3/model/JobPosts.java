/*
 * Holds one job post's data for display and filtering: title, deadline, salary text, location,
 * logo, three int codes, four JSON arrays of ids, a company name, a save status string and a
 * numeric salary range. Four constructors take growing parameter lists, and only the longest
 * delegates to another. Fields a shorter constructor omits keep their defaults: null arrays, ""
 * for the company name and 0 for the salary bounds. Every field except the numeric salary bounds
 * has a getter and a setter, and no method checks or derives anything.
 */
package com.example.shomvob_v3.model;

import org.json.JSONArray;

public class JobPosts {
    /**
     * Boxed Integer, so unlike the int codes below it can hold null, which the getter returns
     * unchanged.
     */
    private Integer postId;
    private String jobTitle;
    private String deadLine;
    private String salaryRange;
    private String location;
    private String companyLogo;
    private int education;
    private int workExp;
    private int jobType;
    /**
     * The four id arrays are stored by reference as passed, so later changes to a caller's
     * JSONArray show through the getters; the shortest constructor leaves all four null.
     */
    private JSONArray educationId;
    private JSONArray workExpId;
    private JSONArray divisionId;
    private JSONArray districtId;
    /**
     * Defaults to "" so constructors without a companyName parameter still give getCompanyName a
     * non-null result; passing null to the longer constructors or to the setter replaces that
     * default.
     */
    private String companyName = "";
    /**
     * A String rather than a boolean; whatever value the caller passes is stored and returned
     * unchanged.
     */
    private String saveStatus;
    /**
     * Leaves all four JSONArray fields null and the company name "", so code reading the arrays
     * must allow null for posts built this way.
     */
    public JobPosts(Integer postId, String jobTitle, String deadLine, String salaryRange, String location, String companyLogo, int education, int workExp, int jobType, String saveStatus) {
        this.postId = postId;
        this.jobTitle = jobTitle;
        this.deadLine = deadLine;
        this.salaryRange = salaryRange;
        this.location = location;
        this.companyLogo = companyLogo;
        this.education = education;
        this.workExp = workExp;
        this.jobType = jobType;
        this.saveStatus = saveStatus;
    }

    /**
     * Takes the arrays in the order division, district, education, work experience, which differs
     * from the fields' declaration order; swapping two of these same-typed arguments still
     * compiles, so positional calls must follow this parameter list exactly.
     */
    public JobPosts(Integer postId, String jobTitle, String deadLine, String salaryRange, String location, String companyLogo, int education, int workExp, int jobType, JSONArray divisionId,JSONArray districtId,JSONArray educationId,JSONArray workExpId, String saveStatus) {
        this.postId = postId;
        this.jobTitle = jobTitle;
        this.deadLine = deadLine;
        this.salaryRange = salaryRange;
        this.location = location;
        this.companyLogo = companyLogo;
        this.education = education;
        this.workExp = workExp;
        this.jobType = jobType;
        this.saveStatus = saveStatus;
        this.districtId = districtId;
        this.divisionId = divisionId;
        this.educationId = educationId;
        this.workExpId = workExpId;
    }

    /**
     * Same as the previous constructor plus companyName, which overrides the "" default, null
     * included.
     */
    public JobPosts(Integer postId, String jobTitle, String deadLine, String salaryRange, String location, String companyLogo, int education, int workExp, int jobType, JSONArray divisionId,JSONArray districtId,JSONArray educationId,JSONArray workExpId, String saveStatus,String companyName) {
        this.postId = postId;
        this.jobTitle = jobTitle;
        this.deadLine = deadLine;
        this.salaryRange = salaryRange;
        this.location = location;
        this.companyLogo = companyLogo;
        this.education = education;
        this.workExp = workExp;
        this.jobType = jobType;
        this.saveStatus = saveStatus;
        this.districtId = districtId;
        this.divisionId = divisionId;
        this.educationId = educationId;
        this.workExpId = workExpId;
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public JSONArray getEducationId() {
        return educationId;
    }

    public void setEducationId(JSONArray educationId) {
        this.educationId = educationId;
    }

    public JSONArray getWorkExpId() {
        return workExpId;
    }

    public void setWorkExpId(JSONArray workExpId) {
        this.workExpId = workExpId;
    }

    public JSONArray getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(JSONArray divisionId) {
        this.divisionId = divisionId;
    }

    public JSONArray getDistrictId() {
        return districtId;
    }

    public void setDistrictId(JSONArray districtId) {
        this.districtId = districtId;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public String getSalaryRange() {
        return salaryRange;
    }

    public void setSalaryRange(String salaryRange) {
        this.salaryRange = salaryRange;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getWorkExp() {
        return workExp;
    }

    public void setWorkExp(int workExp) {
        this.workExp = workExp;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public String getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(String saveStatus) {
        this.saveStatus = saveStatus;
    }

    /**
     * The salary range as numbers (salary_start, salary_end), for the search screen's salary
     * filter. Only this constructor sets them; they stay 0 otherwise.
     */
    private int salaryStart, salaryEnd;

    /**
     * Runs the fifteen-argument constructor first through this(...), so every other field is set
     * before the two bounds; e.g. passing 10000 and 20000 makes getSalaryStart return 10000 and
     * getSalaryEnd 20000, while salaryRange keeps its own text, independent of these numbers.
     */
    public JobPosts(Integer postId, String jobTitle, String deadLine, String salaryRange, String location, String companyLogo, int education, int workExp, int jobType, JSONArray divisionId,JSONArray districtId,JSONArray educationId,JSONArray workExpId, String saveStatus,String companyName, int salaryStart, int salaryEnd) {
        this(postId, jobTitle, deadLine, salaryRange, location, companyLogo, education, workExp, jobType, divisionId, districtId, educationId, workExpId, saveStatus, companyName);
        this.salaryStart = salaryStart;
        this.salaryEnd = salaryEnd;
    }

    /**
     * No setters exist for the bounds, so after construction they cannot change.
     */
    public int getSalaryStart() {
        return salaryStart;
    }

    public int getSalaryEnd() {
        return salaryEnd;
    }
}
