/*
 * Checks search and projection queries against the index metadata registered for an index class
 * before they run, so that unknown properties, operators that do not fit a property's type and
 * mismatched value classes are reported. Each public validate call looks up the IndexType through
 * MetaRegistryHelper and walks the criteria tree recursively through validateCriterion. It then
 * checks the ordering rule or the projections. The type predicates typeMatches, isMathComparable
 * and isTextType share the static lookup tables filled in the static blocks. Whether anything runs
 * at all, and whether a failure is only logged or also thrown, depends on MODE, which is read once
 * when the class loads.
 */
package com.evtavan.xtrip.common.search.utils;

import com.evtavan.xtrip.common.meta.IndexCollection;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.search.Projection;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.SearchCriteria;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class SearchQueryValidator {

    /**
     * Read from the system property named after this class plus ".mode". When it is blank or
     * unset, both validate methods return at once. "strict" makes them rethrow failures, and any
     * other non-blank value only logs them. It is public and non-final, so it can also be
     * reassigned while the program runs.
     */
    public static String MODE = System.getProperty(SearchQueryValidator.class.getName() + ".mode");

    private static final Logger log = LoggerFactory.getLogger(SearchQueryValidator.class);

    /**
     * Validates a plain search query: every criterion and every order property against the index,
     * plus a rule that a positive offset needs at least one order. Every failure lands in the
     * catch, including runtime exceptions from the metadata lookup or from null values. Outside
     * strict mode the caller therefore carries on with the query unchanged.
     */
    public static <E extends BaseEntity, I extends EntityIndex<E>> void validate(Class<I> indexClass, SearchQuery query) {
        if (StringUtils.isBlank(MODE))
            return;
        try {
            IndexType indexType = MetaRegistryHelper.getIndexType(indexClass.getName());
            validateCriteria(indexType, query.getCriteria());
            // For example, offset 20 with an empty orders map fails, while offset 0 with no orders
            // passes.
            if (query.getOffset() > 0 && query.getCriteria().getOrders().isEmpty())
                throw Xeption.forDeveloper("pagination is unpredictable without sorting");
        } catch (Throwable t) {
            // Logging happens before the mode check, so strict mode both logs and throws the same
            // Throwable.
            log.error("query validation failed", t);
            if ("strict".equals(MODE))
                throw t;
        }
    }

    /**
     * Validates a projection query: its criteria first, then that at least one projection is
     * present, then each projection in list order. The first failure stops the rest. Unlike the
     * search-query overload, it applies no offset rule.
     */
    public static <E extends BaseEntity, I extends EntityIndex<E>> void validate(Class<I> indexClass, ProjectionQuery query) {
        if (StringUtils.isBlank(MODE))
            return;
        try {
            IndexType indexType = MetaRegistryHelper.getIndexType(indexClass.getName());
            validateCriteria(indexType, query.getCriteria());
            if (query.getProjections().isEmpty())
                throw Xeption.forDeveloper("projection query with no projections");
            for (Projection projection : query.getProjections())
                validateProjection(indexType, projection);
        } catch (Throwable t) {
            log.error("query validation failed", t);
            if ("strict".equals(MODE))
                throw t;
        }
    }

    /**
     * Criteria are checked in list order, then the order keys. Order keys must be plain index
     * properties, so a collection name, or a special property such as navigationKey, is rejected
     * here even though EQ accepts the latter.
     */
    private static void validateCriteria(IndexType indexType, SearchCriteria criteria) {
        for (SearchCriterion criterion : criteria.getCriterions())
            validateCriterion(criterion, indexType);
        for (String orderProp : criteria.getOrders().keySet())
            if (!indexType.getProperties().containsKey(orderProp))
                throw Xeption.forDeveloper("order property {0} doesn't exist in index {1}", orderProp, indexType.getId());
    }

    private static void validateProjection(IndexType indexType, Projection projection) {
        // A row count refers to no property, so nothing is checked for it.
        if (projection instanceof Projection.RowCountProjection) {
        } else if (projection instanceof Projection.SimpleProjection) {
            Projection.SimpleProjection sp = (Projection.SimpleProjection) projection;
            IndexProperty indexProperty = (IndexProperty) indexType.getProperties().get(sp.getProperty());
            // PROPERTY, COUNT and GROUP pass without even confirming that the property exists.
            // Only the aggregate operations below look the property up, and they require a type
            // from MATH_COMPARABLE_TYPES.
            switch (sp.getOperation()) {
                case PROPERTY:
                case COUNT:
                case GROUP:
                    break;
                case AVG:
                case SUM:
                case MIN:
                case MAX:
                    if (indexProperty == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} doesn't exist in index {2}", sp.getOperation().name(), sp.getProperty(), indexType.getId());
                    if (!isMathComparable(indexProperty.getType()))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} of index {2} has type {3} which is not supported", sp.getOperation().name(), indexProperty.getId(), indexType.getId(), indexProperty.getType());
                    break;
                // Reached for any operation constant not listed above.
                default:
                    throw Xeption.forDeveloper("SimpleProjection: unexpected operation {0}", sp.getOperation().name());
            }
        } else {
            throw Xeption.forDeveloper("unexpected projection class {0}", projection.getClass().getName());
        }
    }

    /**
     * Lets short type names in metadata resolve to full class names. For a property declared with
     * the key MiscUtil.getSimpleClassName gives for Integer, isMathComparable and typeMatches both
     * work with "java.lang.Integer". Types not in this table are compared exactly as written.
     */
    private static final Map<String, String> TYPE_2_CLASS_NAME = new HashMap<>();

    static {
        TYPE_2_CLASS_NAME.put(MiscUtil.getSimpleClassName(Byte.class), Byte.class.getName());
        TYPE_2_CLASS_NAME.put(MiscUtil.getSimpleClassName(Short.class), Short.class.getName());
        TYPE_2_CLASS_NAME.put(MiscUtil.getSimpleClassName(Integer.class), Integer.class.getName());
        TYPE_2_CLASS_NAME.put(MiscUtil.getSimpleClassName(Long.class), Long.class.getName());
        TYPE_2_CLASS_NAME.put(MiscUtil.getSimpleClassName(String.class), String.class.getName());
    }

    /**
     * Types accepted for range criteria and for AVG, SUM, MIN and MAX: the integral wrappers and
     * primitive names, BigInteger, BigDecimal, java.util.Date and the Joda date and time types.
     * Floating-point types are not listed, so a Double property fails isMathComparable.
     */
    private static final Set<String> MATH_COMPARABLE_TYPES = new HashSet<>();

    static {
        MATH_COMPARABLE_TYPES.add(Byte.class.getName());
        MATH_COMPARABLE_TYPES.add(byte.class.getName());
        MATH_COMPARABLE_TYPES.add(Short.class.getName());
        MATH_COMPARABLE_TYPES.add(short.class.getName());
        MATH_COMPARABLE_TYPES.add(Integer.class.getName());
        MATH_COMPARABLE_TYPES.add(int.class.getName());
        MATH_COMPARABLE_TYPES.add(Long.class.getName());
        MATH_COMPARABLE_TYPES.add(long.class.getName());
        MATH_COMPARABLE_TYPES.add(BigInteger.class.getName());
        MATH_COMPARABLE_TYPES.add(BigDecimal.class.getName());
        MATH_COMPARABLE_TYPES.add(Date.class.getName());
        MATH_COMPARABLE_TYPES.add(LocalDate.class.getName());
        MATH_COMPARABLE_TYPES.add(LocalTime.class.getName());
        MATH_COMPARABLE_TYPES.add(LocalDateTime.class.getName());
        MATH_COMPARABLE_TYPES.add(DateTime.class.getName());
    }

    /**
     * Only String counts as text for the LIKE, ILIKE, BEGINS, ENDS, ICONTAINS and CONTAINS element
     * checks.
     */
    private static final Set<String> TEXT_TYPES = new HashSet<>();

    static {
        TEXT_TYPES.add(String.class.getName());
    }

    /**
     * Property names that EQ and NE accept even when the index declares no such property.
     */
    private static final Set<String> SPECIAL_PROPERTIES = new HashSet<>();

    static {
        SPECIAL_PROPERTIES.add("containerUid");
        SPECIAL_PROPERTIES.add("navigationKey");
    }

    /**
     * The default form never treats an enum-typed property as accepting a String, so an enum
     * property is matched by its exact class name.
     */
    private static boolean typeMatches(String propertyType, String valueClassName) {
        return typeMatches(propertyType, valueClassName, false);
    }

    /**
     * Decides whether a value of class valueClassName may be compared with a property of type
     * propertyType. Comparison is by exact name, so a subclass instance does not match. The checks
     * run in this order: entity types need an EntityReference; dictionary types accept a
     * DictionaryReference or a class named like the type plus "Reference"; enums accept a String
     * or the enum class itself, but only when enumAsString is set; everything else goes through
     * TYPE_2_CLASS_NAME.
     */
    private static boolean typeMatches(String propertyType, String valueClassName, boolean enumAsString) {
        if (MetaRegistryHelper.getEntityType(propertyType) != null)
            return EntityReference.class.getName().equals(valueClassName);
        else if (MetaRegistryHelper.getDictionaryType(propertyType) != null)
            return DictionaryReference.class.getName().equals(valueClassName) || String.format("%sReference", propertyType).equals(valueClassName);
        else if (enumAsString && MetaRegistryHelper.getEnumType(propertyType) != null)
            return String.class.getName().equals(valueClassName) || propertyType.equals(valueClassName);
        else {
            // Example: a java.math.BigDecimal property has no entry in the table, so it is
            // compared directly. A BigDecimal value passes, while an Integer value fails.
            String className = TYPE_2_CLASS_NAME.get(propertyType);
            if (className != null)
                return className.equals(valueClassName);
            else
                return propertyType.equals(valueClassName);
        }
    }

    /**
     * Normalises a short name through TYPE_2_CLASS_NAME first, then looks the full name up in
     * MATH_COMPARABLE_TYPES. Names absent from that set fail, which includes entity and dictionary
     * types.
     */
    private static boolean isMathComparable(String propertyType) {
        String className = TYPE_2_CLASS_NAME.get(propertyType);
        if (className != null)
            return MATH_COMPARABLE_TYPES.contains(className);
        else
            return MATH_COMPARABLE_TYPES.contains(propertyType);
    }

    /**
     * Uses the same normalisation as isMathComparable, but checks against TEXT_TYPES. Only a
     * String type, or the short name mapped to it, passes.
     */
    private static boolean isTextType(String propertyType) {
        String className = TYPE_2_CLASS_NAME.get(propertyType);
        if (className != null)
            return TEXT_TYPES.contains(className);
        else
            return TEXT_TYPES.contains(propertyType);
    }

    /**
     * Walks one criterion and recurses into junctions and negations, so nested conditions are
     * checked against the same index. The first violation throws and ends the whole walk.
     */
    private static void validateCriterion(SearchCriterion criterion, IndexType indexType) {
        if (criterion instanceof SearchCriterion.BetweenCriterion) {
            SearchCriterion.BetweenCriterion bc = (SearchCriterion.BetweenCriterion) criterion;
            IndexProperty indexProperty = (IndexProperty) indexType.getProperties().get(bc.getProperty());
            if (indexProperty == null)
                throw Xeption.forDeveloper("BetweenCriterion: property {0} doesn't exist in index {1}", bc.getProperty(), indexType.getId());
            if (!isMathComparable(indexProperty.getType()))
                throw Xeption.forDeveloper("BetweenCriterion: property {0} of index {1} has type {2} which is not supported", indexProperty.getId(), indexType.getId(), indexProperty.getType());
            // Each bound must match the property type on its own. A null bound raises
            // NullPointerException here, and validate handles it like any other failure.
            if (!typeMatches(indexProperty.getType(), bc.getLo().getClass().getName()))
                throw Xeption.forDeveloper("BetweenCriterion: lo value type {0} conflicts with type {1} of property {2} of index {3}", bc.getLo().getClass().getName(), indexProperty.getType(), indexProperty.getId(), indexType.getId());
            if (!typeMatches(indexProperty.getType(), bc.getHi().getClass().getName()))
                throw Xeption.forDeveloper("BetweenCriterion: hi value type {0} conflicts with type {1} of property {2} of index {3}", bc.getHi().getClass().getName(), indexProperty.getType(), indexProperty.getId(), indexType.getId());
        } else if (criterion instanceof SearchCriterion.CheckCriterion) {
            SearchCriterion.CheckCriterion cc = (SearchCriterion.CheckCriterion) criterion;
            // A CheckCriterion names a collection, not a property, and only the collection's
            // existence is verified.
            IndexCollection indexCollection = (IndexCollection) indexType.getCollections().get(cc.getProperty());
            if (indexCollection == null)
                throw Xeption.forDeveloper("CheckCriterion: collection {0} doesn't exist in index {1}", cc.getProperty(), indexType.getId());
        } else if (criterion instanceof SearchCriterion.InCriterion) {
            SearchCriterion.InCriterion ic = (SearchCriterion.InCriterion) criterion;
            IndexProperty indexProperty = (IndexProperty) indexType.getProperties().get(ic.getProperty());
            if (indexProperty == null)
                throw Xeption.forDeveloper("InCriterion: property {0} doesn't exist in index {1}", ic.getProperty(), indexType.getId());
            // An empty IN list is rejected outright. Each element's position goes into the message
            // so that the offending value can be found.
            if (ic.getValues().length == 0)
                throw Xeption.forDeveloper("InCriterion: empty values");
            for (int i = 0; i < ic.getValues().length; i++)
                if (!typeMatches(indexProperty.getType(), ic.getValues()[i].getClass().getName()))
                    throw Xeption.forDeveloper("InCriterion: values[{0}] type {1} conflicts with type {2} of property {3} of index {4}", i, ic.getValues()[i].getClass().getName(), indexProperty.getType(), indexProperty.getId(), indexType.getId());
        } else if (criterion instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion jc = (SearchCriterion.JunctionCriterion) criterion;
            for (SearchCriterion sc : jc.getCriterions())
                validateCriterion(sc, indexType);
        } else if (criterion instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion nc = (SearchCriterion.NotCriterion) criterion;
            validateCriterion(nc.getCriterion(), indexType);
        } else if (criterion instanceof SearchCriterion.SimpleCriterion) {
            SearchCriterion.SimpleCriterion sc = (SearchCriterion.SimpleCriterion) criterion;
            IndexProperty indexProperty = (IndexProperty) indexType.getProperties().get(sc.getProperty());
            // Both lookups are done up front because the operations below differ in whether they
            // read a property, a collection or either one.
            IndexCollection indexCollection = (IndexCollection) indexType.getCollections().get(sc.getProperty());
            switch (sc.getOperation()) {
                case EQ:
                case NE:
                    // EQ and NE check no value type, so any value class passes once the property
                    // exists or is one of the special names.
                    if (!(indexProperty != null || SPECIAL_PROPERTIES.contains(sc.getProperty())))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} doesn't exist in index {2}", sc.getOperation().name(), sc.getProperty(), indexType.getId());
                    break;
                case GT:
                case GE:
                case LT:
                case LE:
                    if (indexProperty == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} doesn't exist in index {2}", sc.getOperation().name(), sc.getProperty(), indexType.getId());
                    if (!isMathComparable(indexProperty.getType()))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} of index {2} has type {3} which is not supported", sc.getOperation().name(), indexProperty.getId(), indexType.getId(), indexProperty.getType());
                    if (!typeMatches(indexProperty.getType(), sc.getValue().getClass().getName()))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: value type {1} conflicts with type {2} of property {3} of index {4}", sc.getOperation().name(), sc.getValue().getClass().getName(), indexProperty.getType(), indexProperty.getId(), indexType.getId());
                    break;
                case LIKE:
                case ILIKE:
                    if (indexProperty == null && indexCollection == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: neither property nor collection {1} doesn't exist in index {2}", sc.getOperation().name(), sc.getProperty(), indexType.getId());
                    // When a name is both a property and a collection, the property wins and the
                    // collection is never checked.
                    if (indexProperty != null) {
                        if (!isTextType(indexProperty.getType()))
                            throw Xeption.forDeveloper("SimpleCriterion / {0}: property {1} of index {2} has type {3} which is not supported", sc.getOperation().name(), indexProperty.getId(), indexType.getId(), indexProperty.getType());
                        if (!typeMatches(indexProperty.getType(), sc.getValue().getClass().getName()))
                            throw Xeption.forDeveloper("SimpleCriterion / {0}: value type {1} conflicts with type {2} of property {3} of index {4}", sc.getOperation().name(), sc.getValue().getClass().getName(), indexProperty.getType(), indexProperty.getId(), indexType.getId());
                    } else {
                        if (!isTextType(indexCollection.getElementType()))
                            throw Xeption.forDeveloper("SimpleCriterion / {0}: collection {1} of index {2} has element type {3} which is not supported", sc.getOperation().name(), indexCollection.getId(), indexType.getId(), indexCollection.getElementType());
                        // Collection values use the enum-tolerant form of typeMatches here, unlike
                        // the property path above.
                        if (!typeMatches(indexCollection.getElementType(), sc.getValue().getClass().getName(), true))
                            throw Xeption.forDeveloper("SimpleCriterion / {0}: value type {1} conflicts with element type {2} of collection {3} of index {4}", sc.getOperation().name(), sc.getValue().getClass().getName(), indexCollection.getElementType(), indexCollection.getId(), indexType.getId());
                    }
                    break;
                case BEGINS:
                case ENDS:
                case ICONTAINS:
                    // These operations apply only to collections, so a String property with the
                    // same name is rejected.
                    if (indexCollection == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: collection {1} doesn't exist in index {2}", sc.getOperation().name(), sc.getProperty(), indexType.getId());
                    if (!isTextType(indexCollection.getElementType()))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: collection {1} of index {2} has element type {3} which is not supported", sc.getOperation().name(), indexCollection.getId(), indexType.getId(), indexCollection.getElementType());
                    if (!typeMatches(indexCollection.getElementType(), sc.getValue().getClass().getName()))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: value type {1} conflicts with element type {2} of collection {3} of index {4}", sc.getOperation().name(), sc.getValue().getClass().getName(), indexCollection.getElementType(), indexCollection.getId(), indexType.getId());
                    break;
                case CONTAINS:
                case CONTAINS_ONLY:
                    if (indexCollection == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: collection {1} doesn't exist in index {2}", sc.getOperation().name(), sc.getProperty(), indexType.getId());
                    // Enum element collections are allowed here as well as String ones. With
                    // enumAsString set, an enum collection accepts either a String such as "RED"
                    // or an instance of the enum class.
                    if (!isTextType(indexCollection.getElementType()) && MetaRegistryHelper.getEnumType(indexCollection.getElementType()) == null)
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: collection {1} of index {2} has element type {3} which is not supported", sc.getOperation().name(), indexCollection.getId(), indexType.getId(), indexCollection.getElementType());
                    if (!typeMatches(indexCollection.getElementType(), sc.getValue().getClass().getName(), true))
                        throw Xeption.forDeveloper("SimpleCriterion / {0}: value type {1} conflicts with element type {2} of collection {3} of index {4}", sc.getOperation().name(), sc.getValue().getClass().getName(), indexCollection.getElementType(), indexCollection.getId(), indexType.getId());
                    break;
                default:
                    throw Xeption.forDeveloper("SimpleCriterion: unexpected operation {0}", sc.getOperation().name());
            }
        } else {
            // Any criterion subclass not handled above ends up here.
            throw Xeption.forDeveloper("unexpected criterion class {0}", criterion.getClass().getName());
        }
    }

}
