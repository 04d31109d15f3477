// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.platform;

/**
 * A platform could not do what was asked.
 */
public class PlatformException extends RuntimeException {

    public PlatformException(String message) {
        super(message);
    }

    public PlatformException(String message, Throwable cause) {
        super(message, cause);
    }
}
