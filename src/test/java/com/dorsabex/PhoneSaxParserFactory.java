/*
 * Wraps the JVM's built-in SAX factory, turns namespace awareness on once in the constructor, and
 * passes parser creation and feature calls through to it. Only those three are forwarded; settings
 * made through the inherited setters stay on this wrapper and never reach the parsers it makes.
 */
package com.dorsabex;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The phone's part: on Android, SAXParserFactory.newInstance() gives a parser that processes
 * namespaces, so handlers see local names; the JVM's default does not. surefire names this class
 * as the javax.xml.parsers.SAXParserFactory, and it hands on to the JVM's parser, with namespaces.
 */
public class PhoneSaxParserFactory extends SAXParserFactory {
    /**
     * newInstance here would go through the same lookup that selects this class and build another
     * PhoneSaxParserFactory without end; newDefaultInstance gives the JDK's own factory.
     */
    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    public PhoneSaxParserFactory() {
        // Set on the wrapped factory, so every parser made here processes namespaces whatever is
        // set on this wrapper.
        jvm.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
