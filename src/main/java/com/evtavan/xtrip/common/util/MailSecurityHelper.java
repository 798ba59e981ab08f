/*
 * Converts mail passwords to and from a reversible stored form. encode prepends MARKER to the
 * DesUtil output, and decode strips MARKER and reverses DesUtil. A leading MARKER is the only sign
 * that a value is already encoded, so repeated encode or decode calls leave a value in the right
 * state. An already encoded value given to encode is only checked for format.
 */
package com.evtavan.xtrip.common.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

/**
 * Функции для работы с паролями.
 * Зашифрованный пароль содержит маркер.
 */
public final class MailSecurityHelper {

    /**
     * Changing this value makes every stored encoded password look like plain text to
     * isPasswordEncrypted.
     */
    private static final String MARKER = "zEOpF8eJQa";

    /** Используется для валидации пароля */
    private static final Pattern ALPHABET_AND_NUMBER_PATTERN = Pattern.compile("[A-Z0-9]+");

    /**
     * Содержит ли пароль маркер (начали шифровать)
     * 
     * @param pass пароль
     * @return true, если начали шифровать
     */
    public static boolean isPasswordEncrypted(final String pass) {
        return !TextUtil.isBlank(pass) && pass.startsWith(MARKER);
    }

    /**
     * Шифруем пароль (если пароль не зашифрован). Зашифрованный пароль содержит маркер.
     * 
     * @param str пароль
     * @return зашифрованный пароль
     * @throws InvalidPasswordFormatExeption пароль не соответствует протоколу
     */
    public static String encode(final String str) throws InvalidPasswordFormatExeption, GeneralSecurityException,
            IOException {
        // Не шифруем пустой пароль
        if (!TextUtil.isBlank(str)) {
            // Еще не зашифрован?
            if (!isPasswordEncrypted(str)) {
                // Шифруем и добавляем маркер
                return MARKER + DesUtil.encode(str);
            }
            // Если уже шифрован, то выполняем валидацию
            validatePassword(str);
        }
        // Reached for null or blank input and for an encoded value that passed validation; both
        // are returned as given.
        return str;
    }

    /**
     * Дешифруем пароль (если пароль зашифрован). Зашифрованный пароль содержит маркер.
     * 
     * @param str пароль
     * @return расшифрованный пароль
     */
    public static String decode(final String str) throws GeneralSecurityException, IOException {
        // не расшифровыываем пустой пароль
        if (!TextUtil.isBlank(str) && isPasswordEncrypted(str)) {
            // The format is not checked with isEncryptedPasswordValid first, and any exception
            // from DesUtil reaches the caller.
            return DesUtil.decode(removeMarker(str));
        }
        return str;
    }

    private static String removeMarker(final String str) {
        // Assumes str starts with MARKER; a string shorter than MARKER makes substring throw
        // StringIndexOutOfBoundsException.
        return str.substring(MARKER.length());
    }

    /**
     * Корректен ли пароль с точки зрения формата
     * 
     * @param str пароль
     * @return true, если корректен
     */
    public static boolean isEncryptedPasswordValid(final String str) {
        // пароль должен быть длиннее маркера
        if (TextUtil.isBlank(str) || str.length() <= MARKER.length()) {
            return false;
        }
        final String clearPassword = removeMarker(str);
        // длина пароля кратна 16 (%) и содержит буквы и цифры
        return clearPassword.length() % 16 == 0 && ALPHABET_AND_NUMBER_PATTERN.matcher(clearPassword).matches();
    }

    /**
     * Выполняем валидацию зашифрованного пароля
     * 
     * @throws InvalidPasswordFormatExeption пароль не соответствует протоколу
     */
    private static void validatePassword(final String str) throws InvalidPasswordFormatExeption {
        if (!isEncryptedPasswordValid(str)) {
            throw new InvalidPasswordFormatExeption();
        }
    }

    /** Пароль не соответствует протоколу шифровки */
    public static class InvalidPasswordFormatExeption extends Exception {
    }
}
