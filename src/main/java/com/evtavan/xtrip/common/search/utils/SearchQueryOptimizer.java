/*
 * Simplifies a query's boolean criterion tree before it runs. The public optimize wraps the
 * top-level criterions in one AND junction. The private optimize overloads then walk it bottom-up,
 * mutating nodes in place and returning an EventType that the parent acts on: TRUTH and FALSEHOOD
 * for constant results, SINGLE_CHILD_JUNCTION and DOUBLE_NEGATION for nodes the parent must
 * unwrap. The resulting members are copied back into the query, and a single sort key with a limit
 * may get a second key. Two static flags read from system properties can switch either step off.
 */
package com.evtavan.xtrip.common.search.utils;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SortOrder;
import com.evtavan.xtrip.common.util.CollectionUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Оптимизирует дерево условий поискового запроса.
 */
public class SearchQueryOptimizer {

    /**
     * Возможные события оптимизации
     */
    private enum EventType {
        /**
         * Returned by the private optimize methods to the parent node; null means the parent has
         * nothing to do.
         */
        DOUBLE_NEGATION, TRUTH, FALSEHOOD, SINGLE_CHILD_JUNCTION
    }

    /**
     * Включен ли оптимизатор.
     */
    public static boolean ENABLED = !"false".equals(System.getProperty(SearchQueryOptimizer.class.getName() + ".enabled"));

    /**
     * Включено ли оптимизирование order/limit.
     */
    public static boolean ORDER_LIMIT_ENABLED = !"false".equals(System.getProperty(SearchQueryOptimizer.class.getName() + ".orderLimit.enabled"));

    private final static Logger log = LoggerFactory.getLogger(SearchQueryOptimizer.class);

    /**
     * Производит оптимизацию запроса.
     *
     * @return false, если оптимизированный запрос всегда ложен
     */
    public static boolean optimize(SearchQuery query) {
        // When disabled, the query is left unchanged and reported as possibly true.
        if (!ENABLED) {
            return true;
        }
        if (log.isDebugEnabled()) {
            log.debug("original query: " + query);
        }
        // Преобразуем запрос в дерево.
        SearchCriterion.JunctionCriterion rootCriterion
                = (SearchCriterion.JunctionCriterion) SearchCriterion.and(query.getCriteria().getCriterions().toArray(
                new SearchCriterion[query.getCriteria().getCriterions().size()]));
        // The statistics are computed only when debug logging is on, so both counts stay null
        // otherwise. The root built above is cast to JunctionCriterion, which requires
        // SearchCriterion.and to return one.
        Integer nOperands = null;
        Integer nOperators = null;
        if (log.isDebugEnabled()) {
            nOperands = getOperandsCount(rootCriterion);
            nOperators = getOperatorsCount(rootCriterion);
        }
        // Преобразуем дерево.
        EventType eventType = optimize(rootCriterion);
        // Обработаем событие оптимизации в корне.
        if (eventType != null) {
            // The root is an AND, so TRUTH comes back only when no members remain, and the clear
            // leaves the query unconditioned. FALSEHOOD returns false before the query is touched.
            // SINGLE_CHILD_JUNCTION needs no unwrapping, because the root's members are copied out
            // directly anyway.
            switch (eventType) {
                case TRUTH:
                    rootCriterion.getCriterions().clear();
                    break;
                case FALSEHOOD:
                    if (log.isDebugEnabled()) {
                        log.debug("optimized query is always false");
                    }
                    return false;
                case SINGLE_CHILD_JUNCTION:
                    break;
                default:
                    throw Xeption.forDeveloper("unhandled eventType: {0}", eventType);
            }
        }

        // Переносим преобразованное в дерево условие в запрос.
        query.getCriteria().getCriterions().clear();
        // Only the members go back, so the query's criterion list stays an implicit AND.
        query.getCriteria().getCriterions().addAll(rootCriterion.getCriterions());

        if (ORDER_LIMIT_ENABLED) {
            // Если сортировка задана по одному полю и есть лимит количества,
            // добавляем второе поле для сортировки.
            if (query.getCriteria().getOrders().size() == 1
                    && query.getLimit() > 0) {
                // With one sort key and a positive limit, an ascending second key is added:
                // modified when the key is uid (compared case-insensitively), otherwise uid. For
                // example, orders {name} with limit 20 become {name, uid ASC}.
                String prop;
                if ("uid".equalsIgnoreCase(query.getCriteria().getOrders().keySet().iterator().next())) {
                    prop = "modified";
                } else {
                    prop = "uid";
                }
                query.getCriteria().getOrders().put(prop, SortOrder.ASC);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("optimized query: " + query);
            log.debug(String.format("optimization statistics: nOperandsBefore=%d, nOperatorsBefore=%d, "
                            + "nOperandsAfter=%d, nOperatorsAfter=%d", nOperands, nOperators,
                    getOperandsCount(rootCriterion), getOperatorsCount(rootCriterion)));
        }
        return true;
    }

    /**
     * Counts leaf criteria: negations are transparent and junctions sum their members, so and(a,
     * not(b), or(c, d)) gives 4.
     */
    private static int getOperandsCount(SearchCriterion criterion) {
        if (criterion instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion nc = (SearchCriterion.NotCriterion) criterion;
            return getOperandsCount(nc.getCriterion());
        }
        if (criterion instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion jc = (SearchCriterion.JunctionCriterion) criterion;
            int r = 0;
            for (SearchCriterion c : jc.getCriterions()) {
                r += getOperandsCount(c);
            }
            return r;
        }
        return 1;
    }

    /**
     * Counts one per negation plus members minus one per junction, treating an n-ary junction as
     * n-1 binary operators. For example, and(a, not(b), or(c, d)) gives 0 + 1 + 1 + (3 - 1) = 4,
     * and an empty junction counts as -1.
     */
    private static int getOperatorsCount(SearchCriterion criterion) {
        if (criterion instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion nc = (SearchCriterion.NotCriterion) criterion;
            return 1 + getOperatorsCount(nc.getCriterion());
        }
        if (criterion instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion jc = (SearchCriterion.JunctionCriterion) criterion;
            int r = 0;
            for (SearchCriterion c : jc.getCriterions()) {
                r += getOperatorsCount(c);
            }
            return r + jc.getCriterions().size() - 1;
        }
        return 0;
    }

    /**
     * Dispatches by node type; leaf criteria report no event.
     */
    private static EventType optimize(SearchCriterion criterion) {
        if (criterion instanceof SearchCriterion.NotCriterion) {
            return optimize((SearchCriterion.NotCriterion) criterion);
        }
        if (criterion instanceof SearchCriterion.JunctionCriterion) {
            return optimize((SearchCriterion.JunctionCriterion) criterion);
        }
        return null;
    }

    /**
     * An inner TRUTH or FALSEHOOD is inverted and passed up at once. An inner single-member
     * junction or double negation is unwrapped here by replacing the inner criterion. If the inner
     * criterion is still a negation afterwards, DOUBLE_NEGATION tells the parent to replace this
     * node, so not(not(x)) becomes x there.
     */
    private static EventType optimize(SearchCriterion.NotCriterion criterion) {
        EventType eventType = optimize(criterion.getCriterion());
        if (eventType != null) {
            switch (eventType) {
                case TRUTH:
                    return EventType.FALSEHOOD;
                case FALSEHOOD:
                    return EventType.TRUTH;
                case SINGLE_CHILD_JUNCTION: {
                    SearchCriterion.JunctionCriterion jc
                            = (SearchCriterion.JunctionCriterion) criterion.getCriterion();
                    criterion.setCriterion(jc.getCriterions().get(0));
                    break;
                }
                case DOUBLE_NEGATION: {
                    SearchCriterion.NotCriterion nc
                            = (SearchCriterion.NotCriterion) criterion.getCriterion();
                    // The inner node reported that it holds not(not(x)), so this node,
                    // not(not(not(x))), collapses to not(x).
                    criterion.setCriterion(((SearchCriterion.NotCriterion) nc.getCriterion()).getCriterion());
                    break;
                }
                default:
                    throw Xeption.forDeveloper("unhandled eventType: {0}", eventType);
            }
        }
        if (criterion.getCriterion() instanceof SearchCriterion.NotCriterion) {
            return EventType.DOUBLE_NEGATION;
        }
        return null;
    }

    /**
     * Производит оптимизацию условия соединения. Алгоритм следующий:
     * - оптимизируются дочерние узлы;
     * - дочерние junction'ы того же типа раскрываются и их частицы добавляются в список дочерних;
     * - убираются дублирующиеся условия;
     * - дочерние junction'ы обратного типа, поглощаемые текущим junction'ом, отбрасываются;
     * - если среди дочерних есть условие и его отрицание, то дизъюнкция всегда истинна, а конъюнкция всегда ложна.
     *
     * @return событие, если такое произошло в результате преобразований
     */
    private static EventType optimize(SearchCriterion.JunctionCriterion criterion) {
        // оптимизируем дочерние узлы
        Set<SearchCriterion> newMembers = new HashSet<SearchCriterion>();
        // Children that report events are removed through the iterator, and their replacements are
        // gathered in newMembers and added after the loop, since adding during iteration would
        // break the iterator. A TRUTH child ends an OR at once and is dropped from an AND. A
        // FALSEHOOD child is dropped from an OR and ends an AND.
        for (Iterator<SearchCriterion> iter
                = criterion.getCriterions().iterator(); iter.hasNext(); ) {
            SearchCriterion c = iter.next();
            EventType eventType = optimize(c);
            if (eventType != null) {
                switch (eventType) {
                    case TRUTH: {
                        if (criterion.isDisjunction()) {
                            return EventType.TRUTH;
                        }
                        iter.remove();
                        break;
                    }
                    case FALSEHOOD: {
                        if (criterion.isDisjunction()) {
                            iter.remove();
                        } else {
                            return EventType.FALSEHOOD;
                        }
                        break;
                    }
                    case SINGLE_CHILD_JUNCTION: {
                        newMembers.add(((SearchCriterion.JunctionCriterion) c).getCriterions().get(0));
                        iter.remove();
                        break;
                    }
                    case DOUBLE_NEGATION: {
                        newMembers.add(((SearchCriterion.NotCriterion) ((SearchCriterion.NotCriterion) c).getCriterion()).getCriterion());
                        iter.remove();
                        break;
                    }
                    default:
                        throw Xeption.forDeveloper("unhandled eventType: {0}", eventType);
                }
            }
        }
        // The unwrapped replacements are not optimized again, because they were already processed
        // as members of their former parent.
        criterion.getCriterions().addAll(newMembers);
        // ищем дочерние junction'ы такого-же типа и раскрываем, т.к. по сути, такие junction'ы эквивалентны "глубинным дочерним узлам".
        Set<SearchCriterion> nestedMembers = new HashSet<SearchCriterion>();
        // Same-type child junctions are flattened one level, so and(a, and(b, c)) becomes and(a,
        // b, c). Their members were already flattened when the child itself was optimized.
        for (Iterator<SearchCriterion> iter = criterion.getCriterions().iterator(); iter.hasNext(); ) {
            SearchCriterion c = iter.next();
            if (c instanceof SearchCriterion.JunctionCriterion) {
                SearchCriterion.JunctionCriterion jc = (SearchCriterion.JunctionCriterion) c;
                if (jc.isDisjunction() == criterion.isDisjunction()) {
                    iter.remove();
                    nestedMembers.addAll(jc.getCriterions());
                }
            }
        }
        criterion.getCriterions().addAll(nestedMembers);

        // уберем дублирующиеся условия
        Set<SearchCriterion> members = new HashSet<SearchCriterion>(criterion.getCriterions());
        // Duplicates are found through SearchCriterion's equals and hashCode, and afterwards the
        // member order is whatever the HashSet yields.
        criterion.getCriterions().clear();
        criterion.getCriterions().addAll(members);

        // Отбрасываем дочерние junction'ы обратного типа, у которых хотя бы одна частица
        // уже входит в текущий junction.
        for (Iterator<SearchCriterion> iter = criterion.getCriterions().iterator(); iter.hasNext(); ) {
            SearchCriterion c = iter.next();
            if (c instanceof SearchCriterion.JunctionCriterion) {
                SearchCriterion.JunctionCriterion jc = (SearchCriterion.JunctionCriterion) c;
                if (jc.isDisjunction() != criterion.isDisjunction()) {
                    // An opposite-type child sharing a member with this junction is implied by
                    // that member: and(a, or(a, b)) reduces to and(a), and or(a, and(a, b))
                    // reduces to or(a).
                    if (CollectionUtil.containAtLeastOneCommonElement(criterion.getCriterions(), jc.getCriterions())){
                        iter.remove();
                    } else {
                        // Если среди частиц обрабатываемого junction child'а есть junction того же типа,
                        // что и текущий, и все его частицы входят в текущий junction,
                        // то отбрасываем обрабатываемый junction child.
                        for(SearchCriterion jcCrit: jc.getCriterions()){
                            if (jcCrit instanceof SearchCriterion.JunctionCriterion) {
                                SearchCriterion.JunctionCriterion nestedJunction = (SearchCriterion.JunctionCriterion) jcCrit;
                                if (nestedJunction.isDisjunction() == criterion.isDisjunction()){
                                    if(criterion.getCriterions().containsAll(nestedJunction.getCriterions())){
                                        iter.remove();
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        // Если в списке дочерних есть одновременно условие и его отрицание, то дизъюнкция всегда истинна,
        // а конъюнкция всегда ложна.
        for (SearchCriterion c : criterion.getCriterions()) {
            // Only an explicit not(x) beside an equal x is detected: or(x, not(x)) yields TRUTH
            // and and(x, not(x)) yields FALSEHOOD.
            if (c instanceof SearchCriterion.NotCriterion) {
                SearchCriterion.NotCriterion nc = (SearchCriterion.NotCriterion) c;
                if (criterion.getCriterions().contains(nc.getCriterion())) {
                    return criterion.isDisjunction() ? EventType.TRUTH : EventType.FALSEHOOD;
                }
            }
        }
        // An empty OR is false and an empty AND is true. The list can become empty when every
        // child was removed as neutral in the first loop.
        if (criterion.getCriterions().isEmpty()) {
            return criterion.isDisjunction() ? EventType.FALSEHOOD : EventType.TRUTH;
        }
        // A single member is left in place for the parent to unwrap, as both the negation and
        // junction handlers above do.
        if (criterion.getCriterions().size() == 1) {
            return EventType.SINGLE_CHILD_JUNCTION;
        }
        return null;
    }

}
