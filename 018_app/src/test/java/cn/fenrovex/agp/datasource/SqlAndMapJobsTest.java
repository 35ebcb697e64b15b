/*
 * Calls the datasource service for work other than page data: running SQL configured under an id,
 * matching city names to map cities, serving map GeoJSON, and forwarding a plate look-up to an
 * outside HTTP service. Expected values come from direct database reads or from the seeded map
 * data. The look-up test starts a small local HTTP server and passes its address and key to the
 * application through system properties, which are cleared again afterwards.
 */
package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.fenrovex.agp.platform.core.app.PathFileHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Configured SQL, map cities and the plate address look-up through /api/datasourceservice.
 */
class SqlAndMapJobsTest extends ApiJobsTestBase {

    static final String DS = "/api/datasourceservice/";

    @Test
    void executeSqlCmdRunsTheConfiguredSql() {
        // The expected count is read straight from the table, so the test holds however many
        // grade-1 customers exist.
        int vips = jdbc.queryForObject("select count(1) from customer where GRADE = 1", Integer.class);
        JSONObject result = ok(DS + "executeSqlCmd", "{\"sqlId\":\"demo_customer_count\",\"inputArgument\":{\"GRADE\":1}}");
        // The configured SQL's one row comes back under singleResult, with its column CNT.
        assertEquals(vips, result.getJSONObject("singleResult").getIntValue("CNT"));
        // an id the model does not configure runs nothing
        assertNull(call(DS + "executeSqlCmd", "{\"sqlId\":\"no_such_sql\"}").getBody());
    }

    @Test
    void fetchChartPathDataMatchesCityNamesAndAliases() {
        JSONArray cities = ok(DS + "FetchChartPathData", "{\"inputArgument\":{\"citynames\":[\"Northtown\",\"South City\",\"Nowhere\"]}}");
        // "Nowhere" matches no city, so two of the three names come back, in the order they were
        // asked.
        assertEquals(2, cities.size());
        assertEquals("D110", cities.getJSONObject(0).getString("cityid"));
        // Northtown is matched through its alias, and ALIASNAME carries the matched name.
        assertEquals("Northtown", cities.getJSONObject(0).getString("ALIASNAME"));
        assertEquals("South City", cities.getJSONObject(1).getString("cityname"));
    }

    @Test
    void getMapCityGivesGeoJson() {
        // the answers are kept as files under the application root once made: start without them
        for (String id : new String[]{"D100", "D120"}) {
            // The return value of delete is ignored, so a file that is already missing does no
            // harm.
            new File(PathFileHelper.unionFilePath(PathFileHelper.getApplicationRootPath(false), "static/assets/lib/areajson", id + ".json")).delete();
        }
        JSONObject province = JSON.parseObject(http.getForObject(DS + "getMapCity?id=D100", String.class));
        assertEquals("FeatureCollection", province.getString("type"));
        // Province D100 is answered with two features.
        assertEquals(2, province.getJSONArray("features").size());
        JSONObject city = JSON.parseObject(http.getForObject(DS + "getMapCity?id=D120", String.class));
        assertEquals("South City", city.getJSONObject("properties").getString("name"));
        // Index 1 of the centroid is its second coordinate.
        assertEquals(39.7, city.getJSONObject("properties").getJSONArray("centroid").getDoubleValue(1), 0.001);
        // The first ring of the first polygon in the city's geometry has four points.
        assertEquals(4, city.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getJSONArray(0).size());
    }

    @Test
    void getTxAddressAsksTheConfiguredService() throws Exception {
        // a local stand-in for the plate address service: it answers from the query it is sent
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Splits the raw query on & and =, with no URL decoding, so the values sent stay plain. It
        // echoes q, encodedId, and add joined to userId with a hyphen.
        server.createContext("/api/indexPage/numPlateInfo", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                // A pair with no = is stored with an empty value.
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            byte[] body = JSON.toJSONString(Map.of("key", query.get("q"), "plate", query.get("encodedId"),
                "address", query.get("add") + "-" + query.get("userId"))).getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The server was bound to port 0, so the system chose a free port, which is read back here
        // to build the URL.
        System.setProperty("txaddress.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/indexPage/numPlateInfo");
        System.setProperty("txaddress.key", "test-key");
        try {
            // The answer shows the key sent as q, the id as encodedId, and add and userId passed
            // through.
            JSONObject answer = ok(DS + "getTxAddress", "{\"id\":\"A12345\",\"add\":\"North\",\"userId\":\"u7\"}");
            assertEquals("test-key", answer.getString("key"));
            assertEquals("A12345", answer.getString("plate"));
            assertEquals("North-u7", answer.getString("address"));
        } finally {
            System.clearProperty("txaddress.url");
            System.clearProperty("txaddress.key");
            server.stop(0);
        }
    }
}
