package cn.fenrovex.agp.module.datasource.impl.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.fenrovex.agp.service.core.util.encrypt.EncryptType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The request and answer rules of the REST and SOAP callers: parameter encoding for queries, bodies
 * and forms, and the XML of SOAP parameters and answers.
 */
class InterfaceCallerRulesTest {

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    void restParametersAreEncodedForQueriesBodiesAndForms() {
        assertEquals(HttpMethod.PATCH, RestfulCaller.getRequestMethod("patch"));
        assertNull(RestfulCaller.getRequestMethod("FETCH"));

        // query: values encoded, names kept, null values left out, blank values empty
        assertEquals("q=a+b%26c&empty=&n=3", RestfulCaller.encodeGetParas(map("q", "a b&c", "empty", " ", "skip", null, "n", 3)));
        // a null key carries the raw text in place of the map
        assertEquals("raw=1", RestfulCaller.encodeGetParas(map(null, "raw=1", "x", "y")));
        // url query split into pairs: pairs without a name or "=" are dropped
        assertEquals("{a=1, b=%E4%B8%AD}", RestfulCaller.encodeParas("a=1&=2&c&b=中").toString());

        assertEquals("{\"name\":\"中\",\"n\":1}", RestfulCaller.encodePostPrams(map("name", "中", "n", 1)));
        assertEquals("<x/>", RestfulCaller.encodePostPrams(map("a", 1, null, "<x/>")));
        assertNull(RestfulCaller.encodePostPrams(null));

        // form: strings encoded, maps and lists as encoded JSON, other values as they print
        assertEquals("s=a+b&m=%7B%22k%22%3A1%7D&l=%5B1%2C2%5D&n=1.5&z=",
                RestfulCaller.encodeFormParams(map("s", "a b", "m", map("k", 1), "l", Arrays.asList(1, 2), "n", 1.5, "z", null)));
    }

    @Test
    void soapParametersAndAnswersMapToXml() throws Exception {
        Map<String, Object> answer = SoapCaller.xmlToMap("<r><item>1</item><item>2</item><one><v> x </v></one></r>");
        Map<String, Object> r = (Map<String, Object>) answer.get("r");
        assertEquals(Arrays.asList("1", "2"), r.get("item"));
        assertEquals("x", ((Map) r.get("one")).get("v"));

        StringBuilder sb = new StringBuilder();
        SoapCaller.map2XmlString(map("a", "1", "b", map("c", "2"), "d", null, "e", "A&B<C"), sb, null, null);
        assertEquals("<a>1</a><b><c>2</c></b><d></d><e>A&amp;B&lt;C</e>", sb.toString());
        sb.setLength(0);
        SoapCaller.map2XmlString(map("p", "abc"), sb, EncryptType.Base64, null);
        assertEquals("<p>YWJj</p>", sb.toString());

        // an XML text becomes child elements; a map's entries become siblings of the root's children
        Element root = DocumentHelper.createElement("req");
        SoapCaller.putSoapParam(root, "body", "<a>1</a><b><c>2</c></b>", true);
        SoapCaller.putSoapParam(root, null, map("k", "v"), false);
        assertEquals("<req><body><a>1</a><b><c>2</c></b></body><k>v</k></req>", root.asXML());
    }
}
