/*
 * Stand-in for the broadcaster's data service (channel list, TV and radio guides, radio text).
 * It serves the files of a folder by request path, e.g. /media/RDS/LTV2.XML from
 * <folder>/media/RDS/LTV2.XML, and answers 404 for a file that is not there. It computes nothing.
 */
package com.talbetix.mobile.android.stubs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class DataServer {

    /**
     * Starts the server on a free local port over the folder and points the app's server.url
     * setting at it.
     */
    public static MockWebServer start(File folder) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(files(folder));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("server.url", server.url("/").toString());
        return server;
    }

    public static Dispatcher files(final File folder) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = new File(folder, request.getPath());
                if (!file.isFile()) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
