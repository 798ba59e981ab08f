/*
 * Parses UI metadata files and merges their containers and widgets into maps that persist across
 * register calls. For each file, register builds a Callback and hands it to the static read
 * methods of the container and widget classes. Those readers ask the callback for shared objects
 * by id, so an id seen in two files yields one object that both files fill. The callback records
 * which containers and widgets the file touched. After every child is read, register stores the
 * file URL as a source of those containers and of the models behind them.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Registry of UI metadata: containers and shared widgets by id, with the files they come from.
 * Registering several files merges elements that share an id.
 */
public class UiMetaRegistry {

    /**
     * Gives the readers of one file shared objects by id and collects what they register.
     */
    public interface ProcessingCallback {
        <T extends BaseUiContainer> T getOrCreateContainer(String id, Supplier<T> factory);

        <T extends BaseUiWidget> T getOrCreateWidget(String id, Supplier<T> factory);

        UiLabel getOrCreateLabel(Element labelElm);

        void register(UiAclResource acl);
    }

    private final transient Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Keyed by id in first-registration order; an entry is never removed or replaced, only filled
     * further by later files.
     */
    private final Map<String, BaseUiContainer> containers = new LinkedHashMap<>();
    private final Map<String, BaseUiWidget> widgets = new LinkedHashMap<>();
    /**
     * Holds only labels that have a non-blank id.
     */
    private final Map<String, UiLabel> labels = new HashMap<>();
    private final Map<String, UiAclResource> acls = new LinkedHashMap<>();
    /**
     * Keyed by the container and model objects the readers return; getSources finds them through
     * the key objects' own equals and hashCode.
     */
    private final Map<BaseUiMetaElement, List<URL>> elementSources = new HashMap<>();
    private final Map<UiModel, List<URL>> modelSources = new HashMap<>();

    public UiMetaRegistry() {
    }

    /**
     * Merges one UI metadata file. Each root child must be a container or a widget. Labels are
     * looked up in the l10n resources next to the file.
     */
    public void register(URL meta) throws Exception {
        log.debug("registering UI meta data from " + meta);
        Element root;
        // The stream is closed as soon as parsing ends; the DOM is already built, so reading root
        // afterwards does not need it.
        try (InputStream strm = meta.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // external entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Passing the system id lets the parser resolve relative references against the file's
            // own URL.
            root = factory.newDocumentBuilder().parse(strm, meta.toExternalForm()).getDocumentElement();
        }
        Resources res = new Resources(meta);
        Callback callback = new Callback(res);
        for (Element child : XmlUtil.getChildren(root)) {
            // The container reader is tried first, and the widget reader only when it returns
            // null. A tag neither accepts throws, but objects merged from earlier children of this
            // file stay in the maps without this file among their sources.
            if (BaseUiContainer.read(child, res, callback) == null && BaseUiWidget.read(child, res, callback) == null) {
                throw Xeption.forDeveloper("unsupported tag {0} in {1}", child.getTagName(), meta);
            }
        }
        // Sources go to every container and model this file contributed to, nested ones included.
        for (BaseUiContainer container : callback.touchedContainers) {
            addSource(elementSources, container, meta);
            // A container without a model gives null here, which addSource ignores.
            addSource(modelSources, container.getModel(), meta);
        }
        // Widgets get no entry in elementSources; only these three types add a source, and only to
        // their model.
        for (BaseUiWidget widget : callback.touchedWidgets) {
            if (widget instanceof UiWidgetTableBox) {
                addSource(modelSources, ((UiWidgetTableBox) widget).getModel(), meta);
            } else if (widget instanceof UiWidgetBigTableBox) {
                addSource(modelSources, ((UiWidgetBigTableBox) widget).getModel(), meta);
            } else if (widget instanceof UiWidgetDataView) {
                addSource(modelSources, ((UiWidgetDataView) widget).getModel(), meta);
            }
        }
        log.info("UI meta data registered from " + meta);
    }

    /**
     * Keeps each URL once, in first-registration order: registering a.xml, then b.xml, then a.xml
     * again for one container gives [a.xml, b.xml].
     */
    private static <K> void addSource(Map<K, List<URL>> sources, K key, URL url) {
        if (key == null) {
            return;
        }
        List<URL> list = sources.computeIfAbsent(key, k -> new ArrayList<>());
        if (!list.contains(url)) {
            list.add(url);
        }
    }

    /**
     * Returns the files a container came from; empty for an element that is not registered.
     */
    public Collection<URL> getSources(BaseUiMetaElement element) {
        List<URL> result = elementSources.get(element);
        // The view is read-only but live, so files registered later show up in a list that was
        // already returned.
        return result == null ? Collections.<URL>emptyList() : Collections.unmodifiableList(result);
    }

    public Collection<URL> getSources(UiModel model) {
        List<URL> result = modelSources.get(model);
        return result == null ? Collections.<URL>emptyList() : Collections.unmodifiableList(result);
    }

    /**
     * Lives for one register call. Its touched sets are LinkedHashSets, so an object reached
     * several times is counted once, and sources are added in first-touch order.
     */
    private class Callback implements ProcessingCallback {
        private final Resources resources;
        private final Set<BaseUiContainer> touchedContainers = new LinkedHashSet<>();
        private final Set<BaseUiWidget> touchedWidgets = new LinkedHashSet<>();

        Callback(Resources resources) {
            this.resources = resources;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BaseUiContainer> T getOrCreateContainer(String id, Supplier<T> factory) {
            // The factory runs only for an unseen id; for a known id the existing object comes
            // back. The cast is unchecked, so a caller expecting a different container class gets
            // a ClassCastException where it uses the result.
            T result = (T) containers.computeIfAbsent(id, k -> factory.get());
            touchedContainers.add(result);
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BaseUiWidget> T getOrCreateWidget(String id, Supplier<T> factory) {
            // Same sharing rule as for containers, applied to the widgets map.
            T result = (T) widgets.computeIfAbsent(id, k -> factory.get());
            touchedWidgets.add(result);
            return result;
        }

        /**
         * A label with an id is shared by every element naming that id; its first non-blank text
         * is kept. A label without an id is new each time.
         */
        @Override
        public UiLabel getOrCreateLabel(Element labelElm) {
            String id = XHelper.readString(labelElm, "@id");
            UiLabel label = TextUtil.isBlank(id) ? null : labels.get(id);
            if (label == null) {
                label = new UiLabel();
                label.id = id;
                if (!TextUtil.isBlank(id)) {
                    labels.put(id, label);
                }
            }
            // Labels with id x whose texts are "", then "Save", then "Cancel" end up with "Save".
            if (TextUtil.isBlank(label.content)) {
                label.content = XmlUtil.getValue(labelElm);
            }
            // Each use adds the current file's resources, so a label shared by two files collects
            // the resources of both.
            label.resources.add(resources);
            return label;
        }

        @Override
        public void register(UiAclResource acl) {
            // A later ACL with the same id replaces the earlier one.
            acls.put(acl.getId(), acl);
        }
    }
}
