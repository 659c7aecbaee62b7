// Stands in for the host platform: reads a form's metadata from the classpath resource /forms/<formId>.xml.
package kd.bos.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FormMetadataCache {
    private static final Map<String, FormConfig> CACHE = new ConcurrentHashMap<>();

    /** Null when the form has no metadata. */
    public static FormConfig getFormConfig(String formId) {
        return formId == null ? null : CACHE.computeIfAbsent(formId, FormMetadataCache::read);
    }

    private static FormConfig read(String formId) {
        try (InputStream in = FormMetadataCache.class.getResourceAsStream("/forms/" + formId + ".xml")) {
            if (in == null) {
                return null;
            }
            Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            return new FormConfig(form.getAttribute("caption"), form.getAttribute("formplugin"),
                form.getAttribute("dataplugin"),
                children(form, "filter", e -> new FormConfig.Filter(e.getAttribute("key"), e.getAttribute("type"),
                    e.getAttribute("label"), e.getAttribute("entity"))),
                children(form, "column", e -> new FormConfig.Column(e.getAttribute("key"), e.getAttribute("caption"),
                    e.getAttribute("type"), "true".equals(e.getAttribute("hyperlink")))));
        } catch (Exception e) {
            throw new IllegalStateException("form metadata " + formId + ": " + e.getMessage(), e);
        }
    }

    private static <T> List<T> children(Element parent, String tag, Function<Element, T> read) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<T> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(read.apply((Element) nodes.item(i)));
        }
        return list;
    }
}
