/*
 * Reads the config XML stored at the path FixerPaths gives and returns one ConfigItem for each
 * element whose name matches the given config type. A missing file gives an empty list. Any I/O or
 * parse failure is printed and gives null, so callers must handle both cases.
 */
package com.lanbedor.config;

import android.content.Context;

import com.lanbedor.paths.FixerPaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 配置读取器
 */
public class ConfigLoader {

    public static List<ConfigItem> loadConfigs(Context context, int configType) {
        String configFilePath = FixerPaths.getConfigFile(context);
        File file = new File(configFilePath);

        if (file.exists() == false) {
            return new ArrayList<ConfigItem>();
        }

        try {
            FileInputStream inputStream = new FileInputStream(configFilePath);
            // 获得sax解析器对象
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill in localName, which ConfigXmlHandler
            // compares against tag names.
            saxFactory.setNamespaceAware(true);
            SAXParser saxParser = saxFactory.newSAXParser();
            // 创建一个handler
            ConfigXmlHandler handler = new ConfigXmlHandler();
            // Only elements with this name start a new ConfigItem; FixerPaths maps the numeric
            // configType to that name.
            handler.setTargetTag(FixerPaths.getConfigName(configType));
            // 开始解析XML文件
            saxParser.parse(inputStream, handler);
            inputStream.close();
            // 返回已经解析好了数据的对象
            return handler.getItems();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
