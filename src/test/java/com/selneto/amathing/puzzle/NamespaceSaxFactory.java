package com.selneto.amathing.puzzle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's SAX parser reports element local names by default; the JVM's does so only when it is
 * namespace aware. The puzzle file reader relies on local names, so surefire makes this factory the
 * default for every run in this host.
 */
public class NamespaceSaxFactory extends SAXParserFactory {
    /**
     * newDefaultInstance skips the factory lookup, so it never hands back this class and recurses
     * into itself.
     */
    private final SAXParserFactory factory_ = SAXParserFactory.newDefaultInstance();

    public NamespaceSaxFactory() {
        factory_.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory_.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features go through to the wrapped factory so that they reach the parser it actually
        // creates.
        factory_.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory_.getFeature(name);
    }
}
