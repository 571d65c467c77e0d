package info.infinity.shps.app;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * The maximum of the progress bars, read as percent.
     */
    private static final int PROGRESS_BAR_PERCENT_VALUE = 100;

    /**
     * The full value of the loading progress bars.
     */
    public static int getProgressBarPercentValue() {
        return PROGRESS_BAR_PERCENT_VALUE;
    }
}
