/*
 * Static builders that turn a property name and a collection of values into one combined
 * criterion. Each public builder creates one eq, ne or contains criterion per value and joins them
 * through toOrCriterion or toAndCriterion. Those two return a lone criterion directly instead of
 * wrapping it in a one-member junction. Enum constants are passed as themselves for eq and ne, but
 * by name() for contains, and dictionary references are compared by their code.
 */
package com.evtavan.xtrip.common.search.utils;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.search.SearchCriterion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SearchQueryHelper {

    /**
     * A one-element list returns its element unwrapped. An empty list still goes to
     * SearchCriterion.or with a zero-length array, and a null list throws NullPointerException on
     * size().
     */
    public static SearchCriterion toOrCriterion(List<SearchCriterion> criterionsList) {
        if (criterionsList.size() == 1){
            return criterionsList.get(0);
        }
        return SearchCriterion.or(criterionsList.toArray(new SearchCriterion[criterionsList.size()]));
    }
    /**
     * Same unwrapping for AND; an empty list calls SearchCriterion.and with no members.
     */
    public static SearchCriterion toAndCriterion(List<SearchCriterion> criterionsList) {
        if (criterionsList.size() == 1){
            return criterionsList.get(0);
        }
        return SearchCriterion.and(criterionsList.toArray(new SearchCriterion[criterionsList.size()]));
    }

    /**
     * Contains criteria use the constant's name() string, unlike buildOrEqEnumCriterion, which
     * passes the enum itself.
     */
    private static <E extends Enum<E>> List<SearchCriterion> buildContainsCriterionsList(String name, Collection<E> enums) {
        List<SearchCriterion> result = new ArrayList<SearchCriterion>();
        for (E en : enums){
            result.add(SearchCriterion.contains(name, en.name()));
        }
        return result;
    }

    public static SearchCriterion buildOrEqStringCriterion(String name, Collection<String> values){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (String value : values) {
            criterionsList.add(SearchCriterion.eq(name, value));
        }
        return toOrCriterion(criterionsList);
    }


    /**
     * Each reference object itself is the compared value, with no conversion to an id or code.
     */
    public static SearchCriterion buildOrEqEntityCriterion(String name, Collection<? extends EntityReference<?>> values){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (EntityReference<?> value : values) {
            criterionsList.add(SearchCriterion.eq(name, value));
        }
        return toOrCriterion(criterionsList);
    }

    public static SearchCriterion buildOrContainsEntityCriterion(String name, Collection<? extends EntityReference<?>> values){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (EntityReference<?> value : values) {
            criterionsList.add(SearchCriterion.contains(name, value));
        }
        return toOrCriterion(criterionsList);
    }

    public static <E extends Enum<E>> SearchCriterion buildOrEqEnumCriterion(String name, Collection<E> values){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (E en : values) {
            criterionsList.add(SearchCriterion.eq(name, en));
        }
        return toOrCriterion(criterionsList);
    }

    /**
     * One NE per constant joined by AND, so the property must differ from all of them; {A, B}
     * gives and(ne A, ne B).
     */
    public static <E extends Enum<E>> SearchCriterion buildAndNeEnumCriterion(String name, Collection<E> values) {
        List<SearchCriterion> criterionList = new ArrayList<SearchCriterion>();
        for (E en : values){
            criterionList.add(SearchCriterion.ne(name, en));
        }
        return toAndCriterion(criterionList);
    }

    /**
     * Compares against each reference's code rather than the reference object.
     */
    public static <D extends BaseDictionary> SearchCriterion buildOrEqDictCriterion(String name, Collection<DictionaryReference<D>> dictRefs){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (DictionaryReference<D> enRef : dictRefs) {
            criterionsList.add(SearchCriterion.eq(name, enRef.getCode()));
        }
        return toOrCriterion(criterionsList);
    }
    /**
     * Shares the name-based list with buildAndContainsEnumCriterion, and only the joining operator
     * differs.
     */
    public static <E extends Enum<E>> SearchCriterion buildOrContainsEnumCriterion(String name, Collection<E> enums) {
        List<SearchCriterion> criterionsList = buildContainsCriterionsList(name, enums);
        return toOrCriterion(criterionsList);
    }

    public static <E extends Enum<E>> SearchCriterion buildAndContainsEnumCriterion(String name, Collection<E> enums) {
        List<SearchCriterion> criterionsList = buildContainsCriterionsList(name, enums);
        return toAndCriterion(criterionsList);
    }

    public static SearchCriterion buildOrContainsStringCriterion(String name, Collection<String> values) {
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (String value : values){
            criterionsList.add(SearchCriterion.contains(name, value));
        }
        return toOrCriterion(criterionsList);
    }

    /**
     * Joined by AND, so every value must be contained, whereas buildOrContainsStringCriterion
     * needs only one.
     */
    public static SearchCriterion buildAndContainsStringCriterion(String name, Collection<String> values){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (String value : values){
            criterionsList.add(SearchCriterion.contains(name, value));
        }
        return toAndCriterion(criterionsList);
    }

    /**
     * Like buildOrEqDictCriterion, but uses contains on each reference's code.
     */
    public static <D extends BaseDictionary> SearchCriterion buildOrContainsDictCriterion(String name, Collection<DictionaryReference<D>> dictRefs){
        List<SearchCriterion> criterionsList = new ArrayList<SearchCriterion>();
        for (DictionaryReference<D> ref : dictRefs){
            criterionsList.add(SearchCriterion.contains(name, ref.getCode()));
        }
        return toOrCriterion(criterionsList);
    }

    private SearchQueryHelper() {
    }
}
