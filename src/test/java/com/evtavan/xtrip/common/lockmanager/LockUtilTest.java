/*
 * Tests LockUtil against a fake LockManager built from dynamic proxies, so each lock name's
 * backing ReentrantLock can be inspected. One test checks that the body runs while the lock is
 * held and receives the asset reloaded from storage. The other checks that a lock held elsewhere
 * times out and yields the fail callback's result.
 */
package com.evtavan.xtrip.common.lockmanager;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.cache.asset.ModifiedObjectReference;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LockUtilTest {

    /** The application's LockManager: one ReentrantLock per name behind a NamedLock proxy. */
    private static final Map<Object, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private static <T> T proxy(Class<T> iface, java.lang.reflect.InvocationHandler handler) {
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, handler));
    }

    @BeforeClass
    public static void publishLockManager() {
        Environment.initTest();
        // Any published LockManager is removed first so the fake replaces it; unpublishLockManager
        // removes the fake again after the class.
        Environment.unpublish(LockManager.class);
        Environment.publish(LockManager.class, proxy(LockManager.class, (p, m, a) -> {
            if (a == null)
                return "test locks"; // toString
            // Every call with arguments is treated as a lock request for the name in the first
            // argument, and the same name always gets the same ReentrantLock.
            ReentrantLock lock = LOCKS.computeIfAbsent(a[0], n -> new ReentrantLock());
            // Each NamedLock method is forwarded to the ReentrantLock method with the same name
            // and parameter types, except close, which does nothing.
            return proxy(NamedLock.class, (p2, m2, a2) -> "close".equals(m2.getName()) ? null
                    : ReentrantLock.class.getMethod(m2.getName(), m2.getParameterTypes()).invoke(lock, a2));
        }));
    }

    @AfterClass
    public static void unpublishLockManager() {
        Environment.unpublish(LockManager.class);
    }

    @Test
    public void runsBodyUnderTheLockWithTheReloadedAsset() throws Exception {
        TestModel.Backend backend = TestModel.publishAssetsStorage();
        ModifiedObjectReference stored = new ModifiedObjectReference("l1");
        backend.data.put("l1", stored);
        ModifiedObjectReference stale = new ModifiedObjectReference("l1");
        String key = LockUtil.getLockKey(stale);
        assertEquals("done", LockUtil.lock(stale, (ModifiedObjectReference fresh) -> {
            assertTrue(LOCKS.get(key).isHeldByCurrentThread());
            assertSame(stored, fresh);
            return "done";
        }));
        assertFalse(LOCKS.get(key).isLocked());
    }

    @Test
    public void timesOutWithTheFailCallback() throws Exception {
        // The helper thread takes the lock and ends without releasing it, so the lock stays held
        // and the 50 ms attempt below must fail.
        Thread holder = new Thread(() -> LOCKS.computeIfAbsent("busy", n -> new ReentrantLock()).lock());
        holder.start();
        holder.join();
        assertEquals("failed", LockUtil.lock("busy", 50, TimeUnit.MILLISECONDS, () -> "ran", () -> "failed"));
    }
}
