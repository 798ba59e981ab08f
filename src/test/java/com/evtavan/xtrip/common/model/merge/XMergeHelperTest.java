/*
 * Runs XMergeHelper.mergeEntity on Doc values built as base, local edit and other edit. It checks
 * that changes to different fields combine into the local object, and that both sides changing the
 * same field raises MergeConflictException.
 */
package com.evtavan.xtrip.common.model.merge;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;

import org.junit.Test;

public class XMergeHelperTest {

    private static Doc doc(String name, String amount) {
        Doc d = new Doc("d", name);
        d.amount = amount;
        return d;
    }

    @Test
    public void mergesTwoEditsAndReportsAConflict() throws Exception {
        TestModel.init();
        Doc mine = doc("mine", "1");
        // Only mine changes name and only the other side changes amount, so mine ends as ("mine",
        // "2").
        XMergeHelper.mergeEntity(doc("base", "1"), mine, doc("base", "2"));
        assertEquals("mine", mine.name);
        assertEquals("2", mine.amount);

        try {
            // Both sides change name away from "base" to different values, so this must throw.
            XMergeHelper.mergeEntity(doc("base", "1"), doc("mine", "1"), doc("theirs", "1"));
            fail();
        } catch (XMergeHelper.MergeConflictException expected) {
        }
    }
}
