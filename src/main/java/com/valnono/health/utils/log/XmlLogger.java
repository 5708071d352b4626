/*
 * Indents XML by two spaces through a JAXP Transformer and writes it to the debug log after a
 * header. The output sits between LogBorder borders, one prefixed line at a time. logXml builds
 * the text and formatXml does the indenting; formatXml returns its input unchanged when the
 * transform throws.
 */
package com.valnono.health.utils.log;

import android.util.Log;

import com.valnono.health.utils.LogUtils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlLogger {

    public static void logXml(String tag, String xml, String header) {
        if (xml != null) {
            xml = formatXml(xml);
            xml = header + "\n" + xml;
        } else {
            // A null input logs the header followed directly by a fixed notice, with no line break
            // between them.
            xml = header + "Log with null object";
        }

        // 设置装饰线，每次输出前都添加一条顶部边界
        LogBorder.setBorder(tag, true);

        // 使用Log打印XML内容
        String[] lines = xml.split(LogUtils.LINE_SEPARATOR);
        for (String line : lines) {
            // Lines that LogBorder.isBorderLine accepts are skipped, so only content lines appear
            // between the two borders.
            if (!LogBorder.isBorderLine(line)) {
                Log.d(tag, "║ " + line);
            }
        }

        // 再次打印装饰线，表示底部边界
        LogBorder.setBorder(tag, false);
    }

    private static String formatXml(String xmlStr) {
        try {
            Source xmlInput = new StreamSource(new StringReader(xmlStr));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount key is an Apache xslt output extension; without it, the indent
            // width is left to the transformer.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Adds a line break after the first '>', so the first tag emitted, usually the XML
            // declaration, ends its own line.
            xmlStr = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlStr;
    }
}
