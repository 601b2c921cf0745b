/*
 * Runs a one-thread loopback server on the YDPORT port that serves one connection at a time. For
 * each connection it records the frame as ASCII text, replies with the fixed answer plus a zero
 * byte, and waits for the client to close before closing its own end. Tests read frames directly,
 * or through message, which checks the length header and hex-decodes each field. Closing the
 * server socket makes accept throw, which ends the loop.
 */
package cn.net.zalbefen.sms.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test gateway on the configured port: keeps each frame read up to its first zero byte and
 * answers it with the given word.
 */
public class TestGateway implements Closeable {
    /**
     * Synchronized because the accept thread adds to it while the test thread reads it.
     */
    public final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket server;
    private final Thread thread;

    public TestGateway(final String answer) throws IOException {
        int port = Integer.parseInt(new ConfigReader().getString("YDPORT"));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        try {
                            InputStream in = s.getInputStream();
                            ByteArrayOutputStream frame = new ByteArrayOutputStream();
                            int b;
                            // The test "> 0" stops at the zero terminator or at end of stream, and
                            // leaves out the zero byte. So a frame cut short is recorded as is.
                            while ((b = in.read()) > 0) {
                                frame.write(b);
                            }
                            // US-ASCII is enough, since the header is digits and the fields are
                            // hex.
                            frames.add(frame.toString("US-ASCII"));
                            s.getOutputStream().write((answer + "\0").getBytes("US-ASCII"));
                            // Shutting down output tells the client the answer is complete.
                            // Draining input until the client's end of stream keeps the close from
                            // cutting off anything the client still writes.
                            s.shutdownOutput();
                            while (in.read() >= 0) {
                            }
                        } finally {
                            s.close();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** id, content and phone of frame n, decoded, after checking its length header */
    public String[] message(int n) {
        String frame = frames.get(n);
        // The header counts everything up to and including the zero byte. For example, an
        // 11-character frame must carry 000012.
        assertEquals(frame.length() + 1, Integer.parseInt(frame.substring(0, 6)));
        // Splits on commas only, so it assumes a single id,content,phone row.
        String[] fields = frame.substring(6).split(",");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = SMS2.byteToString(fields[i]);
        }
        return fields;
    }

    public void close() throws IOException {
        server.close();
        // The port is free only once a pending accept has returned.
        try {
            // Waits up to one second for the loop to leave accept and exit, so the port is free
            // for the next gateway.
            thread.join(1000);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
