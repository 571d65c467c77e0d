package info.infinity.shps.models;

/**
 * Private fields are reachable only through getters and the constructor, so reflective readers see
 * name, std, score and picUrl through those.
 */
public class Topper {

    private String name, std, score, picUrl;

    public Topper() {
    }

    public Topper(String name, String std, String score, String picUrl) {
        this.name = name;
        this.std = std;
        // Score is kept as text, so sorting by it compares characters, not numbers.
        this.score = score;
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getScore() {
        return score;
    }

    public String getStd() {
        return std;
    }
}
