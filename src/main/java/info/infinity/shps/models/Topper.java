package info.infinity.shps.models;

/**
 * A topper at SHPS/<school>/Toppers; the public fields let the database read it back.
 */
public class Topper {

    public String name, std, score, picUrl;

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
