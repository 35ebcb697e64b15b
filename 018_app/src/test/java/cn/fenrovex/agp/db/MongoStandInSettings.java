package cn.fenrovex.agp.db;

import cn.fenrovex.agp.stubs.mongo.MongoServerStandIn;

import de.bwaldvogel.mongo.MongoServer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Starts the MongoDB stand-in once in the test JVM and, before AppDbConfig reads the settings of a
 * program the tests start, adds two databases of type Mongo on it: MongoDb (database agp) and MongoDb2
 * (database agp2). Registered in META-INF/spring.factories of the tests.
 */
public class MongoStandInSettings implements EnvironmentPostProcessor {
    /**
     * static, so one server serves every program the JVM starts
     */
    static MongoServer server;

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication application) {
        // called for each program that is started; only the first call starts the server
        if (server == null)
            server = MongoServerStandIn.start(0);
        String url = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort() + "/";
        Map<String, Object> settings = new HashMap<>();
        settings.put("custom.datasource.names", env.getProperty("custom.datasource.names") + ",mongodb,mongodb2");
        settings.put("mongodb.name", "MongoDb");
        settings.put("mongodb.type", "Mongo");
        settings.put("mongodb.url", url + "agp");
        settings.put("mongodb2.name", "MongoDb2");
        settings.put("mongodb2.url", url + "agp2");
        // first, so these settings override the same keys from the application's own files
        env.getPropertySources().addFirst(new MapPropertySource("mongoStandIn", settings));
    }
}
