package com.evtavan.xtrip.common.util;

import java.util.function.Supplier;

/**
 * Обеспечивает отложенную инициализацию значения.
 *
 * Несинхронизированный (по умолчанию) вариант класса
 * работает быстрее, выполняется только в случае гарантированного его использования только из одного потока.
 *
 * Синхронизированный вариант класса потокобезопасный.
 *
 * Пример несинхронизированного использования:
 *
 * LazyValueHolder<String> holder = new LazyValueHolder<>(() -> "value");
 * System.out.println(holder.get()); // print "value"
 *
 * @param <T> Тип возвращаемого значения.
 */
public class LazyValueHolder<T>
{
    /**
     * Only the state flags are volatile; without useSynchronized, the holder must stay on one thread.
     */
    private Supplier<T>                 supplier;
    private final boolean               useSynchronized;
    private T                           value;
    private volatile boolean            valueInitialized;
    private volatile IllegalStateException initializeException;

    public LazyValueHolder()
    {
        this(null, false);
    }

    public LazyValueHolder(Supplier<T> supplier)
    {
        this(supplier, false);
    }

    public LazyValueHolder(Supplier<T> supplier, boolean useSynchronized)
    {
        this.supplier = supplier;
        this.useSynchronized = useSynchronized;
    }

    public void setSupplier(Supplier<T> supplier)
    {
        // Has no effect once the value has been computed.
        this.supplier = supplier;
    }

    /**
     * Получение значения. При первом вызове вызывается supplier, значению присваивается
     * полученный результат. При последующих вычислениях используется результат первого вызова.
     *
     * @return Значение.
     */
    public T get()
    {
        if (valueInitialized)
            return value;
        else
        {
            if (initializeException != null)
                throw initializeException;
            else
                try {
                    if (useSynchronized) {
                        synchronized (this) {
                            if (valueInitialized)
                                return value;
                            if (initializeException != null)
                                throw initializeException;
                            // A null supplier fails here with NullPointerException, which is
                            // cached like any other failure.
                            value = supplier.get();
                            valueInitialized = true;
                        }
                    }
                    else
                        value = supplier.get();
                    // A null value also counts as initialized, so the supplier is called at most
                    // once on success.
                    valueInitialized = true;
                } catch (Throwable t) {
                    // The failure is cached, so every later get() rethrows this same exception
                    // without calling the supplier again.
                    initializeException = new IllegalStateException("error during lazy initialization", t);
                    throw initializeException;
                }
            return value;
        }
    }
}
