/*
 * Holds one app-wide constant, RATE_DIALOG_FREQUENCY, set to 2.
 */
package mirora.bigphoto;

public class Configuration {

    public static final int RATE_DIALOG_FREQUENCY = 2;
}
