/*
 * Stand-in for a MongoDB server, which does not run here: mongo-java-server (de.bwaldvogel) with its
 * in-memory back end, speaking MongoDB's wire protocol on 127.0.0.1. Tests start it with start(0);
 * main starts it on the port given (default 27017) and runs until stopped, so that a database of
 * type Mongo in the settings (url mongodb://127.0.0.1:PORT/DATABASE) can point at it. Data lives as
 * long as the process.
 */
package cn.fenrovex.agp.stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoServerStandIn {

    private MongoServerStandIn() {
    }

    /** A server on 127.0.0.1 at port (0: a free one); its url is mongodb://127.0.0.1:getLocalAddress().getPort(). */
    public static MongoServer start(int port) {
        // In memory: data lasts only while the process runs, unlike MongoDB.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) {
        MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        System.out.println("MongoDB stand-in listening on mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
    }
}
