package app.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpFetcher {

    /**
     * Opens a GET of url and returns its body stream; the caller reads and closes it. An error
     * status or no network throws.
     */
    public static InputStream openStream(String url) throws IOException {
        return new URL(url).openStream();
    }
}
