/*
 * Builds SOAP 1.1 request envelopes, posts them over HTTP and turns the XML replies into nested
 * maps. callService finds the target namespace (the caller's value, or one read from the service's
 * WSDL and cached per URL), fills the envelope template, prefixes an XML declaration, sends it as
 * a UTF-8 POST with timeouts, and stores the parsed reply in a WebServiceResult with the sent
 * message and URL. Public static helpers also build parameter XML from maps, optionally passing
 * leaf text through EncryptHelper, and copy element text back into template maps. Two static maps
 * are shared by all callers: the namespace cache and a per-URL server-language marker, both
 * written while a WSDL is read.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.EncryptHelper;
import cn.fenrovex.agp.service.core.util.encrypt.EncryptType;
import cn.fenrovex.agp.service.model.webservice.WebServiceResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;
import org.xml.sax.SAXException;

public class SoapCaller {
    private static Logger LOG = LoggerFactory.getLogger(SoapCaller.class);

    /**
     * Markers written into _xmlLangauages for each URL whose WSDL is fetched.
     */
    private static final String languageManufacturer_normal = "normal";
    private static final String languageManufacturer_microsoft = "microsoft";

    /**
     * Keyed by the URL exactly as passed to callService; only non-blank namespaces are stored, and
     * a hit skips the WSDL fetch for that URL.
     */
    private static Map<String, String> _xmlNamespaces = new LinkedHashMap<>();
    /**
     * Reset to the normal marker on every WSDL fetch, then set to the microsoft marker if any root
     * namespace URI contains "microsoft".
     */
    private static Map<String, String> _xmlLangauages = new ConcurrentHashMap<>();

    /**
     * String.replace swaps every occurrence, so the method name fills both the opening and closing
     * tags; the parameter XML is inserted unescaped and must already be well-formed.
     */
    private static final String requestPattern = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tns=\"@@namespace@@\">\n" +
            "    <soapenv:Header/>\n" +
            "    <soapenv:Body>\n" +
            "        <tns:@@method@@>\n" +
            "            @@params@@\n" +
            "        </tns:@@method@@>\n" +
            "    </soapenv:Body>\n" +
            "</soapenv:Envelope>";


    public static WebServiceResult callService(String url, String namespace, String method, String xmlPars) {
        return callService(url, namespace, method, xmlPars, null);
    }

    /**
     * getNamespace runs before the supplied namespace is checked, so the WSDL is fetched (unless
     * cached) even when a namespace is given; a blank argument falls back to the discovered value,
     * which is "" if discovery failed.
     */
    public static WebServiceResult callService(String url, String namespace, String method, String xmlPars,Map<String,String> headers) {
        LOG.info("xmlParas =============> ");
        LOG.info(xmlPars);
        String ns = getNamespace(url);

        if ( StringUtils.isNotBlank(namespace) ) {
            ns = namespace;
        }

        String reqMsg = getReqMsg(url, xmlPars, ns, method);

        return send(url, method, ns, reqMsg,headers);
    }

    private static WebServiceResult send(String url, String method, String ns, String reqMsg, Map<String, String> headers) {
        // The message built from requestPattern already contains "<soapenv:Envelope", so here it
        // only gains the XML declaration.
        String inputParams = encodeParsToSoap(reqMsg);

        WebServiceResult result = new WebServiceResult();
        result.setParams(inputParams);
        result.setUrl(url);

        // The result records the exact message and URL before sending; any failure, including XML
        // parse errors of the reply, surfaces as AppException.
        try {
            result.setData(sendSoapRequest(url, ns, inputParams, method, result,headers));
            return result;
        } catch (Exception e) {
            LOG.error(e);
            throw new AppException(e);
        }
    }

    /**
     * 获取xml参数
     */
    private static String getReqMsg(String url, String xmlPars, String xmlNs, String methodName) {
        return requestPattern.replace("@@namespace@@", xmlNs)
                .replace("@@method@@", methodName)
                .replace("@@params@@", xmlPars);
    }

    /**
     * 将Soap参数封装到soap:body节点中，并返回
     *
     * @param reqMsg 请求报文
     */
    private static String encodeParsToSoap(String reqMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        // Example: "<a>1</a>" is wrapped in an Envelope with an empty Header and the fragment as
        // Body, while text already containing "<soapenv:Envelope" is used as is; an envelope under
        // another prefix such as "soap:" would be wrapped again.
        if(isEnvolopeBody(reqMsg)){
            sb.append(reqMsg);
        }else{
            sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" >\n");
            sb.append("<soapenv:Header/>\n");
            sb.append("<soapenv:Body>\n");
            sb.append(reqMsg);
            sb.append("</soapenv:Body>\n");
            sb.append("</soapenv:Envelope>\n");
        }
        return sb.toString();
    }

    /**
     * 通过URL获取XML Namespace
     */
    private static String getNamespace(String url) {
        if (_xmlNamespaces.containsKey(url)) {
            return _xmlNamespaces.get(url);
        }

        String name = "";
        URL address = null;
        try {
            if (url.toUpperCase().endsWith("?WSDL")) {
                address = new URL(url);
            } else {
                address = new URL(url + "?WSDL");
            }

            HttpURLConnection urlConnection = (HttpURLConnection) address.openConnection();
            setWebRequest(urlConnection);
            InputStream inputStream = urlConnection.getInputStream();

            String retXml = convertToString(inputStream);
            Document doc = XmlUtil.strToDocument(retXml);

            // 确定server端的语言，缺省为normal
            List<?> namespaces = doc.getRootElement().declaredNamespaces();
            _xmlLangauages.put(url, languageManufacturer_normal);

            for (Object n : namespaces) {
                Namespace ns = (Namespace) n;
                String uri = ns.getURI();
                if (uri != null && uri.contains("microsoft")) {
                    _xmlLangauages.put(url, languageManufacturer_microsoft);
                }
            }

            // Example: a first binding with type="tns:ServiceSoap" yields prefix "tns", whose URI
            // among the root's declared namespaces becomes the result; with no matching prefix the
            // result stays "".
            XPath xpath = doc.createXPath("/wsdl:definitions/wsdl:binding");
            Map<String, String> uris = new HashMap<>();
            uris.put("wsdl", "http://schemas.xmlsoap.org/wsdl/");
            xpath.setNamespaceURIs(uris);
            List<?> nodes = xpath.selectNodes(doc);

            if (nodes != null && nodes.size() > 0) {
                Element binding = (Element) nodes.get(0);
                String type = binding.attribute("type").getText();
                String namespacePrefix = type.split("\\:")[0];
                for (Object obj : namespaces) {
                    Namespace namespace = (Namespace) obj;
                    String prefix = namespace.getPrefix();
                    if (StringUtils.equals(prefix, namespacePrefix)) {
                        name = namespace.getURI();
                        break;
                    }
                }
            } else {
                // Without any wsdl:binding, the first targetNamespace attribute anywhere in the
                // document is used; if none exists "" is returned and nothing is cached.
                Node node = doc.selectSingleNode("//@targetNamespace");
                if(node==null) return "";
                name = node.getStringValue();
            }

            // Blank results are not cached, so the next call for this URL fetches the WSDL again.
            if (!StringUtils.isBlank(name)) {
                _xmlNamespaces.put(url, name);
            }
        } catch (IOException e) {
            // Only IOException is caught; the method then returns "" and callService continues
            // with whatever namespace the caller supplied.
            LOG.error("",e);
        }

        return name;
    }

    /**
     * 将输入流按utf-8读取为字符串
     */
    private static String convertToString(InputStream in) throws IOException {
        InputStreamReader iReader = new InputStreamReader(in, "utf-8");
        BufferedReader bReader = new BufferedReader(iReader);
        StringBuilder ret = new StringBuilder();
        String line = null;

        // Each line gets "\n" appended, so line endings become "\n" and non-empty input always
        // ends with one; closing the reader also closes the stream.
        while ((line = bReader.readLine()) != null) {
            ret.append(line + "\n");
        }
        bReader.close();

        return ret.toString();
    }

    /**
     * 设置请求头及超时
     */
    private static void setWebRequest(HttpURLConnection urlConnection) {
        // Applied both to the WSDL fetch and to the SOAP POST.
        urlConnection.setRequestProperty("Access-Control-Allow-Credentials", "true");
        // 链接服务器超时设定为20秒
        urlConnection.setConnectTimeout(20 * 1000);
        // 读取返回文本的超时设定 5分钟
        urlConnection.setReadTimeout(5 * 60 * 1000);
    }

    /**
     * 将xml转为map的结构
     *
     * @param xml
     * @return
     * @throws DocumentException
     */
    public static Map<String, Object> xmlToMap(String xml) throws DocumentException {
        // The returned map has one entry, keyed by the root's local name. Example:
        // <soap:Envelope><soap:Body><r><x>1</x></r></soap:Body></soap:Envelope> gives
        // {Envelope={Body={r={x=1}}}}.
        Map<String, Object> resultMap = new HashMap<>();
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        try {
            // External entities and external DTD loading are switched off before parsing; a parser
            // rejecting a feature turns the SAXException into a DocumentException.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            throw new DocumentException(ex);
        }
        Document document = reader.read(new StringReader(xml));

        Element root = document.getRootElement();
        parseElement(root, resultMap);

        return resultMap;
    }


    /**
     * Leaves map to trimmed text and attributes are ignored; getName gives the local name, so
     * same-named children from different namespaces merge. A repeated name turns into a List:
     * <r><i>a</i><i>b</i></r> gives {r={i=[a,b]}}, but a single <i> stays a String, so readers
     * must accept both shapes; HashMap loses sibling order.
     */
    private static void parseElement(Element element, Map<String, Object> resultMap) {
        List<Element> childElements = element.elements();
        if (childElements.isEmpty()) {
            resultMap.put(element.getName(), element.getTextTrim());
        } else {
            Map<String, Object> childMap = new HashMap<>();
            for (Element childElement : childElements) {
                String childName = childElement.getName();
                if (childMap.containsKey(childName)) {
                    Object childObject = childMap.get(childName);
                    if (childObject instanceof List) {
                        List<Object> childList = (List<Object>) childObject;
                        childList.add(parseElement(childElement));
                    } else {
                        List<Object> childList = new ArrayList<>();
                        childList.add(childObject);
                        childList.add(parseElement(childElement));
                        childMap.put(childName, childList);
                    }
                } else {
                    childMap.put(childName, parseElement(childElement));
                }
            }
            resultMap.put(element.getName(), childMap);
        }
    }


    /**
     * Same folding as the two-argument version, but returns the value so it can be placed under
     * the parent's key or appended to a list.
     */
    private static Object parseElement(Element element) {
        List<Element> childElements = element.elements();
        if (childElements.isEmpty()) {
            return element.getTextTrim();
        } else {
            Map<String, Object> childMap = new HashMap<>();
            for (Element childElement : childElements) {
                String childName = childElement.getName();
                if (childMap.containsKey(childName)) {
                    Object childObject = childMap.get(childName);
                    if (childObject instanceof List) {
                        List<Object> childList = (List<Object>) childObject;
                        childList.add(parseElement(childElement));
                    } else {
                        List<Object> childList = new ArrayList<>();
                        childList.add(childObject);
                        childList.add(parseElement(childElement));
                        childMap.put(childName, childList);
                    }
                } else {
                    childMap.put(childName, parseElement(childElement));
                }
            }
            return childMap;
        }
    }


    /**
     * 发送请求
     *
     * @param url
     * @param ns
     * @param inputParas
     * @param method
     * @param result
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    private static Map<String, Object> sendSoapRequest(String url, String ns, String inputParas, String method, WebServiceResult result,Map<String, String> headers) throws IOException, DocumentException {
        URL address = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) address.openConnection();
        setWebRequest(conn);

        conn.addRequestProperty("Content-Type", "text/xml;charset=utf-8");
        // The length is counted in UTF-8 bytes to match the bytes written below, not in
        // characters.
        conn.addRequestProperty("Content-Length", inputParas.getBytes("utf-8").length + "");

        if (headers != null) {
            // addRequestProperty appends rather than replaces, so a caller header with the same
            // name as a default is sent alongside it; only header names are logged.
            for (Map.Entry<String, String> prop : headers.entrySet()) {
                conn.addRequestProperty(prop.getKey(), prop.getValue());
                LOG.info("添加请求头 "+prop.getKey());
            }
        }

        // Method and output mode must be set before getOutputStream opens the connection.
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());

        LOG.info("请求报文开始...");
        LOG.info(inputParas);
        LOG.info("请求报文结束.");

        out.write(inputParas.getBytes("utf-8"));
        out.flush();
        out.close();

        // For an HTTP error status getInputStream throws IOException, which send wraps in
        // AppException.
        String response = convertToString(conn.getInputStream());
        LOG.info("服务端返回报文：" + response);

        return xmlToMap(response);
    }


    /**
     * Depth-first, children before the parent; only elements with neither prefix nor URI move into
     * the given namespace, so elements already namespaced keep theirs.
     */
    public static void addElementNs(Element parent, String prefix, String uri) {
        List<?> children = parent.elements();
        if (children != null && children.size() > 0) {
            for (Object node : children) {
                addElementNs((Element) node, prefix, uri);
            }
        }

        Namespace oldNs = parent.getNamespace();
        if (StringUtils.isBlank(oldNs.getPrefix()) && StringUtils.isBlank(oldNs.getURI())) {
            parent.setQName(new QName(parent.getName(), new Namespace(prefix, uri)));
        }
    }


    public static void putSoapParam(Element rootElement, String key, Object data, boolean isXml) {
        // Passes null for both the encryption type and the encoding.
        putSoapParam(rootElement, key, data, isXml, null, null);
    }


    /**
     * @param rootElement
     * @param key
     * @param data
     * @param isXml       是否解析xml，是的话会生成xml复杂节点
     */
    public static void putSoapParam(Element rootElement, String key, Object data, boolean isXml, EncryptType encryptType, String encode) {
        // A blank key writes straight into rootElement, letting a map's entries merge into an
        // existing element; map keys must be Strings and each becomes a child element, recursing
        // with the same options.
        Element e = StringUtils.isBlank(key) ? rootElement : rootElement.addElement(key);
        if (data instanceof java.util.Map) {
            Map map = (Map) data;
            for (Object o : map.keySet()) {
                String mapKey = (String) o;
                Object mapData = map.get(o);

                putSoapParam(e, mapKey, mapData, isXml, encryptType, encode);
            }
        } else if (data != null) {
            String val = data.toString();
            // Only when isXml is set and the text starts with "<" and ends with ">" is it parsed
            // as markup; wrapping in <root> admits several sibling elements, each copied by
            // createInnerElement.
            if (isXmlStr(val) && isXml ) {
                try {
                    Document docInner = DocumentHelper.parseText("<root>" + val + "</root>"); //只能有一个根节点
                    List children = docInner.getRootElement().elements();
                    for (Object child : children) {
                        Element ee = (Element) child;
                        createInnerElement(e, ee, encryptType, encode);
                    }
                } catch (DocumentException ex) {
                    throw new AppException(ex);
                }
            } else {
                // Plain values pass through EncryptHelper; a blank result leaves the element
                // empty, and null data adds an empty element.
                val = EncryptHelper.encrypt(encryptType,val,encode);
                if( !StringUtils.isBlank(val) ) e.setText(val);
            }
        }
    }


    /**
     * Copies names and text only; attributes and namespaces are dropped, and in mixed content only
     * child elements are recursed, so text between them is lost. Leaf text is encrypted only when
     * encryptType is non-null.
     */
    private static void createInnerElement(Element parent, Element child, EncryptType encryptType, String encode) {
        Element newE = parent.addElement(child.getName());
        if (child.isTextOnly()) {
            newE.setText(encryptType==null ?  child.getText() :
                    EncryptHelper.encrypt(encryptType, child.getText(), encode ) ) ;
        } else {
            for (final Iterator ite = child.elementIterator(); ite.hasNext(); ) {
                final Element el = (Element) ite.next();
                createInnerElement(newE, el, encryptType, encode);
            }
        }
    }

    /**
     * Appends <key>value</key> per entry in the map's iteration order; nested maps recurse, null
     * values give empty elements, and leaf values are encrypted then XML-escaped while keys are
     * written unescaped. Example: {a=1, b={c=x}} yields <a>…</a><b><c>…</c></b> with the encrypted
     * values inside.
     */
    public static void map2XmlString(Map map, StringBuilder sb, EncryptType encryptType, String encode) {
        for (Object key : map.keySet()) {
            Object val = map.get(key);
            sb.append("<").append(key).append(">");
            if (val instanceof java.util.Map) {
                map2XmlString((Map) val, sb, encryptType, encode);
            } else if (val != null) {
                sb.append( StringEscapeUtils.escapeXml10(EncryptHelper.encrypt(encryptType, val.toString(), encode )) ) ;
            }
            sb.append("</").append(key).append(">");
        }
    }

    private static boolean isXmlStr(String str) {
        // Looks only at the first and last characters: "<a/>" passes, " <a/>" with a leading space
        // does not.
        return !StringUtils.isBlank(str) && str.startsWith("<") && str.endsWith(">");
    }


    /**
     * Fills the template map in place: for each key, the first direct child element of that name
     * either recurses into a nested map or replaces the value with its text. Keys without a
     * matching child keep their value, and non-DefaultElement nodes leave the map untouched.
     */
    public static Map<String, Object> result2Map(Node node, Map<String, Object> result) {
        if (node instanceof DefaultElement) {
            // Keys are copied first so values can be replaced while looping.
            List<String> keys = new ArrayList<>(result.keySet());
            for (String key : keys) {
                Object val = result.get(key);
                Node child = ((DefaultElement) node).element(key);
                if (child != null) {
                    if (val != null && val instanceof Map) {
                        result2Map(child, (Map) val);
                    } else {
                        result.put(key, child.getText());
                    }
                }
            }
        }
        return result;
    }

    public static Map makeResultMap(String[] fields, Object [] childs )
    {   if (  (fields != null && fields.length > 0 ) && (fields.length == childs.length ) ) {
        Map  map = new HashMap<>() ;
        for(int i=0; i< fields.length; i++ )
        {  String field= fields[i];
            Object child = childs[i] ;
            map.put(field, child );
        }
        return map;
    }
        return null;
    }


    private static boolean isEnvolopeBody(String req){
        // Matches the literal "<soapenv:Envelope" substring anywhere in the text, not a parsed
        // root element.
        return !StringUtils.isBlank(req) && req.contains("<soapenv:Envelope");
    }
}
