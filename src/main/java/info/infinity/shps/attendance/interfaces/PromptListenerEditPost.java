/*
 * Callback that delivers two strings, a title and a content, from one prompt.
 */
package info.infinity.shps.attendance.interfaces;

public interface PromptListenerEditPost {
    void OnPrompt(String title, String content);
}
