/*
 * Runs CHttp.postFile against a JDK HttpServer on a free loopback port. The server records the
 * request's Content-Type header and its body, then answers with a status and reply chosen by each
 * test. One test uploads a multi-line file and checks the multipart layout, the returned body and
 * code, and the progress reports made through CHttp.addProg. The other gets a 403 with no file and
 * checks that the error body and status still come back.
 */
package com.df.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

/** CHttp.postFile uploads a file and its json field as multipart to a local listener. */
public class CHttpPostFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    String received;
    String contentType;

    /**
     * Port 0 lets the system pick a free port, which getAddress reads back to build the URL. The
     * handler keeps the whole request body as UTF-8 text so the tests can search it.
     */
    String start(final int code, final String reply) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) bo.write(b, 0, n);
            received = bo.toString("UTF-8");
            byte[] out = reply.getBytes("UTF-8");
            // Declaring the reply length up front sends the client a fixed-length body.
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up?act=x";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void uploadsFileAndJsonWithProgress() throws Exception {
        String url = start(200, "{\"ok\":\"1\"}");
        File f = tmp.newFile("a.txt");
        StringBuilder sb = new StringBuilder();
        // Builds 3000 lines, 25890 bytes in all: 15000 for "line" and the newlines plus 10890
        // digits. That is enough that more than one progress report is expected.
        for (int i = 0; i < 3000; i++) sb.append("line").append(i).append('\n');
        Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
        final ArrayList<Long> sent = new ArrayList<>();
        long tag = CHttp.addProg((total, size) -> {
            // Each progress call carries the file's full length as its total.
            assertEquals(f.length(), (long) total);
            sent.add(size);
        });
        // A one-element array that postFile fills with the HTTP status.
        int[] code = new int[1];

        String res = CHttp.postFile(tag, url, "at", f.getPath(), "json", "{\"zid\":\"5\"}", code);

        assertEquals(200, code[0]);
        assertEquals("{\"ok\":\"1\"}", res);
        // Takes the boundary as the header text after "boundary=", which is 9 characters long.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        assertTrue(contentType.startsWith("multipart/form-data"));
        // A boundary directly after the json value shows the json part is not the last part.
        assertTrue(received.contains("name=\"json\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n{\"zid\":\"5\"}\r\n--" + boundary));
        assertTrue(received.contains("name=\"at\"; filename=\"a.txt\""));
        // The file bytes come last, then the closing boundary with its trailing "--".
        assertTrue(received.contains("\r\n\r\n" + sb + "\r\n--" + boundary + "--\r\n"));
        assertTrue(sent.size() > 1);
        // The last report equals the file length, so every byte was counted as sent.
        assertEquals(f.length(), (long) sent.get(sent.size() - 1));
    }

    @Test
    public void errorStatusAndBodyComeBack() throws Exception {
        String url = start(403, "{\"ok\":\"0\",\"errcode\":\"1001001\"}");
        int[] code = new int[1];

        // With a null path no file part is sent. Tag 1 has no registered progress callback.
        String res = CHttp.postFile(1, url, "pic", null, "json", "{}", code);

        assertEquals(403, code[0]);
        assertEquals("{\"ok\":\"0\",\"errcode\":\"1001001\"}", res);
        assertTrue(!received.contains("filename="));
    }
}
