/*
 * Mutable settings holder. Its defaults are 8 digits, no check digit and 30-second steps, and they
 * hold until a caller overwrites them.
 */
package app.session;

/**
 * The code settings of one application, or of the default slot, as the static vector gives them.
 */
public final class ConfigBlock {

    /**
     * Digits of a code, 1 to 16.
     */
    public int length = 8;
    public boolean checkDigit;
    /**
     * Seconds per time step; 0 when codes are not time-based.
     */
    public int timeStep = 30;
}
