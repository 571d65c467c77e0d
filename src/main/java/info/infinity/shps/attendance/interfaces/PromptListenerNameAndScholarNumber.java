/*
 * Callback that delivers a name and a scholar number together, as PromptDialogNameAndScholarNumber
 * does.
 */
package info.infinity.shps.attendance.interfaces;

public interface PromptListenerNameAndScholarNumber {
    void OnPrompt(String input, String scholarNumber);
}
