package info.infinity.shps.student_module.digital_classroom;

/**
 * The Hindi tab: ThreeFragment's list, view counting and download menu for the Hindi node, played
 * through DigitalClassroom's playTwoFragmentVideo.
 */
public class TwoFragment extends ThreeFragment {

    public interface onFragmentTwoSelected{
        public void playTwoFragmentVideo(String key);
    }

    @Override
    protected String getSubject() {
        return "Hindi";
    }

    /**
     * The hosting activity must implement onFragmentTwoSelected, or the cast below throws
     * ClassCastException.
     */
    @Override
    protected void playVideo(String key) {
        ((onFragmentTwoSelected) getActivity()).playTwoFragmentVideo(key);
    }
}
