/*
 * Mutable settings object handed to each code generator: the output folder, the meta, REST, export
 * and UI registries, the documentation language, and four filters that choose which elements to
 * generate. Callers fill it through setters before generation. Registries and the folder stay null
 * until set, while each filter getter substitutes a shared accept-all filter when none was set, so
 * generators can call accept without null checks.
 */
package com.evtavan.xtrip.common.gen;

import com.evtavan.xtrip.common.meta.BaseType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.export.BaseExportedElementType;
import com.evtavan.xtrip.common.meta.export.ExportMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.BaseRestMetaElement;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.ui.BaseUiMetaElement;
import com.evtavan.xtrip.common.meta.ui.UiMetaRegistry;
import com.evtavan.xtrip.common.meta.ui.UiModel;
import com.evtavan.xtrip.common.util.ObjectFilter;

import java.io.File;

/**
 * Code generation context.
 *
 */
public class GenerationContext {
    /**
     * Shared stateless fallback filters used when no filter was configured; each accepts every
     * element.
     */
    private static final ObjectFilter<BaseType> ACCEPT_ALL_FILTER = new ObjectFilter<BaseType>() {
        @Override
        public boolean accept(BaseType object) {
            return true;
        }
    };
    private static final ObjectFilter<BaseRestMetaElement> ACCEPT_ALL_REST_FILTER = new ObjectFilter<BaseRestMetaElement>() {
        @Override
        public boolean accept(BaseRestMetaElement object) {
            return true;
        }
    };
    private static final ObjectFilter<BaseExportedElementType> ACCEPT_ALL_EXCHANGE_MODEL_FILTER = new ObjectFilter<BaseExportedElementType>() {
        @Override
        public boolean accept(BaseExportedElementType object) {
            return true;
        }
    };
    /**
     * Accepts both UI elements and UI models, covering the two overloads of UiTypesFilter.
     */
    private static final UiTypesFilter ACCEPT_ALL_UI_FILTER = new UiTypesFilter() {
        @Override
        public boolean accept(BaseUiMetaElement uiElement) {
            return true;
        }

        @Override
        public boolean accept(UiModel modelElement) {
            return true;
        }
    };

    /**
     * Returns null until setOutFolder is called.
     */
    public File getOutFolder() {
        return outFolder;
    }

    public void setOutFolder(File serverFolder) {
        this.outFolder = serverFolder;
    }

    private File outFolder;

    /**
     * Returns null until setMetaRegistry is called; GenUtil.isExtendsAbstractRootEntity reads
     * entities through it.
     */
    public MetaRegistry getMetaRegistry() {
        return metaRegistry;
    }

    public void setMetaRegistry(MetaRegistry metaRegistry) {
        this.metaRegistry = metaRegistry;
    }

    private MetaRegistry metaRegistry;

    public RestMetaRegistry getRestMetaRegistry() {
        return restMetaRegistry;
    }

    public void setRestMetaRegistry(RestMetaRegistry restMetaRegistry) {
        this.restMetaRegistry = restMetaRegistry;
    }

    private RestMetaRegistry restMetaRegistry;

    /**
     * Returns the configured filter or, when none was set or it was reset to null, the accept-all
     * filter; the REST, exchange and UI filter getters use the same fallback.
     */
    public ObjectFilter<BaseType> getTypeFilter() {
        return typeFilter == null ? ACCEPT_ALL_FILTER : typeFilter;
    }

    public void setTypeFilter(ObjectFilter<BaseType> typeFilter) {
        this.typeFilter = typeFilter;
    }

    private ObjectFilter<BaseType> typeFilter;

    public ObjectFilter<BaseRestMetaElement> getRestElementsFilter() {
        return restElementsFilter == null ? ACCEPT_ALL_REST_FILTER : restElementsFilter;
    }

    public void setRestElementsFilter(ObjectFilter<BaseRestMetaElement> restElementsFilter) {
        this.restElementsFilter = restElementsFilter;
    }

    private ObjectFilter<BaseRestMetaElement> restElementsFilter;

    /**
     * Passing null restores accept-all behaviour, because the getter falls back on null.
     */
    public void setExchangeTypeFilter(ObjectFilter<BaseExportedElementType> exchangeTypeFilter) {
        this.exchangeTypeFilter = exchangeTypeFilter;
    }

    public ObjectFilter<BaseExportedElementType> getExchangeTypeFilter() {
        return exchangeTypeFilter == null ? ACCEPT_ALL_EXCHANGE_MODEL_FILTER : exchangeTypeFilter;
    }

    private ObjectFilter<BaseExportedElementType> exchangeTypeFilter;

    public ExportMetaRegistry getExportMetaRegistry() {
        return exportMetaRegistry;
    }

    /**
     * Stores into exportMetaRegistry, the field read by getExportMetaRegistry; it is the only
     * writer of that field.
     */
    public void setViewModelMetaRegistry(ExportMetaRegistry viewModelMetaRegistry) {
        this.exportMetaRegistry = viewModelMetaRegistry;
    }

    private ExportMetaRegistry exportMetaRegistry;

    public UiMetaRegistry getUiMetaRegistry() {
        return uiMetaRegistry;
    }

    public void setUiMetaRegistry(UiMetaRegistry uiMetaRegistry) {
        this.uiMetaRegistry = uiMetaRegistry;
    }

    private UiMetaRegistry uiMetaRegistry;

    public UiTypesFilter getUiTypesFilter() {
        return uiTypesFilter == null ? ACCEPT_ALL_UI_FILTER : uiTypesFilter;
    }

    public void setUiTypesFilter(UiTypesFilter uiTypesFilter) {
        this.uiTypesFilter = uiTypesFilter;
    }

    private UiTypesFilter uiTypesFilter;

    /**
     * One overload screens UI meta elements and the other UI models, so a single object can filter
     * both kinds of UI metadata.
     */
    public interface UiTypesFilter {
        boolean accept(BaseUiMetaElement uiElement);

        boolean accept(UiModel modelElement);
    }

    /**
     * Returns null when no language was set.
     */
    public String getDocLang() {
        return docLang;
    }

    public void setDocLang(String docLang) {
        this.docLang = docLang;
    }

    private String docLang;
}
