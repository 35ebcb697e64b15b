/*
 * Static helpers over the W3C DOM that iterate a node's children, read, set and remove attributes,
 * find the first element with a given tag name, and serialize a node to a string. Each method is
 * stateless and works only on the node or document passed in.
 */
package cn.fenrovex.agp.module.doc.office.util.word;

import java.io.StringWriter;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeUtil {
    /**
     * Runs the action on each direct child in order. The child count is read once before the loop,
     * so the action must not add or remove children of node.
     */
    public static void forEachChild(Node node, Consumer<? super Node> action) {
        int childNumbers= node.getChildNodes().getLength();
        for (int i = 0; i < childNumbers; i++) {
            Node child = node.getChildNodes().item(i);
            action.accept(child);
        }
    }

    /**
     * Walks the children the same way, but stops after the first child for which the action
     * returns true. Returning false moves on to the next child.
     */
    public static void forEachChild(Node node, Function<? super Node, Boolean> action) {
        int childNumbers = node.getChildNodes().getLength();
        for (int i = 0; i < childNumbers; i++) {
            Node child = node.getChildNodes().item(i);
            Boolean result = action.apply(child);
            if (result)
                break;
        }
    }

    /**
     * Only elements carry an attribute map, so the hasAttributes check skips other nodes. Under
     * the DOM contract, removeNamedItem throws a DOMException when no attribute has that name, so
     * the name should be present on the node.
     */
    public static void removeAttribute(Node node,String attributeName) {
        if (node.hasAttributes()) {
            node.getAttributes().removeNamedItem(attributeName);
        }
    }

    public static String attributeValue(Node node,String attributeName) {
        if (node.hasAttributes()) {
            Node attributeNode= node.getAttributes().getNamedItem(attributeName);
            if (attributeNode != null) {
                // For an attribute node the text content is its value. The method returns null
                // when the node has no attributes or none with that name.
                return attributeNode.getTextContent();
            }
        }
        return null;
    }


    public static void setAttributeValue(Node node,String attributeName,String attributeValue){
        // Nodes that are not elements are ignored without error.
        if (node instanceof Element){
             ((Element)node).setAttribute(attributeName,attributeValue);
        }
    }

    /**
     * Returns the first element with that tag name in document order. A null document or no match
     * returns null.
     */
    public static Node getNode(Document document, String nodeType) {
        if (document== null){
            return null;
        }
        NodeList nodes = document.getElementsByTagName(nodeType);
        if (nodes != null && nodes.getLength() > 0 ) {
            return nodes.item(0);
        }
        return null;
    }

    public static String convertToHtml(Node node) {
        try {

            StringWriter outStream = new StringWriter();
            DOMSource domSource = new DOMSource(node);
            StreamResult streamResult = new StreamResult(outStream);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A newTransformer with no stylesheet gives an identity transform, so the output is
            // the node serialized as markup, without the XML declaration. Any failure prints the
            // stack trace and returns null.
            Transformer serializer = tf.newTransformer();
            serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            serializer.transform(domSource, streamResult);
            return outStream.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
