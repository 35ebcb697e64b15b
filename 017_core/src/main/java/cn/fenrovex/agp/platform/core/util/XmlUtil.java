package cn.fenrovex.agp.platform.core.util;

import cn.fenrovex.agp.platform.core.app.AppException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * XML helpers: JAXB bean binding and dom4j parsing.
 */
public class XmlUtil {

    /**
     * Writes an untyped value as its text and reads it back as text.
     */
    public static class ObjectAdapter extends XmlAdapter<String, Object> {

        @Override
        public Object unmarshal(String v) {
            return v;
        }

        @Override
        public String marshal(Object v) {
            // Null gives null, so no text is written.
            return v == null ? null : String.valueOf(v);
        }
    }

    /**
     * One JAXBContext per class, kept for the process lifetime, because building a context is
     * costly.
     */
    private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

    private static JAXBContext context(Class<?> cls) throws JAXBException {
        JAXBContext ctx = contexts.get(cls);
        if (ctx == null) {
            ctx = JAXBContext.newInstance(cls);
            contexts.put(cls, ctx);
        }
        return ctx;
    }

    /**
     * Reads XML into an object of the class (JAXB); the root element name need not match when the
     * class has no @XmlRootElement.
     */
    public static <T> T xmlToBean(String xml, Class<T> cls) {
        try {
            Unmarshaller unmarshaller = context(cls).createUnmarshaller();
            // With @XmlRootElement the root name must match the class. The declared-type unmarshal
            // below accepts any root name.
            if (cls.isAnnotationPresent(XmlRootElement.class))
                return cls.cast(unmarshaller.unmarshal(new StringReader(xml)));
            JAXBElement<T> element = unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), cls);
            return element.getValue();
        } catch (JAXBException e) {
            throw new AppException(e);
        }
    }

    /**
     * Writes an object as XML: a Map as one element per entry under a root named after its class,
     * any other object through JAXB.
     */
    @SuppressWarnings("unchecked")
    public static String beanToXml(Object bean) {
        if (bean == null)
            return null;
        if (bean instanceof Map) {
            Document doc = DocumentHelper.createDocument();
            // Root named after the map class, e.g. a HashMap gives <HashMap>. Keys become element
            // names.
            Element root = doc.addElement(bean.getClass().getSimpleName());
            writeMap(root, (Map<Object, Object>) bean);
            // Only the root element is written, with no XML declaration.
            return root.asXML();
        }
        try {
            Class<Object> cls = (Class<Object>) bean.getClass();
            Marshaller marshaller = context(cls).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter writer = new StringWriter();
            if (cls.isAnnotationPresent(XmlRootElement.class)) {
                marshaller.marshal(bean, writer);
            } else {
                // e.g. class OrderItem gives the root <orderItem>.
                String name = Character.toLowerCase(cls.getSimpleName().charAt(0)) + cls.getSimpleName().substring(1);
                marshaller.marshal(new JAXBElement<>(new QName(name), cls, bean), writer);
            }
            return writer.toString();
        } catch (JAXBException e) {
            throw new AppException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeMap(Element parent, Map<Object, Object> map) {
        for (Map.Entry<Object, Object> en : map.entrySet()) {
            Element e = parent.addElement(String.valueOf(en.getKey()));
            Object v = en.getValue();
            // Nested maps become nested elements. A null value gives an empty element.
            if (v instanceof Map)
                writeMap(e, (Map<Object, Object>) v);
            else if (v != null)
                e.setText(String.valueOf(v));
        }
    }

    public static Document strToDocument(String xml) {
        try {
            return reader().read(new StringReader(xml));
        } catch (DocumentException | SAXException e) {
            throw new AppException(e);
        }
    }

    /**
     * Parses a fragment without a single root (e.g. "&lt;a/&gt;&lt;b/&gt;") into its detached top-level
     * nodes.
     */
    public static List<Node> parseXmlNoRoot2(String xml) {
        // The wrapper makes the fragment one well-formed document. Text between elements also
        // becomes nodes.
        Element root = strToDocument("<root>" + (xml == null ? "" : xml) + "</root>").getRootElement();
        List<Node> nodes = new ArrayList<>();
        // Iterates over a copy because detach() removes each node from root.content().
        for (Node n : new ArrayList<>(root.content())) {
            nodes.add(n.detach());
        }
        return nodes;
    }

    /**
     * The text of each child element of the root, by element name.
     */
    public static Map<String, String> parseXml(InputStream in) {
        try {
            Document doc = reader().read(in);
            return childTexts(doc.getRootElement());
        } catch (DocumentException | SAXException e) {
            throw new AppException(e);
        }
    }

    /**
     * A reader that loads no external entity or DTD.
     */
    private static SAXReader reader() throws SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    private static Map<String, String> childTexts(Element element) {
        Map<String, String> map = new LinkedHashMap<>();
        // Only direct children, each with its own trimmed text. A repeated name keeps the last
        // element's text.
        for (Element e : element.elements())
            map.put(e.getName(), e.getTextTrim());
        return map;
    }

    /**
     * Same as parseXml for XML text; null or blank text gives an empty map.
     */
    public static Map<String, String> parseParam(String xml) {
        if (xml == null || xml.trim().isEmpty())
            return new HashMap<>();
        return childTexts(strToDocument(xml).getRootElement());
    }

    /**
     * The child elements of the root.
     */
    public static List<Element> parseParamToElem(String xml) {
        if (xml == null || xml.trim().isEmpty())
            return new ArrayList<>();
        return strToDocument(xml).getRootElement().elements();
    }

    /**
     * Rows under the root: each child element is a row keyed by its "id" (or "name") attribute,
     * else by its element name (with an index when repeated); a row maps its attributes and child
     * elements to their text.
     */
    public static Map<String, Map<String, String>> parseRowData(String xml) {
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        if (xml == null || xml.trim().isEmpty())
            return rows;
        int index = 0;
        for (Element row : strToDocument(xml).getRootElement().elements()) {
            Map<String, String> values = new LinkedHashMap<>();
            for (org.dom4j.Attribute a : row.attributes())
                values.put(a.getName(), a.getValue());
            // A child element named like an attribute replaces the attribute's value.
            values.putAll(childTexts(row));
            String key = row.attributeValue("id");
            if (key == null)
                key = row.attributeValue("name");
            if (key == null)
                key = rows.containsKey(row.getName()) ? row.getName() + index : row.getName();
            rows.put(key, values);
            index++;
        }
        return rows;
    }
}
