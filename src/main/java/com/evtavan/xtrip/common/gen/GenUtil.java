/*
 * Static helpers for code generators: splitting dotted class names, capitalizing identifiers,
 * deriving serialVersionUID values from metadata, and checking whether an entity extends an
 * abstract root entity.
 */
package com.evtavan.xtrip.common.gen;

import com.evtavan.xtrip.common.meta.BaseProperty;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Code generation utils.
 *
 */
public final class GenUtil {

    /**
     * Requires a non-empty string; for an empty one substring(0, 1) throws.
     */
    public static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * For "a.b.C" the last dot is at index 3, giving "a.b"; a name without dots has no package and
     * yields null.
     */
    public static String getPackageName(String fullClassName) {
        int p = fullClassName.lastIndexOf('.');
        return p == -1 ? null : fullClassName.substring(0, p);
    }

    public static String getSimpleClassName(String fullClassName) {
        int p = fullClassName.lastIndexOf('.');
        return p == -1 ? fullClassName : fullClassName.substring(p + 1);
    }

    /**
     * Sums products of hash codes in long arithmetic, where overflow wraps silently; the TreeMap
     * copies visit entries in key order, and a changed id or type usually changes the result.
     */
    public static <P extends BaseProperty> long generateSerialVersionUID(String id, Map<String, P> properties, Map<String, ? extends EntityCollection> collections) {
        long result = 65882L * id.hashCode();
        for (P prop : new TreeMap<String, P>(properties).values())
            result += 35732L * prop.getId().hashCode() * prop.getType().hashCode();
        for (EntityCollection coll : new TreeMap<String, EntityCollection>(collections).values())
            result += 597418L * coll.getId().hashCode() * coll.getType().hashCode() * coll.getElementType().hashCode();
        return result;
    }

    public static long generateSerialVersionUID(String id, Map<String, IndexProperty> properties) {
        long result = 65881L * id.hashCode();
        for (IndexProperty prop : new TreeMap<String, IndexProperty>(properties).values())
            result += 35732L * prop.getId().hashCode() * prop.getType().hashCode();
        return result;
    }

    private GenUtil() {
    }

    /**
     * A blank id returns false; an id missing from the meta registry's entities raises an
     * Exception, and the entry found is cast to EntityType.
     */
    public static boolean isExtendsAbstractRootEntity(String extendsId, GenerationContext ctx) throws Exception {
        if (TextUtil.isBlank(extendsId)) {
            return false;
        }
        EntityType t = (EntityType) ctx.getMetaRegistry().getEntities().get(extendsId);
        if (t == null) {
            throw new Exception("Entity  " + extendsId + " is used as extends but is not defined");
        }
        return t.isAbstract() && t.isRoot();
    }


}
