package app.channels.indonesia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /** I/O copy buffer size */
    private final static int BUFFER_SIZE = 1024;

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        int bytesRead;
        // Copies until end of stream in chunks of up to 1024 bytes; neither stream is closed
        // here, and a read or write error is passed on to the caller.
        while ((bytesRead = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
           output.write(buffer, 0, bytesRead);
        }
    }
}
