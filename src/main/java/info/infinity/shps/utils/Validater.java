package info.infinity.shps.utils;

import android.util.Patterns;

public class Validater {

  /**
   * Validates the email
   *
   * @param email The user email address for validation
   * @return true if email is valid false otherwise
   */
  public static boolean isValidEmail(String email) {
    // Null and empty input are rejected before matching, so the pattern never sees a null.
    if (email == null || email.isEmpty()) {
      return false;
    } else {
      // matches() requires the whole string to fit the pattern, not just a part of it.
      return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


  }
}
