package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.Environment;

import java.util.Map;

/**
 * Обмен сообщениями между сервисами
 */
public abstract class IbusManager {
    /**
     * Получить опубликованный экземпляр
     * @return экземпляр для обмена сообщениями
     */
    public static IbusManager get() {
        // Looked up on every call; the result is not cached here.
        return Environment.getPublished(IbusManager.class);
    }

    /**
     * Синхронный обмен данными
     * @param target - адресат
     * @param message - передаваемые данные
     * @return ответ
     * @throws Exception ошибка обмена
     */
    public abstract Map<String, Object> processSync(String target, Map<String, Object> message) throws Exception;

    /**
     * Асинхронная отправка данных
     * @param target - адресат
     * @param message - передаваемые данные
     * @throws Exception ошибка обмена
     */
    public abstract void sendAsync(String target, Map<String, Object> message) throws Exception;
}
