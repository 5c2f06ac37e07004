package app.session;

public abstract class CommandTags {

    /**
     * Each tag is a single-byte array.
     */
    public static final byte[] tagA = {-96};
    public static final byte[] tagB = {-95};
    public static final byte[] tagC = {-80};
    public static final byte[] tagD = {-79};
    public static final byte[] tagE = {-78};
    public static final byte[] tagF = {-77};
}
