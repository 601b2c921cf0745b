/*
 * Stand-in for the SMS gateway, not the real one: it listens on 127.0.0.1 (port from the first
 * argument, 8002 when none), reads each frame that SMS2 and SocketToServer send, prints its
 * messages decoded, and answers OK, or ERR for a malformed frame.
 */
import cn.net.zalbefen.sms.util.SMS2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SmsGateway {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8002;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + port);
        while (true) {
            Socket sock = server.accept();
            try {
                sock.setSoTimeout(10000);
                serve(sock);
            } catch (Exception e) {
                System.out.println("connection failed: " + e);
            } finally {
                sock.close();
            }
        }
    }

    // Frame: six digits giving the length up to and including the first zero byte, then rows
    // "id,content,phone[,phone...]" separated by ';', every field the hex of its GBK bytes.
    static void serve(Socket sock) throws Exception {
        InputStream in = sock.getInputStream();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0) {
            frame.write(b);
        }
        String text = frame.toString("US-ASCII");
        StringBuilder lines = new StringBuilder();
        boolean ok = b == 0 && text.length() >= 6 && text.substring(0, 6).matches("[0-9]{6}")
                && Integer.parseInt(text.substring(0, 6)) == text.length() + 1;
        if (ok) {
            for (String row : text.substring(6).split(";", -1)) {
                String[] fields = row.split(",", -1);
                ok = ok && fields.length >= 3;
                for (String f : fields) {
                    ok = ok && f.matches("([0-9A-F]{2})+");
                }
                if (!ok) {
                    break;
                }
                StringBuilder phones = new StringBuilder(SMS2.byteToString(fields[2]));
                for (int i = 3; i < fields.length; i++) {
                    phones.append(",").append(SMS2.byteToString(fields[i]));
                }
                lines.append("id=").append(SMS2.byteToString(fields[0])).append(" phone=").append(phones)
                        .append(" text=").append(SMS2.byteToString(fields[1])).append("\n");
            }
        }
        System.out.print(ok ? lines.toString() : "malformed frame: " + text + "\n");
        OutputStream out = sock.getOutputStream();
        out.write((ok ? "OK" : "ERR").getBytes("US-ASCII"));
        out.write(0);
        out.flush();
        // Read whatever the client still sends until it closes.
        sock.shutdownOutput();
        while (in.read() >= 0) {
        }
    }
}
