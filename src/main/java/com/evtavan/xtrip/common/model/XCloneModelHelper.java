package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.CollectionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every overload ends in target.copyFrom; the others only prepare its arguments.
 */
public class XCloneModelHelper {
    /**
     * Копирует данные из одной модели ({@link BaseEntity}) в другую без создания новых Uid.
     *
     * @param <T>    - тип данных
     * @param source - исходные данные
     * @param target - клон исходных данных
     */
    public static <T extends BaseEntity> void copy(T source, T target) throws Exception {
        copy(source, target, false);
    }

    /**
     * Копирует данные из одной модели ({@link BaseEntity}) в другую с опциональным созданием новых Uid всех структур.
     *
     * @param <T>     - тип данных
     * @param source  - исходные данные
     * @param target  - клон исходных данных
     * @param newUids - флаг, отвечающий за переустановку Uid
     */
    public static <T extends BaseEntity> void copy(T source, T target, boolean newUids) throws Exception {
        // A fresh, empty mapping for each call.
        copy(source, target, newUids, new HashMap<>());
    }

    /**
     * Копирует данные из одной модели ({@link BaseEntity}) в другую с опциональным созданием новых Uid всех структур.
     *
     * @param <T>          - тип данных
     * @param source       - исходные данные
     * @param target       - клон исходных данных
     * @param newUids      - флаг, отвечающий за переустановку Uid
     * @param unflippedIds - идентификаторы, которые не подлежат пересозданию
     */
    public static <T extends BaseEntity> void copy(T source, T target, boolean newUids, Set<String> unflippedIds) throws Exception {
        // Each id is mapped to itself before copying starts, so the mapping already has an entry
        // for it. A null or empty set gives an empty mapping.
        Map<String, String> uids = new HashMap<>();
        if (CollectionUtil.isNotEmpty(unflippedIds)) {
            unflippedIds.forEach(uid -> uids.put(uid, uid));
        }
        copy(source, target, newUids, uids);
    }

    /**
     * Копирует данные из одной модели ({@link BaseEntity}) в другую с опциональным пересозданием идентификаторов моделей.
     *
     * @param <T>      - тип данных
     * @param source   - исходные данные
     * @param target   - клон исходных данных
     * @param newUids  - флаг, отвечающий за переустановку Uid
     * @param uidsMapping - сопоставление ссылок на модели со старыми и новыми Uid
     */
    public static <T extends BaseEntity> void copy(T source, T target, boolean newUids, Map<String, String> uidsMapping) throws Exception {
        // The caller's map is passed on as is, so entries it already holds are visible to
        // copyFrom.
        target.copyFrom(source, newUids, uidsMapping);
    }
}
