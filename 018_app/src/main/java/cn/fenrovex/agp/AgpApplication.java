package cn.fenrovex.agp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;

/**
 * Starts the platform: every part on the class path under cn.fenrovex.agp, and the app loaded from cn.app.
 * MongoDB databases are the named ones of the settings (bean "Mongo" of 004_db), so Spring Boot's own
 * client to localhost:27017 is left out.
 */
@SpringBootApplication(scanBasePackages = {"cn.fenrovex.agp", "cn.app"},
    exclude = {MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
public class AgpApplication {

    // Scanning both base packages lets the app's beans in cn.app be found, although this class
    // sits in cn.fenrovex.agp.
    public static void main(String[] args) {
        SpringApplication.run(AgpApplication.class, args);
    }
}
