package info.infinity.shps;

/**
 * Holds the permission name constants of this package.
 */
public final class Manifest {

    /**
     * A class that represents the &lt;permission&gt; elements in an Android manifest file.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "info.infinity.shps.permission.C2D_MESSAGE";
    }
}
