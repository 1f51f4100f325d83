/*
 * Declares a stream link to the game server that hands out data output, data input and raw input
 * streams, and can be closed.
 */
package connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream connection to the game server.
 */
public interface Connection {
  DataOutputStream openDataOutput() throws IOException;

  DataInputStream openDataInput() throws IOException;

  InputStream openInputStream() throws IOException;

  void close() throws IOException;
}
