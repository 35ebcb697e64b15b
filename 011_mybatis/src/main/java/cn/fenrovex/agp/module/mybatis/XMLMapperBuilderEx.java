/*
 * Builds a MyBatis mapper from an XML stream and also records that mapper's namespace. The stream
 * is read fully into memory once. The same bytes then feed both the base builder and a second
 * XPath parse, which pulls the namespace attribute.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.app.AppException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;

/**
 * XMLMapperBuilder that also tells the namespace of the mapper it reads.
 */
class XMLMapperBuilderEx extends XMLMapperBuilder {
    private final String nameSpace;

    public XMLMapperBuilderEx(InputStream inputStream, Configuration configuration, String resource, Map<String, XNode> sqlFragments) {
        // The caller's stream is consumed and closed here, and a read failure becomes an
        // AppException.
        this(readAll(inputStream), configuration, resource, sqlFragments);
    }

    private XMLMapperBuilderEx(byte[] xml, Configuration configuration, String resource, Map<String, XNode> sqlFragments) {
        super(new ByteArrayInputStream(xml), configuration, resource, sqlFragments);
        // A separate validating parser reads the namespace in the constructor, before any parse()
        // call. It uses the configuration variables and expects a mapper root element.
        XPathParser parser = new XPathParser(new ByteArrayInputStream(xml), true, configuration.getVariables(), new XMLMapperEntityResolver());
        this.nameSpace = parser.evalNode("/mapper").getStringAttribute("namespace");
    }

    private static byte[] readAll(InputStream inputStream) {
        try (InputStream in = inputStream) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    /**
     * The namespace attribute of the mapper element.
     */
    public String getNameSpace() {
        return nameSpace;
    }
}
