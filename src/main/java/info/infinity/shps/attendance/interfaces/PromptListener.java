/*
 * Callback that delivers one string of user input from a prompt.
 */
package info.infinity.shps.attendance.interfaces;

public interface PromptListener {
    void OnPrompt(String input);
}
