package com.evtavan.xtrip.common.async;

/**
 * Опция асинхронной команды
 */
public enum AsyncCommandOption {

    /**
     * Строго один запуск
     */
    STRICTLY_SINGLE_RUN,

    /**
     * Повторный запуск при исключительной ситуации
     */
    RERUN_ON_EXCEPTION,

    /**
     * Локальный запуск
     */
    LOCAL
}
