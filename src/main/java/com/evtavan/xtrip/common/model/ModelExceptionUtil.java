package com.evtavan.xtrip.common.model;

import java.util.HashSet;
import java.util.Objects;

/**
 * Набор вспомогательных утилит по работе с исключениями, связанными с исключениями модели
 */
public class ModelExceptionUtil {

    private ModelExceptionUtil(){}

    /**
     * Метод пытается рекурсивно разобрать исключение и "подвешенные" мультивызовы (исключения, путем взятия getSubrouteExceptions)
     *
     * @param t      исключение
     * @param <T>    искомый тип
     * @param type искомый класс
     * @return успех/неуспех
     */
    public static <T extends Throwable> boolean containsExceptionType(Throwable t, Class<T> type) {
        Objects.requireNonNull(type, "type must be not null");
        if (t == null) {
            return false;
        }
        HashSet<Throwable> processed = new HashSet<>();
        Throwable th = t;
        // The processed set stops the walk when a cause chain loops back on itself.
        while (th != null && !processed.contains(th)) {
            // Only an exact class match counts, so searching for IllegalArgumentException does not
            // match a NumberFormatException.
            if (th.getClass().equals(type)) {
                return true;
            }
            if (th instanceof MulticallException) {
                //noinspection unchecked
                for (Throwable se : ((MulticallException) th).getSubrouteExceptions().values()) {
                    // Each subroute exception is searched recursively, with its own processed set.
                    if (containsExceptionType(se, type)) {
                        return true;
                    }
                }
            }
            processed.add(th);
            th = th.getCause();
        }
        return false;
    }
}
