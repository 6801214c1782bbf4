/*
 * Holds one reference as five mutable texts. ReferenceAdapter2 fills its edit fields from the
 * getters, and ReferenceAdapter joins them into preview lines.
 */
package i1;

/**
 * One reference of the user (a user_reference row): name, company, designation, phone and email.
 * A new blank item has id 0 and empty texts.
 */
public class ReferenceItem {
    private int id;
    /**
     * The no-arg constructor keeps these empty strings, so a blank item gives setText and string
     * joins "" rather than null; ReferenceAdapter then shows ", " and two spaces for it.
     */
    private String refName = "", companyName = "", designation = "", phone = "", email = "";

    public ReferenceItem() {
    }

    /**
     * The arguments follow the order of ReferenceAdapter2's field numbers 1 to 5: name, company,
     * designation, phone, email.
     */
    public ReferenceItem(int id, String refName, String companyName, String designation, String phone, String email) {
        this.id = id;
        this.refName = refName;
        this.companyName = companyName;
        this.designation = designation;
        this.phone = phone;
        this.email = email;
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
