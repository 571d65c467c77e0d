// Stand-in for Firebase Storage (com.google.firebase.storage): files kept in a local folder. Not Google's code.
package com.google.firebase.storage;

/** The failure storage tasks report (e.g. "Object does not exist at location."). Not used by callers by name. */
final class StorageException extends Exception {
    /**
     * Package-private here, so callers cannot catch it by name, unlike Firebase's public
     * StorageException.
     */
    StorageException(String message, Throwable cause) { super(message, cause); }
    StorageException(String message) { super(message); }
}
