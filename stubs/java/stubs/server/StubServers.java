/*
 * Stand-in: starts the stub servers, working replacements for the servers the code talks to (none can be had here),
 * on 127.0.0.1. Each is a class of this package with a public static start(); the program reaches it through a
 * setting that points the host named in the code at this machine.
 */
package stubs.server;

public final class StubServers {

    private static final String[] SERVERS = {
            "stubs.server.AppServer", "stubs.server.ContentServer", "stubs.server.ReaderServer",
            "stubs.server.TimesServer", "stubs.server.OlderServer", "stubs.server.SdkServer"};

    private StubServers() {
    }

    public static synchronized void startAll() {
        // Robolectric loads this class anew in each of its sandboxes: the servers are started once a JVM
        if (System.getProperties().put(StubServers.class.getName(), "started") != null) {
            return;
        }
        for (String name : SERVERS) {
            try {
                Class.forName(name).getMethod("start").invoke(null);
            } catch (ClassNotFoundException absent) {
                // that part's server isn't written yet
            } catch (ReflectiveOperationException e) {
                if (!(rootCause(e) instanceof java.net.BindException)) {
                    throw new IllegalStateException(name, e);
                }
                // another run on this machine serves that port already
                System.err.println(name + ": its port is taken; using the server that holds it");
            }
        }
    }

    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
