package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.l10n.model.L10nMessage;
import com.evtavan.xtrip.common.l10n.model.L10nResourcesManager;

import java.util.Objects;

/**
 * Carries up to three messages. Developer text is the plain RuntimeException message; the admin
 * and end-user texts are L10nMessage objects. Each factory sets exactly one of the three.
 */
public class Xeption extends RuntimeException {
    private static final long serialVersionUID = 8725983001691717660L;

    private final L10nMessage endUserMessage;

    private final L10nMessage adminMessage;

    /**
     * Создает исключение для разработчика.
     *
     * @param message текст для разработчика
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для разработчика
     */
    public static Xeption forDeveloper(String message, Object... parameters) {
        // Parameters are substituted at once into the plain text, with no localization.
        return new Xeption(null, null, L10nResourcesManager.replace(message, parameters), null);
    }

    /**
     * Создает исключение для разработчика.
     *
     * @param message текст для разработчика
     * @param cause причина
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для разработчика
     */
    public static Xeption forDeveloper(String message, Throwable cause, Object... parameters) {
        return new Xeption(null, null, L10nResourcesManager.replace(message, parameters), cause);
    }

    /**
     * Создает исключение для конечного пользователя.
     *
     * @param message текст для конечного пользователя
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для конечного пользователя
     */
    public static Xeption forEndUser(String message, Object... parameters) {
        // The message and parameters are passed to createL10nMessage rather than formatted into a
        // string here.
        return new Xeption(L10nResourcesManager.createL10nMessage(message, parameters), null, null, null);
    }

    /**
     * Создает исключение для конечного пользователя.
     *
     * @param message текст для конечного пользователя
     * @param cause причина
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для конечного пользователя
     */
    public static Xeption forEndUser(String message, Throwable cause, Object... parameters) {
        return new Xeption(L10nResourcesManager.createL10nMessage(message, parameters), null, null, cause);
    }

    /**
     * Создает исключение для администратора системы.
     *
     * @param message текст для администратора системы
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для администратора системы
     */
    public static Xeption forAdmin(String message, Object... parameters) {
        return new Xeption(null, L10nResourcesManager.createL10nMessage(message, parameters), null, null);
    }

    /**
     * Создает исключение для администратора системы.
     *
     * @param message текст для администратора системы
     * @param cause причина
     * @param parameters строковые параметры форматирования "{}"
     * @return исключение с сообщением для администратора системы
     */
    public static Xeption forAdmin(String message, Throwable cause, Object... parameters) {
        return new Xeption(null, L10nResourcesManager.createL10nMessage(message, parameters), null, cause);
    }

    /**
     * Public, so any combination of the three messages may be set directly.
     */
    public Xeption(L10nMessage userMessage, L10nMessage admMessage, String message, Throwable cause) {
        super(message, cause);
        endUserMessage = userMessage;
        adminMessage = admMessage;
    }

    public L10nMessage getEndUserMessage() {
        return endUserMessage;
    }

    public L10nMessage getAdminMessage() {
        return adminMessage;
    }

    /**
     * Lists each non-null message with its label, one per line. Developer text and admin message
     * give "developer: m\nadmin: a". With none set, the result is an empty string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (getMessage() != null) {
            sb.append("developer: ").append(getMessage());
        }
        if (adminMessage != null) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("admin: ").append(adminMessage);
        }
        if (endUserMessage != null) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("user: ").append(endUserMessage);
        }
        return sb.toString();
    }

    /**
     * Priority is developer text, then admin, then end user. Never null: gives "" when all three
     * are absent.
     */
    public String toMessageString() {
        final String message = getMessage();
        if (Objects.nonNull(message)) return message;
        if(Objects.nonNull(adminMessage)) return adminMessage.toString();
        if(Objects.nonNull(endUserMessage)) return endUserMessage.toString();
        return "";
    }
}
