package cn.fenrovex.agp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the platform: every part on the class path under cn.fenrovex.agp, and the app loaded from cn.app.
 */
@SpringBootApplication(scanBasePackages = {"cn.fenrovex.agp", "cn.app"})
public class AgpApplication {

    public static void main(String[] args) {
        SpringApplication.run(AgpApplication.class, args);
    }
}
