/*
 * Shared fixture for the model tests. It publishes a LocaleManager and a MetaRegistry loaded from
 * test-meta.xml, defines the Doc entity, DocIndex and City dictionary, and builds entity or asset
 * storages over an in-memory Backend. Backend answers every call made on dynamic proxies of the
 * cache factories and of the actual storages they create. One object therefore holds the data, the
 * fixed search rows, the pending changes and the call counts a test inspects. Both publish methods
 * call init first, so the registries are in place before a manager is published.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.model.asset.cache.AssetsCacheManager;
import com.evtavan.xtrip.common.model.cache.asset.AssetsCacheConfiguration;
import com.evtavan.xtrip.common.model.cache.asset.AssetsCacheConfigurationResolveHandler;
import com.evtavan.xtrip.common.model.cache.asset.AssetsCacheData;
import com.evtavan.xtrip.common.model.cache.asset.AssetsCacheUpdater;
import com.evtavan.xtrip.common.model.cache.asset.ModifiedObjectReference;
import com.evtavan.xtrip.common.model.cache.asset.StandardAssetsCacheManager;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModification;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModificationProvider;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;
import com.evtavan.xtrip.common.model.cache.entity.advanced.AECConfiguration;
import com.evtavan.xtrip.common.model.cache.entity.advanced.AECConfigurationHelper;
import com.evtavan.xtrip.common.model.cache.entity.advanced.AECData;
import com.evtavan.xtrip.common.model.cache.entity.advanced.AECManager;
import com.evtavan.xtrip.common.model.cache.entity.advanced.AECUpdater;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheManager;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.search.SearchResult;
import com.evtavan.xtrip.common.util.Identity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/** The application's part of the model tests: classes described in test-meta.xml, a backend. */
public final class TestModel {

    static {
        // Runs once when the class is loaded, before any call to init, so the Environment is
        // prepared before anything is published.
        Environment.initTest();
    }

    /** Publishes a LocaleManager and a MetaRegistry holding test-meta.xml, unless already there. */
    public static void init() throws Exception {
        // Each step is skipped when already done, so every test and both publish methods can call
        // init without publishing or registering twice.
        if (!Environment.isPublished(LocaleManager.class))
            Environment.publish(new LocaleManager());
        if (!Environment.isPublished(MetaRegistry.class))
            Environment.publish(new MetaRegistry());
        // test-meta.xml is registered only while Doc's class name is not yet an entity id, so
        // repeated calls do not register the file again.
        if (!MetaRegistry.get().getEntities().containsKey(Doc.class.getName()))
            MetaRegistry.get().register(TestModel.class.getResource("test-meta.xml"));
    }

    /** Entity with a nested child; its validation messages are set by the test. */
    public static class Doc extends BaseEntity implements ValidationContext {
        public String name, amount;
        public Doc child;
        /**
         * Validation messages per property, filled in by a test. The map reference is final, but
         * its contents stay open.
         */
        public final Map<String, Collection<ValidationMessage>> messages = new HashMap<>();

        public Doc() {
        }

        public Doc(String uid, String name) {
            super(uid);
            this.name = name;
        }

        @Override
        public Object getValue(String id) {
            // Known properties are dispatched by id; any other id goes to BaseEntity, so inherited
            // values keep working.
            return "name".equals(id) ? name : "amount".equals(id) ? amount : "child".equals(id) ? child : super.getValue(id);
        }

        @Override
        public void setValue(String id, Object v) {
            if ("name".equals(id)) name = (String) v;
            else if ("amount".equals(id)) amount = (String) v;
            else if ("child".equals(id)) child = (Doc) v;
            else super.setValue(id, v);
        }

        @Override
        public void copyFrom(BaseEntity source, boolean newUids, Map<String, String> uids) throws Exception {
            // Base fields are copied first. The child is cloned with the same newUids flag and uid
            // map, so a copied tree never shares its child with the source.
            super.copyFrom(source, newUids, uids);
            Doc d = (Doc) source;
            name = d.name;
            amount = d.amount;
            child = d.child == null ? null : (Doc) d.child.clone(newUids, uids);
        }

        @Override
        public BaseEntity newInstance(String uid) {
            // A new instance starts with no name, and the caller supplies the uid.
            return new Doc(uid, null);
        }

        @Override
        protected boolean readXMLElement(XMLStreamReader reader) {
            return false;
        }

        @Override
        public ValidationContext getValidationContext() {
            return this;
        }

        @Override
        public Collection<ValidationMessage> getValidationMessages(String property) {
            // An unknown property yields an empty list, never null.
            return messages.getOrDefault(property, Collections.emptyList());
        }

        @Override
        public Map<Integer, Collection<ValidationMessage>> getValidationMessagesForSimpleCollection(String property) {
            return Collections.emptyMap();
        }
    }

    public interface DocIndex extends EntityIndex<Doc> {
    }

    /**
     * Dictionary entry with a code, a country and an English name; DictionarySyncTest searches it
     * by country and by name.
     */
    public static class City extends BaseDictionary {
        private String country;

        public City() {
        }

        public City(String code, String country, String name) {
            setCode(code);
            this.country = country;
            // The name is kept only as the English translation.
            getTranslations().put(Locale.ENGLISH, name);
        }

        public String getCountry() {
            return country;
        }

        @Override
        public BaseEntity newInstance(String uid) {
            return new City();
        }

        @Override
        public <D extends BaseDictionary, R extends DictionaryReference<D>> R toReference() {
            return null;
        }
    }

    /**
     * In-memory backend behind proxies of the cache factories, actual storages (objects by uid, a
     * fixed search answer, an optional failure) and change feed; counts calls by method name.
     */
    public static class Backend implements InvocationHandler {
        /**
         * Objects by uid. save writes here and load reads here, and tests may also seed the map
         * directly.
         */
        public final Map<String, Object> data = new HashMap<>();
        /**
         * Rows returned by every search, whatever the query.
         */
        public final List<Object> rows = new ArrayList<>();
        /**
         * Call count per method name, including calls that then fail.
         */
        public final Map<String, Integer> calls = new HashMap<>();
        /**
         * Changes waiting for the next poll. The modification provider drains this list each time
         * it is asked.
         */
        public final List<ModificationData<?>> changes = new ArrayList<>();
        /**
         * When set, every later call throws this exception before any dispatch.
         */
        public RuntimeException failure;
        /**
         * Arguments of the most recent call, or null for a call without arguments.
         */
        public Object[] last;

        public <T> T as(Class<T> iface) {
            // Every call on the proxy comes back to invoke on this backend.
            return iface.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{iface}, this));
        }

        public int calls(String method) {
            // Returns zero for a method never called.
            return calls.getOrDefault(method, 0);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object invoke(Object proxy, Method m, Object[] a) {
            // The call is counted and its arguments recorded before the failure check, so a
            // failing call still shows up in calls.
            calls.merge(m.getName(), 1, Integer::sum);
            last = a;
            if (failure != null)
                throw failure;
            switch (m.getName()) {
                case "createState":
                    return new CacheState();
                case "createActualStorage":
                    // Actual storages are proxies on this same backend, so their load, save and
                    // search calls land in the cases below.
                    return as(m.getReturnType());
                case "createModificationProvider":
                    // Each poll turns every pending change into an updated reference stamped with
                    // the current time, then clears the list, so each change is reported once.
                    return (CacheDataModificationProvider) (since, classes) -> {
                        CacheDataModification result = new CacheDataModification();
                        result.setTimeStamp(new Date());
                        changes.forEach(c -> result.getUpdatedReferences().put(c, new Date()));
                        changes.clear();
                        return result;
                    };
                case "createUpdater":
                    // The two factories pass arguments in different orders: the entity factory
                    // gives (provider, data, state, config) and the assets factory gives
                    // (provider, config, state, data). The type of the second argument therefore
                    // picks the updater.
                    CacheDataModificationProvider p = (CacheDataModificationProvider) a[0];
                    return a[1] instanceof AECData ? new AECUpdater(p, (AECData) a[1], (CacheState) a[2], (AECConfiguration) a[3])
                            : new AssetsCacheUpdater(p, (AssetsCacheData) a[3], (CacheState) a[2], (AssetsCacheConfiguration) a[1]);
                case "load":
                    // A load whose first argument is an EntityReference is looked up by that
                    // reference's uid; otherwise the second argument is the key, as in load(type,
                    // uid).
                    return data.get(a[0] instanceof EntityReference ? ((EntityReference<?>) a[0]).getUid() : a[1]);
                case "save":
                    // The object is stored under its own uid and returned itself, so tests can
                    // assertSame what was saved.
                    data.put(((Identity) a[0]).getUid(), a[0]);
                    return a[0];
                case "search":
                    // A fresh result holding the fixed rows; the query is ignored.
                    SearchResult<Object> result = new SearchResult<>();
                    result.getData().addAll(rows);
                    return result;
                default:
                    // Any other method fails, with the method name as the message.
                    throw new UnsupportedOperationException(m.getName());
            }
        }
    }

    /** Publishes an AECManager over a new Backend, replacing any published EntityStorage. */
    public static Backend publishEntityStorage() throws Exception {
        init();
        // Removes what an earlier call published, so each test runs on its own new Backend.
        Environment.unpublish(EntityCacheManager.class);
        Environment.unpublish(EntityStorage.class);
        Backend backend = new Backend();
        AECConfiguration config = new AECConfiguration();
        // The containers and search handlers are registered on the configuration before it is
        // handed to the manager.
        AECConfigurationHelper.registerContainersHandlers(config);
        AECConfigurationHelper.registerSearchHandlers(config);
        AECManager.publish(backend.as(AECManager.AECFactory.class), config);
        return backend;
    }

    /** Same for the AssetsStorage; loads and searches of ModifiedObjectReference are cached. */
    public static Backend publishAssetsStorage() throws Exception {
        init();
        Environment.unpublish(AssetsCacheManager.class);
        Environment.unpublish(AssetsStorage.class);
        Backend backend = new Backend();
        AssetsCacheConfiguration config = new AssetsCacheConfiguration();
        // ModifiedObjectReference is the type the asset cache is configured to resolve, and the
        // groups handler takes its groups from the object itself.
        config.register((AssetsCacheConfigurationResolveHandler<ModifiedObjectReference>) () -> ModifiedObjectReference.class);
        config.register(new GroupsHandler<ModifiedObjectReference>() {
            @Override
            public Class<ModifiedObjectReference> getType() {
                return ModifiedObjectReference.class;
            }

            @Override
            public Collection<String> getGroups(ModifiedObjectReference obj) {
                return obj.getGroups();
            }
        });
        StandardAssetsCacheManager.publish(backend.as(StandardAssetsCacheManager.AssetsCacheFactory.class), config);
        return backend;
    }

    private TestModel() {
    }
}
