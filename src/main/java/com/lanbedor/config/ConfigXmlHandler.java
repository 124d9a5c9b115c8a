/*
 * Builds ConfigItems from SAX events. Opening the target element starts a new item, text inside
 * the known child elements is copied into it, and closing the target element appends it to the
 * list. currentTag names the element whose text is being read and is reset at every closing tag.
 * setTargetTag must be called before parsing, and getItems holds the result afterwards.
 */
package com.lanbedor.config;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 配置XML文件解析器
 */
public class ConfigXmlHandler extends DefaultHandler {

    private List<ConfigItem> items;
    private ConfigItem currentItem;
    private String currentTag;
    private String targetTag;

    public List<ConfigItem> getItems() {
        return items;
    }

    public void setTargetTag(String tag) {
        this.targetTag = tag;
    }

    @Override
    public void startDocument() throws SAXException {
        // The list is created when parsing starts, so getItems returns null until a document has
        // begun.
        items = new ArrayList<ConfigItem>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matches on localName, so a namespace prefix on the element doesn't stop the match.
        if (targetTag.equals(localName)) {
            currentItem = new ConfigItem();
        }
        currentTag = localName;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text after a closing tag arrives while currentTag is null, such as the newline between
        // </clientId> and <channelId>, so it is skipped.
        if (null != currentTag) {
            String value = new String(ch, start, length);

            // Text inside an element that isn't one of these names, or inside the target element
            // itself, matches no branch and is dropped.
            if ("clientId".equals(currentTag)) {
                currentItem.setClientId(value);
            } else if ("channelId".equals(currentTag)) {
                currentItem.setChannelId(value);
            } else if ("sdkVersionMin".equals(currentTag)) {
                currentItem.setSdkVersionMin(value);
            } else if ("sdkVersionMax".equals(currentTag)) {
                currentItem.setSdkVersionMax(value);
            } else if ("oldClass".equals(currentTag)) {
                currentItem.setOldClass(value);
            } else if ("newClass".equals(currentTag)) {
                currentItem.setNewClass(value);
            } else if ("dexFileName".equals(currentTag)) {
                currentItem.setDexFileName(value);
            } else if ("remoteDexPath".equals(currentTag)) {
                currentItem.setRemoteDexPath(value);
            } else if ("checkCode".equals(currentTag)) {
                currentItem.setCheckCode(value);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The item is appended only when its target element closes, so each entry is counted once
        // however many fields it had.
        if (targetTag.equals(localName)) {
            items.add(currentItem);
            currentItem = null;
        }
        currentTag = null;
    }
}
