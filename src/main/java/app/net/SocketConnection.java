/*
 * Opens one TCP socket to the given host and port at construction and serves it through the
 * Connection interface. Input comes straight from the socket, output from Net.out given the
 * socket, and the data-stream methods wrap a new stream on each call.
 */
package app.net;

import connection.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import tuat.Net;

public class SocketConnection implements Connection {
  protected Socket socket;

  public SocketConnection(String host, int port) {
    try {
      this.socket = new Socket(host, port);
    } catch(Throwable t) {
      // rethrow throws the original itself, so a connect failure such as IOException leaves the
      // constructor unchecked; this throw only satisfies the compiler.
      throw rethrow(t);
    }
  }

  @Override
  public DataOutputStream openDataOutput() throws IOException {
    return new DataOutputStream(this.openOutputStream());
  }

  @Override
  public void close() throws IOException {
    this.socket.close();
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return this.socket.getInputStream();
  }

  @Override
  public DataInputStream openDataInput() throws IOException {
    return new DataInputStream(this.openInputStream());
  }

  public OutputStream openOutputStream() throws IOException {
    return Net.out(this.socket);
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the throwable passes through unchanged.
    throw (T) thrown;
  }
}
