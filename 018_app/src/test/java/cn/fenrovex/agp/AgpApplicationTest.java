package cn.fenrovex.agp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AgpApplicationTest {

    @Autowired
    TestRestTemplate http;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void startsOnMariaDbAndAnswersHttp() {
        assertTrue(jdbc.queryForObject("select database()", String.class).startsWith("agp"));
        ResponseEntity<String> answer = http.getForEntity("/no-such-page", String.class);
        assertEquals(404, answer.getStatusCodeValue());
        assertTrue(answer.getBody().contains("/no-such-page"));
    }
}
