/*
 * Traces mixed inputs through mergeWhatIsPossible and merge. TestMergeable merges only instances
 * with the same number, concatenating their values, and strings are never merged.
 */
package com.evtavan.xtrip.common.util;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.Assert;
import org.junit.Test;

public class MergeablesTest {

    @Test
    public void testMerge(){
        final List<Object> in = new ArrayList<>();
        in.add("foo");
        in.add(new TestMergeable<String>(1, Collections.singleton("good")));
        in.add(new TestMergeable<String>(1, Collections.singleton("we")));
        in.add("foo");
        in.add(new TestMergeable<String>(2, Arrays.asList("for", "ill", "is")));
        in.add(new TestMergeable<String>(1, Arrays.asList("must", "love")));
        in.add("bar");
        in.add(new TestMergeable<String>(2, Arrays.asList("ill","and","good")));
        in.add("foo");
        in.add(new TestMergeable<String>(1, Arrays.asList("and", "must")));
        in.add(new TestMergeable<String>(1, Arrays.asList("hate","ill")));
        in.add("bar");
        in.add("foo");
        in.add(new TestMergeable<String>(2, Arrays.asList("good","still")));
        final List<?> out = Mergeables.mergeWhatIsPossible(in);
        // Trace: "foo" takes slot 0, the first group-1 item slot 1, "foo" slot 2 and the first
        // group-2 item slot 3. "bar", "foo", "bar" and "foo" take slots 4 to 7. Every later
        // group-1 item folds into slot 1 and every group-2 item into slot 3, giving 8.
        Assert.assertEquals(8,out.size());
        // Values keep arrival order, and duplicates such as "must" and "good" stay, since merge
        // only concatenates.
        Assert.assertEquals("good we must love and must hate ill",
                StringUtils.join(((TestMergeable<String>)out.get(1)).getVals()," "));
        Assert.assertEquals("for ill is ill and good good still",
                StringUtils.join(((TestMergeable<String>)out.get(3)).getVals()," "));

    }

    @Test
    public void testArrayListMerge(){
        final Mergeables.CollectionMergeable<String> m1 = new Mergeables.CollectionMergeable<>(Arrays.asList("a","b"));
        final Mergeables.CollectionMergeable<String> m2 = new Mergeables.CollectionMergeable<>();
        final Mergeables.CollectionMergeable<String> m3 = new Mergeables.CollectionMergeable<>(Arrays.asList("c"));
        final Mergeables.CollectionMergeable<String> m4 = new Mergeables.CollectionMergeable<>(Arrays.asList("d","e"));
        // m2 is empty, so merging it into m1 returns m1 unchanged. Then c, d and e are appended,
        // each step building a new collection and leaving one item.
        final List<Mergeables.CollectionMergeable<String>> merged = Mergeables.merge(Arrays.asList(m1, m2, m3, m4));
        Assert.assertEquals(1, merged.size());
        Assert.assertEquals(Arrays.asList("a","b","c","d","e"),merged.get(0).getCollection());
    }

    private static class TestMergeable<T> implements Mergeables.IMergeable<TestMergeable<T>>{
        /**
         * Filled with a copy of the given elements, so later changes to that collection do not
         * show here.
         */
        private final List<T> vals = new ArrayList<>();
        private final int i;
        public TestMergeable(int i, Collection<T>in){
            this.i =i;
            vals.addAll(in);
        }

        public List<T> getVals(){
            return vals;
        }

        @Override
        public boolean canBeMerged(final Mergeables.IMergeable<?> mergeable) {
            if (mergeable instanceof TestMergeable<?>){
                return i == ((TestMergeable) mergeable).i;
            }
            return false;
        }

        @Override
        public TestMergeable<T> merge(final TestMergeable<T> mergeable) {
            // A new instance holds this item's values followed by the argument's, which fixes the
            // order the assertions expect.
            return new TestMergeable<>(i, ImmutableList.<T>builder().addAll(vals).addAll(mergeable.vals).build());
        }
    }

}
