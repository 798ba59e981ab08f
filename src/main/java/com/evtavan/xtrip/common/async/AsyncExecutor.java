/*
 * Abstract executor for keyed asynchronous commands with options. get returns the published
 * instance, cached in Holder on first use outside test mode and fetched on every call in tests; if
 * none is published, getPublished throws.
 */
package com.evtavan.xtrip.common.async;

import com.evtavan.xtrip.common.Environment;

/**
 * Исполнитель команд
 */
@SuppressWarnings("unused")
public abstract class AsyncExecutor {

    private static class Holder{
        public static final AsyncExecutor INSTANCE=Environment.getPublished(AsyncExecutor.class);
    }

    public static AsyncExecutor get(){
        if (!Environment.isTest()){
            return Holder.INSTANCE;
        }
        return Environment.getPublished(AsyncExecutor.class);
    }

    /**
     * Исполнить команду
     * @param key ключ команды
     * @param command команда
     * @param options опции
     */
    @SuppressWarnings("rawtypes")
    public abstract void execute(String key, AsyncCommand command, AsyncCommandOption ... options);
}
