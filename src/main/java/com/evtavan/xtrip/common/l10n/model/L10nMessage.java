/*
 * Carries a message key and an ordered list of parameters that are turned into text only when
 * toString is called. Equality compares the keys with TextUtil.isSame and the parameter lists with
 * CollectionUtil.equals. hashCode XORs the hash of a non-blank key with the hashes of the non-null
 * parameters. toString resolves the message through L10nResourcesManager, and clone copies the key
 * and clones each parameter through XCloneHelper.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Localization message.
 *
 */
public class L10nMessage implements Serializable, XCloneable {

    private static final long serialVersionUID = 6267681939008561435L;

    /**
     * Localization key.
     */
    private String key;

    /**
     * List of parameters.
     */
    private final List<Object> parameters = new ArrayList<>();

    /**
     * Returns the key.
     *
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the key.
     *
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Returns the list of parameters.
     *
     */
    public List<Object> getParameters() {
        // The live list is returned, so callers add parameters to it directly; the list order
        // decides which {index} placeholder each value fills.
        return parameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof L10nMessage)) {
            return false;
        }
        L10nMessage message = (L10nMessage) obj;
        if (!TextUtil.isSame(message.getKey(), key)) {
            return false;
        }
        return CollectionUtil.equals(parameters, message.getParameters(), false);
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (!TextUtil.isBlank(key)) {
            // XOR makes the hash independent of parameter order, and equal parameters cancel each
            // other: parameters "a" and "a" together contribute 0.
            hashCode = hashCode ^ key.hashCode();
        }
        for (Object obj : parameters) {
            if (obj == null) {
                continue;
            }
            hashCode = hashCode ^ obj.hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        // Before LocaleManager is published, the key itself is used as the pattern, so key "x{0}"
        // with parameter "A" gives "xA".
        if (!Environment.isPublished(LocaleManager.class)) {
            return L10nResourcesManager.replace(key, parameters.toArray());
        }
        // The manager's getMessage is called with a null locale and falls back to the key with
        // substitutions when no registered resource has it.
        return LocaleManager.get().getL10nResourceManager().getMessage(this);
    }
    
    /*
     * (non-Javadoc)
     *
     * @see XCloneable#clone(boolean, Map)
     */
    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        L10nMessage clone = new L10nMessage();
        clone.key = key;
        for (Object item : parameters) {
            clone.parameters.add(XCloneHelper.cloneObject(item, newUids, uids));
        }
        return clone;
    }
}
