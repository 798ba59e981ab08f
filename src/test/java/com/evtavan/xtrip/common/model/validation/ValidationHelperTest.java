/*
 * Checks that ValidationHelper looks into child entities. A Doc tree with no stored messages is
 * valid. Once a message sits on the child's "name", the root becomes invalid and
 * getAllValidationMessages returns that message under the dotted path "child.name".
 * RestMetaRegistry is published only if it is absent.
 */
package com.evtavan.xtrip.common.model.validation;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ValidationHelperTest {

    /**
     * This subclass exists so the test can call getMessage and get a message whose code is
     * "required".
     */
    static class Messages extends ValidationMessagesFactory {
        static ValidationMessage required() {
            return getMessage("doc", "required");
        }
    }

    @Test
    public void collectsMessagesOfAnInvalidEntityByPath() throws Exception {
        TestModel.init();
        if (!Environment.isPublished(RestMetaRegistry.class))
            Environment.publish(new RestMetaRegistry());
        Doc root = new Doc("r", "root");
        // A null name alone leaves the tree valid, as the next assertion shows; only stored
        // messages make it invalid.
        root.child = new Doc("c", null);
        assertTrue(ValidationHelper.isValid(root));

        root.child.messages.put("name", Collections.singletonList(Messages.required()));
        assertFalse(ValidationHelper.isValid(root));
        Map<String, Collection<ValidationMessage>> all = ValidationHelper.getAllValidationMessages(root);
        assertEquals(Collections.singleton("child.name"), all.keySet());
        assertEquals("required", all.get("child.name").iterator().next().getCode());
    }
}
