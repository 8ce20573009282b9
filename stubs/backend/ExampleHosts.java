// Stand-in for the app's backend, which can't be had: sends every *.example URL (http and https) to the
// backend stand-in on 127.0.0.1; the port is read from the System property "backend.port" at each connection.
package backend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class ExampleHosts {
    // the factory can be set once per JVM, even when another classloader loads this class
    private static final String INSTALLED = "backend.hosts.installed";
    private static boolean installed;

    public static synchronized void install(int port) {
        System.setProperty("backend.port", String.valueOf(port));
        if (installed || System.getProperty(INSTALLED) != null) {
            installed = true;
            return;
        }
        final URL jdkHttp;
        final URL jdkHttps;
        try {
            // made before the factory is set, so they carry the JDK's handlers
            jdkHttp = new URL("http://127.0.0.1/");
            jdkHttps = new URL("https://127.0.0.1/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler(jdkHttp, jdkHttp)
                : "https".equals(protocol) ? handler(jdkHttp, jdkHttps) : null);
        System.setProperty(INSTALLED, "true");
        installed = true;
    }

    private static URLStreamHandler handler(final URL jdkHttp, final URL jdk) {
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (u.getHost() != null && u.getHost().endsWith(".example")) {
                    String local = "http://127.0.0.1:" + System.getProperty("backend.port") + u.getFile();
                    return new URL(jdkHttp, local).openConnection();
                }
                return new URL(jdk, u.toString()).openConnection();
            }
        };
    }
}
