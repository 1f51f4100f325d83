package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message of the game's protocol: a command byte and its payload. On the wire it is the
 * command byte, the payload length as an int, then the payload.
 */
public class Message {
    public final byte command;
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;
    private final byte[] data;

    /** An outgoing message; its payload is written through stream(). */
    public Message(byte command) {
        this.command = command;
        this.bytes = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.bytes);
        this.data = null;
    }

    /** An incoming message with its payload. */
    public Message(byte command, byte[] data) {
        this.command = command;
        this.bytes = null;
        this.out = null;
        this.data = data;
    }

    public DataOutputStream stream() {
        return this.out;
    }

    public DataInputStream reader() {
        return new DataInputStream(new ByteArrayInputStream(this.data));
    }

    public byte[] payload() {
        return this.data != null ? this.data : this.bytes.toByteArray();
    }

    public void close() {
        try {
            if (this.out != null) {
                this.out.close();
            }
        } catch (java.io.IOException e) {
        }
    }
}
