package com.fenvolin.lib.daemon;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP server on this device's loopback interface: each GET request's path and query
 * go to the request handler, whose answer is sent back as JSON. start() fails when the port is
 * taken; the server marks HttpService running while it accepts and stopped when it ends.
 */
final class CommandServer {

    private final int port;
    private CommandRequestHandler handler;

    CommandServer(Context context, int port) {
        this.port = port;
    }

    void setRequestHandler(CommandRequestHandler handler) {
        this.handler = handler;
    }

    void start() throws IOException {
        final ServerSocket socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        HttpService.setServerStatus(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!socket.isClosed()) {
                        Socket client = socket.accept();
                        try {
                            answer(client);
                        } catch (IOException e) {
                            HttpService.log.error("command request failed", e);
                        } finally {
                            client.close();
                        }
                    }
                } catch (IOException e) {
                    HttpService.log.error("command server stopped", e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    HttpService.setServerStatus(false);
                }
            }
        }, "command-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        String body;
        int code = 200;
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !"GET".equals(parts[0]) || handler == null) {
            code = 400;
            body = "{\"status\":400}";
        } else {
            Uri uri = Uri.parse("http://localhost" + parts[1]);
            Map<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            body = handler.handle(uri.getPath(), params);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
