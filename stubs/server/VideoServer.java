// Stand-in for the upload/download server, which can't be had: a small HTTP server on 127.0.0.1
// that stores what is uploaded in a folder and serves it back. HTTP is the JDK's server, the
// multipart form is read with OkHttp's MultipartReader.
//   POST (multipart form): stores video_file under its file name and answers 200 with
//     {"data":{"encoder_request_uuid":"<new UUID>"}} when video_file_sha1 is the SHA-1 of the bytes
//     received, else 400.
//   GET /NAME: the stored file NAME, with the header x-bz-content-sha1, or 404.
// Run: java server.VideoServer PORT FOLDER (see the README).
package server;

import app.bradevex.danz.HashUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public final class VideoServer {
  private static final Pattern DISPOSITION =
      Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
  }

  /** Starts serving folder on the loopback address; port 0 takes a free one. */
  public static HttpServer start(int port, File folder) throws IOException {
    folder.mkdirs();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      try (exchange) {
        if ("POST".equals(exchange.getRequestMethod())) {
          upload(exchange, folder);
        } else {
          download(exchange, new File(folder, exchange.getRequestURI().getPath().substring(1)));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    server.start();
    return server;
  }

  private static void upload(HttpExchange exchange, File folder) throws Exception {
    String boundary = MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")).parameter("boundary");
    Map<String, String> fields = new HashMap<>();
    File received = File.createTempFile("upload", ".part", folder);
    String fileName = null;
    try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
      for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
        Matcher disposition = DISPOSITION.matcher(part.headers().get("Content-Disposition"));
        disposition.find();
        if (disposition.group(2) != null) {
          fileName = disposition.group(2);
          Files.copy(part.body().inputStream(), received.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
          fields.put(disposition.group(1), part.body().readUtf8());
        }
      }
    }
    if (fileName != null && HashUtils.sha1Hex(received).equals(fields.get("video_file_sha1"))) {
      Files.move(received.toPath(), new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
      answer(exchange, 200, ("{\"data\":{\"encoder_request_uuid\":\"" + UUID.randomUUID() + "\"}}").getBytes(StandardCharsets.UTF_8));
    } else {
      received.delete();
      answer(exchange, 400, "{\"error\":\"video_file does not match video_file_sha1\"}".getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void download(HttpExchange exchange, File file) throws Exception {
    if (!file.isFile()) {
      answer(exchange, 404, new byte[0]);
      return;
    }
    exchange.getResponseHeaders().add("x-bz-content-sha1", HashUtils.sha1Hex(file));
    answer(exchange, 200, Files.readAllBytes(file.toPath()));
  }

  private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
