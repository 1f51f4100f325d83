package tuat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class Net {

    static OutputStream out;
    static volatile Socket sock;

    /** Đổi socket thì mở đường out mới, không giữ stream của kết nối cũ. */
    public static synchronized OutputStream out(Socket s) throws IOException {
        // A new 4 KB buffered stream is made only for a different socket or when none exists yet.
        // The same socket always gets the same stream.
        if (s != sock || out == null) {
            sock = s;
            out = new BufferedOutputStream(s.getOutputStream(), 4096);
            apply();
        }
        return out;
    }

    public Net() {
        apply();
    }

    /** Áp TCP_NODELAY lên kết nối đang có. */
    static void apply() {
        int t = StatB2.netNoDelay;
        Socket s = sock;
        // A negative netNoDelay leaves the socket untouched; 1 enables the option and other values
        // disable it. Failures are ignored.
        if (t < 0 || s == null)
            return;
        try {
            s.setTcpNoDelay(t == 1);
        } catch (Exception ignored) {
        }
    }
}
