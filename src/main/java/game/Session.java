package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.net.SocketConnection;
import connection.Connection;
import tuat.StatB2;

/**
 * The one connection to the game server. A reader thread takes every message off the socket and
 * hands it to StatB2 first; what StatB2 does not take waits in a queue until the frame hands it to
 * GameService on the drawing thread.
 */
public final class Session {
    /** Command of the local notice queued when the connection ends. */
    public static final byte LOST = 0;

    private static Session instance;
    private DataOutputStream out;
    private final Vector inbox = new Vector();

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void connect(String host, int port) throws IOException {
        Connection connection = new SocketConnection(host, port);
        final DataOutputStream out = connection.openDataOutput();
        this.out = out;
        final DataInputStream in = connection.openDataInput();
        Thread reader = new Thread(() -> read(in, out), "session-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Reads until the connection ends; then out, if still the connection's, is forgotten. */
    private void read(DataInputStream in, DataOutputStream out) {
        try {
            for (;;) {
                byte command = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (!StatB2.recv(command, new DataInputStream(new java.io.ByteArrayInputStream(data)))) {
                    this.inbox.addElement(new Message(command, data));
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (this.out == out) {
                    this.out = null;
                }
            }
            this.inbox.addElement(new Message(LOST, new byte[0]));
        }
    }

    /** The oldest message not yet handled, or null. */
    public Message next() {
        synchronized (this.inbox) {
            if (this.inbox.isEmpty()) {
                return null;
            }
            Message message = (Message) this.inbox.elementAt(0);
            this.inbox.removeElementAt(0);
            return message;
        }
    }

    /** Sends the message, or says in a dialog that there is no connection (never made, or lost). */
    public synchronized void sendMessage(Message message) {
        if (this.out == null) {
            GameCanvas.sendDialog(Texts.noConnection());
            return;
        }
        try {
            byte[] data = message.payload();
            this.out.writeByte(message.command);
            this.out.writeInt(data.length);
            this.out.write(data);
            this.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
