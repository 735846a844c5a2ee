/*
 * StubFileServer: a small stand-in for a remote data server, for trying and testing the viewer
 * without the network. It serves the files of one folder (datasets, and THREDDS catalog .xml
 * files) over HTTP on localhost only, answers byte-range requests as netCDF-Java reads remote
 * files with them, and optionally asks for HTTP basic authentication.
 *
 *   java stubs/StubFileServer.java <folder> <port> [user password [realm]]
 *
 * Port 0 picks a free port; the URL of the folder is printed. Tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubFileServer {

  private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

  private final File folder_;
  private final HttpServer server_;

  /**
   * Starts serving the folder on the port (0 = any free one); with a user, every request must
   * carry that user and password.
   */
  public StubFileServer(File folder, int port, String user, String password, String realm)
      throws IOException {
    folder_ = folder.getCanonicalFile();
    server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    var context = server_.createContext("/", this::handle);
    if (user != null) {
      context.setAuthenticator(new BasicAuthenticator(realm) {
        @Override
        public boolean checkCredentials(String u, String p) {
          return user.equals(u) && password.equals(p);
        }
      });
    }
    server_.start();
  }

  public int getPort() {
    return server_.getAddress().getPort();
  }

  /** The URL of a file of the folder. */
  public String url(String name) {
    return "http://localhost:" + getPort() + "/" + name;
  }

  public void stop() {
    server_.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String method = ex.getRequestMethod();
      File f = new File(folder_, ex.getRequestURI().getPath()).getCanonicalFile();
      if (!f.isFile() || !f.getPath().startsWith(folder_.getPath() + File.separator)) {
        ex.sendResponseHeaders(404, -1);
        return;
      }
      if (!method.equals("GET") && !method.equals("HEAD")) {
        ex.sendResponseHeaders(405, -1);
        return;
      }
      long length = f.length();
      long first = 0;
      long last = length - 1;
      int status = 200;
      String range = ex.getRequestHeaders().getFirst("Range");
      Matcher m = (range == null) ? null : RANGE.matcher(range.trim());
      // A Range header that is not one single byte range, such as a list of several ranges, is
      // ignored here and the whole file is sent with 200; an HTTP server that supports
      // multipart/byteranges can answer such a list with 206.
      if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
        if (m.group(1).isEmpty()) {
          first = Math.max(0, length - Long.parseLong(m.group(2)));
        } else {
          first = Long.parseLong(m.group(1));
          if (!m.group(2).isEmpty())
            last = Math.min(last, Long.parseLong(m.group(2)));
        }
        if (first > last) {
          ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
          ex.sendResponseHeaders(416, -1);
          return;
        }
        status = 206;
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
      }
      long count = last - first + 1;
      String name = f.getName();
      ex.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/xml"
          : name.endsWith(".html") ? "text/html" : "application/octet-stream");
      ex.getResponseHeaders().set("Accept-Ranges", "bytes");
      if (method.equals("HEAD")) {
        ex.getResponseHeaders().set("Content-Length", Long.toString(count));
        ex.sendResponseHeaders(status, -1);
        return;
      }
      ex.sendResponseHeaders(status, (count == 0) ? -1 : count);
      try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
        raf.seek(first);
        byte[] buf = new byte[65536];
        while (count > 0) {
          int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
          if (n < 0)
            break;
          out.write(buf, 0, n);
          count -= n;
        }
      }
    }
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2 && args.length != 4 && args.length != 5) {
      System.err.println("usage: java stubs/StubFileServer.java <folder> <port> [user password [realm]]");
      System.exit(2);
    }
    String user = (args.length > 2) ? args[2] : null;
    String password = (args.length > 2) ? args[3] : null;
    String realm = (args.length > 4) ? args[4] : "stub";
    StubFileServer s = new StubFileServer(new File(args[0]), Integer.parseInt(args[1]), user, password, realm);
    System.out.println("Serving " + s.folder_ + " at http://localhost:" + s.getPort() + "/"
        + ((user == null) ? "" : " (basic authentication, realm \"" + realm + "\")"));
  }
}
