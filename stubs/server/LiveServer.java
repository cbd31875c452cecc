// Replacement for the outside servers that the app talks to, which can't be had here (see README):
// the live thread's page and the app's push registration server, on this machine.
//
//   java stubs/server/LiveServer.java [updates file] [port]     (defaults: updates.txt, 8765)
//
// GET /live lists the updates of the file, newest first, as the page that UpdateService reads;
// GET /live?before=NAME lists only those newer than the update NAME. The file is read again on
// each request; each line is one update, its fields split by tabs:
//   NAME <tab> ISO date and time <tab> AUTHOR <tab> TEXT    (*words* in TEXT are bold)
// POST /register takes {"_id": "ID"}, keeps the id and answers 200; a body with no id gets 400.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveServer {
  private static final Pattern ID = Pattern.compile("\"_id\"\\s*:\\s*\"([^\"]+)\"");

  private final HttpServer server;
  private final Path updates;
  private final List<String> registered = new CopyOnWriteArrayList<>();

  public static void main(String[] args) throws IOException {
    Path file = Paths.get(args.length > 0 ? args[0] : "updates.txt");
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
    start(port, file);
    System.out.println("Serving " + file + " on http://localhost:" + port + "/live");
  }

  public static LiveServer start(int port, Path updates) throws IOException {
    return new LiveServer(port, updates);
  }

  private LiveServer(int port, Path updates) throws IOException {
    this.updates = updates;
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/live", this::live);
    server.createContext("/register", this::register);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** The registration ids posted so far, oldest first. */
  public List<String> registered() {
    return registered;
  }

  private void live(HttpExchange exchange) throws IOException {
    List<String[]> items = new ArrayList<>();
    for (String line : Files.readAllLines(updates, StandardCharsets.UTF_8)) {
      String[] fields = line.split("\t", 4);
      if (fields.length == 4) {
        items.add(fields);
      }
    }
    items.sort(Comparator.comparing((String[] item) -> OffsetDateTime.parse(item[1])).reversed());
    String query = exchange.getRequestURI().getQuery();
    if (query != null && query.startsWith("before=")) {
      String before = query.substring("before=".length());
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i)[0].equals(before)) {
          items = items.subList(0, i);
          break;
        }
      }
    }
    StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>\n");
    for (String[] item : items) {
      String text = escape(item[3]).replaceAll("\\*([^*]+)\\*", "<strong>$1</strong>");
      page.append("<div class=\"thing\" data-fullname=\"").append(escape(item[0])).append("\">")
          .append("<time datetime=\"").append(escape(item[1])).append("\">").append(escape(item[1]))
          .append("</time><div class=\"md\"><p>").append(text).append("</p>")
          .append("<a href=\"/u/").append(escape(item[2])).append("\">/u/").append(escape(item[2]))
          .append("</a></div></div>\n");
    }
    page.append("</body></html>\n");
    answer(exchange, 200, "text/html; charset=utf-8", page.toString());
  }

  private void register(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher matcher = ID.matcher(body);
    if (!"POST".equals(exchange.getRequestMethod()) || !matcher.find()) {
      answer(exchange, 400, "text/plain", "no id\n");
      return;
    }
    registered.add(matcher.group(1));
    answer(exchange, 200, "text/plain", "registered\n");
  }

  private static void answer(HttpExchange exchange, int status, String type, String body)
      throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
