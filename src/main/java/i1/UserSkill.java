package i1;

/**
 * One of the user's stored skills (a user_skills row): the skill's id and its name.
 */
public class UserSkill {
    private int skillId;
    private String skillName;

    public UserSkill(int skillId, String skillName) {
        this.skillId = skillId;
        this.skillName = skillName;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getSkillName() {
        return skillName;
    }
}
