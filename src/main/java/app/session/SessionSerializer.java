package app.session;

public final class SessionSerializer {

    public static void checkHeader(byte[] data) throws OperationException {
        throw new UnsupportedOperationException();
    }

    public static byte[] serialize(SessionState session) {
        throw new UnsupportedOperationException();
    }

    public static SessionState deserialize(byte[] staticVector, byte[] dynamicVector) throws OperationException {
        throw new UnsupportedOperationException();
    }
}
