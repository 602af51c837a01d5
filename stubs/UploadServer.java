/*
 * Stand-in for the registration upload server (https://upload.example/service/doUpload.do), which
 * can't be had here. Start it with: java -cp target/test-classes UploadServer PORT FOLDER
 * It takes the multipart POST that the MIDlet's Send makes, keeps the part named "file1" as a file
 * in FOLDER, prints it and answers 200; a request without that part gets 400.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UploadServer implements HttpHandler
{
    public File folder;
    public int received;

    public UploadServer(File uploadFolder)
    {
        folder = uploadFolder;
    }

    public static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new UploadServer(folder));
        server.start();
        return server;
    }

    public static void main(String args[]) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Upload server on port " + args[0] + ", keeping uploads in " + args[1]);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte chunk[] = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;)
            body.write(chunk, 0, n);
        String file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("ISO-8859-1"));
        int status = 400;
        if (file != null)
        {
            folder.mkdirs();
            received++;
            FileOutputStream out = new FileOutputStream(new File(folder, "upload-" + received + ".xml"));
            out.write(file.getBytes("ISO-8859-1"));
            out.close();
            System.out.println(file);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    // The content of the part named "file1", found by the boundary that the Content-Type names
    static String filePart(String contentType, String body)
    {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0)
            return null;
        String boundary = "--" + contentType.substring(at + 9);
        for (int start = body.indexOf(boundary); start >= 0;)
        {
            int next = body.indexOf("\r\n" + boundary, start + boundary.length());
            if (next < 0)
                return null;
            String part = body.substring(start + boundary.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).indexOf("name=\"file1\"") >= 0)
                return part.substring(headersEnd + 4);
            start = next + 2;
        }
        return null;
    }
}
