package i1;

/**
 * A CV entry shown by name: a skill (name only) or a course (name and organization).
 */
public class NamedItem {
    private int id;
    private String name, detail = "";

    public NamedItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public NamedItem(int id, String name, String detail) {
        this.id = id;
        this.name = name;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
