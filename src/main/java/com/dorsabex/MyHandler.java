/*
 * Parses an RSS feed with SAX into a list of News items plus the channel title. startDocument
 * creates the list, and startElement resets the per-element text and sets flags for item fields or
 * the channel title. characters appends text to the field for the current element and to buf.
 * endElement copies the collected text into the current News and adds the item only if its
 * enclosure gave a non-empty url. Items started after the Max-th item title are never added.
 * getParsedData and getRssTitle are read once parsing is done.
 */
package com.dorsabex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * define the MyHandler what class extends DefaultHandler
 */
public class MyHandler extends DefaultHandler  // MyHandler extends DefaultHandler, xml parset tool
{

    /**
     * qName of the most recently started element. characters routes text by it, and end tags do
     * not reset it.
     */
    private String currentElement;

    private boolean in_item = false;
    private boolean in_title = false;
    private boolean in_link = false;
    private boolean in_desc = false;
    private boolean in_date = false;
    private boolean in_mainTitle = false;
    private boolean in_url = false;
    private String title = "";
    private String item_title;
    private String description;
    private String pubtime;
    private News news;  //initiate the java bean
    private List<News> li;
    private StringBuffer buf = new StringBuffer();
    /**
     * Counts item title start tags; endElement stops all work once this exceeds Max.
     */
    private Integer count = 0;

    private Integer Max;  //max element

    public MyHandler(Integer max) {

        Log.d("in handler", "innnnnnnnnnnnnnnnnnnnnnnnnn");
        this.Max = max;
    }

    public List<News> getParsedData() {

        // Null until startDocument has run.
        return this.li;
    }

    public String getRssTitle() {

        return this.title;
    }

    @Override
    public void startDocument() throws SAXException {

        this.li = new ArrayList<News>();  //create an arraylist
    }

    @Override
    public void endDocument() throws SAXException {

    }//  end of endDocument()

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        currentElement = qName;
        // Each element's text is collected from its start tag on.
        buf.setLength(0);
        // Clearing on every start tag keeps only the text since the latest start tag. For title,
        // description and pubDate this is their own text.
        item_title = description = pubtime = "";
        // Branching uses localName while currentElement uses qName; the two agree for unprefixed
        // RSS element names.
        if (localName.equals("item")) {
            in_item = true;
            news = new News();
        } else if (localName.equals("title")) {
            Log.d("time", "1");
            if (in_item) {
                in_title = true;
                count++;
                System.out.println(count);
            } else in_mainTitle = true;
        } else if (localName.equals("link")) {
            if (in_item) in_link = true;
        } else if (localName.equals("description")) {
            if (in_item) in_desc = true;
        } else if (localName.equals("pubDate")) {
            if (in_item) in_date = true;
        } else if (localName.equals("enclosure")) {   // set url name

            if (in_item) {

                in_url = true;
                // news is non-null here because in_item is only set after a News is created.
                String url = atts.getValue("url");
                news.setUrl(url); //  set url

            }

        }

    }   // end of startElement


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        // With Max 10, the 11th item title raises count to 11. From then on every end tag is
        // ignored, so that item and all later ones are never finished or added.
        if(count <= Max){

        if (localName.equals("item")) {
            in_item = false;

            // Items with no enclosure url, or an empty one, are dropped.
            if(news.getUrl()!=null&&!news.getUrl().isEmpty()){

                li.add(news);//  add url

            }

        } else if (localName.equals("title")) {
            if (in_item) {
                news.setTitle(item_title);//  set title
                in_title = false;
            } else {
                // buf holds the channel title's text because characters appends to it while
                // in_mainTitle is set.
                title = buf.toString().trim();
                buf.setLength(0);
                in_mainTitle = false;
            }
        } else if (localName.equals("link")) {
            if (in_item) {
                news.setLink(buf.toString().trim());
                buf.setLength(0);
                in_link = false;
            }
        } else if (localName.equals("description")) {
            if (in_item) {
                news.setDesc(description);  //  set desc
                System.out.println(description);
                in_desc = false;
            }
        } else if (localName.equals("pubDate")) {
            if (in_item) {
                news.setDate(pubtime);  //  set date
                System.out.println("+++++++++++++++++++++++++++++++" + pubtime + "++++++++++++++++++++++++++++++");
                in_date = false;
            }
        } else if (localName.equals("enclosure")) {
            if (in_item) {
                in_url = false;
            }
        }

    }       }

    public void characters(char ch[], int start, int length)
            throws SAXException {


        // A text may come in several chunks, e.g. around an entity, so each chunk is appended.
        if (this.currentElement.equals("title")) {
            this.item_title += new String(ch, start, length);
        }
        if (this.currentElement.equals("description")) {
            this.description += new String(ch, start, length);
        }
        if (this.currentElement.equals("pubDate")) {
            this.pubtime += new String(ch, start, length);
        }
        // buf collects text only inside an item or the channel title; the channel title and link
        // are read from it.
        if (in_item || in_mainTitle)
            buf.append(ch, start, length);
        super.characters(ch, start, length);
    }   //  end of characters()

}   //  end of MyHandler
