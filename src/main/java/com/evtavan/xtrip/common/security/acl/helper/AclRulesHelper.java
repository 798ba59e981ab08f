package com.evtavan.xtrip.common.security.acl.helper;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcePropertyCondition;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcePropertyConditions;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Помощник для работы с проверкой ресурсов по правилам
 * 
 */
public class AclRulesHelper {

	private static final Logger log = LoggerFactory.getLogger(AclRulesHelper.class);

	/**
	 * Returned for an empty value set by both the include and the not-include builders. An empty
	 * set then selects nothing rather than everything.
	 */
	private static final SearchCriterion EMPTY_RESULT_CRITERION = SearchCriterion.eq("containerUid",
			null);

	/**
	 * Возвращает true, если значения равны
	 */
	public static <E> boolean isEquals(final E data, final E value) {
		return MiscUtil.equals(data, value);
	}

	/**
	 * Возвращает true, если переданное значение входит в коллекцию значений
	 */
	public static <E> boolean isEquals(final Collection<E> data, final E value) {
		return data.contains(value);
	}

	/**
	 * Возвращает true, если переданное значение входит в коллекцию значений
	 */
	public static <E> boolean isIncludes(final E data, final Collection<E> values) {
		return values.contains(data);
	}

	/**
	 * Возвращает true, если хотя бы одно значение переданной коллекции входит в
	 * другую коллекцию
	 */
	public static <E> boolean isIncludes(final Collection<E> data, final Collection<E> values) {
		// This is true on any overlap. An empty values collection always gives false.
		for (E value : values) {
			if (data.contains(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Возвращает true, если дата попадает в указанный временной интервал
	 */
	public static boolean isWithin(Date date, DateInterval interval) {
		return MiscUtil.isBetween(interval.getBeginDate(), interval.getEndDate(), date);
	}

	/**
	 * Возвращает true, если дата попадает в текущий день
	 */
	public static boolean isToday(Date date) {

		Calendar calendar = Calendar.getInstance();

		// The day spans from the cleared time of now to the day-end time of now, using the default
		// calendar of the JVM.
		DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(calendar.getTime()),
				MiscUtil.setDayEndTime(calendar.getTime()));

		return isWithin(date, dateInterval);
	}

	/**
	 * Возвращает true, если дата попадает в предыдущий день
	 */
	public static boolean isYesterday(Date date) {

		Calendar calendar = Calendar.getInstance();

		// Adding -1 to DATE rolls over month and year, so on 1 March the interval covers the last
		// day of February.
		calendar.add(Calendar.DATE, -1);

		DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(calendar.getTime()),
				MiscUtil.setDayEndTime(calendar.getTime()));

		return isWithin(date, dateInterval);
	}

	/**
	 * Возвращает true, если дата попадает в текущую декаду
	 */
	public static boolean isCurrentDecade(Date date) {

		DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(1),
				MiscUtil.getEndDecade(1));

		return isWithin(date, dateInterval);
	}

	/**
	 * Возвращает true, если дата попадает в предыдущую декаду
	 */
	public static boolean isLastDecade(Date date) {

		DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(2),
				MiscUtil.getEndDecade(2));

		return isWithin(date, dateInterval);
	}

	/**
	 * Возвращает true, если значение не задано
	 */
	public static <E> boolean isNull(final E data) {
		return data == null;
	}

	/**
	 * Возвращает true, если значение не задано
	 */
	public static <E> boolean isNull(final Collection<E> data) {
		// An empty collection counts as unset. A null collection is not accepted here.
		return data.isEmpty();
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием равенства двух
	 * значений
	 */
	public static SearchCriterion createEqualsCriterion(final String propertyId, final Object value) {

		return SearchCriterion.eq(propertyId, value);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием неравенства двух
	 * значений
	 */
	public static SearchCriterion createNotEqualsCriterion(final String propertyId, final Object value) {

		return SearchCriterion.ne(propertyId, value);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием вхождения значения
	 * свойства в коллекцию значений
	 * <p/>
	 * в случае @param isCollection==true генерируем CONTAINS
	 * <p/>
	 * в случае @param isCollection==false генерируем EQUALS
	 * <p/>
	 * в случае пустой коллекции значений, возвращает
	 * {@link SearchCriterion} c условием результат запроса - пустой
	 * список. Чтобы "никогда не попасться"!
	 */
	public static SearchCriterion createIncludesCriterion(final String propertyId, final Iterable<?> iterable,
			boolean isCollection) {

		List<SearchCriterion> criterions = new ArrayList<>();
		Iterator<?> iterator = iterable.iterator();

		if (!iterator.hasNext())
			return EMPTY_RESULT_CRITERION;

		while (iterator.hasNext()) {
			if (isCollection) {
				criterions.add(SearchCriterion.contains(propertyId, iterator.next()));
			} else {
				criterions.add(SearchCriterion.eq(propertyId, iterator.next()));
			}
		}

		// Any one value is enough to match, so the parts are joined with OR.
		return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием исключения
	 * вхождения значения свойства в коллекцию значений
	 * <p/>
	 * в случае @param isCollection==true генерируем NOT CONTAINS
	 * <p/>
	 * в случае @param isCollection==false генерируем NOT EQUALS
	 * <p/>
	 * в случае пустой коллекции значений, возвращает
	 * {@link SearchCriterion} c условием результат запроса - пустой
	 * список. Чтобы "никогда не попасться"!
	 */
	public static SearchCriterion createNotIncludesCriterion(final String propertyId, final Iterable<?> iterable,
			boolean isCollection) {

		List<SearchCriterion> criterions = new ArrayList<>();
		Iterator<?> iterator = iterable.iterator();

		// An empty exclusion list also yields the select-nothing criterion, not a match-all one.
		// This mirrors createIncludesCriterion.
		if (!iterator.hasNext())
			return EMPTY_RESULT_CRITERION;

		while (iterator.hasNext()) {
			if (isCollection) {
				criterions.add(SearchCriterion.not(SearchCriterion.contains(propertyId, iterator.next())));
			} else {
				criterions.add(SearchCriterion.ne(propertyId, iterator.next()));
			}
		}

		// Every value must be absent, so the parts are joined with AND. For values [a, b] this
		// gives ne(a) AND ne(b).
		return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием попадания даты
	 * в указанный временной интервал
	 */
	public static SearchCriterion createPeriodWithinCriterion(final String propertyId, final DateInterval dateInterval) {

		// With both bounds null there is no restriction, and null is returned. Callers must handle
		// a null criterion.
		if (dateInterval.getBeginDate() == null && dateInterval.getEndDate() == null) {
			return null;
		}

		if (dateInterval.getBeginDate() == null) {
			return SearchCriterion.le(propertyId, dateInterval.getEndDate());
		}

		if (dateInterval.getEndDate() == null) {
			return SearchCriterion.ge(propertyId, dateInterval.getBeginDate());
		}

		// Both bounds are inclusive, so a date equal to the begin or end date matches.
		return SearchCriterion.and(SearchCriterion.ge(propertyId, dateInterval.getBeginDate()),
				SearchCriterion.le(propertyId, dateInterval.getEndDate()));
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием непопадания
	 * даты в указанный временной интервал
	 */
	public static SearchCriterion createPeriodBeyondCriterion(final String propertyId, final DateInterval dateInterval) {

		if (dateInterval.getBeginDate() == null && dateInterval.getEndDate() == null) {
			return null;
		}

		if (dateInterval.getBeginDate() == null) {
			return SearchCriterion.gt(propertyId, dateInterval.getEndDate());
		}

		if (dateInterval.getEndDate() == null) {
			return SearchCriterion.lt(propertyId, dateInterval.getBeginDate());
		}

		// This is the strict complement of the within criterion. Dates equal to a bound are not
		// beyond it.
		return SearchCriterion.or(SearchCriterion.lt(propertyId, dateInterval.getBeginDate()),
				SearchCriterion.gt(propertyId, dateInterval.getEndDate()));
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием попадания даты
	 * в текущий день
	 */
	public static SearchCriterion createTodayCriterion(final String propertyId) {

		Calendar calendar = Calendar.getInstance();

		DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(calendar.getTime()),
				MiscUtil.setDayEndTime(calendar.getTime()));

		// The interval here always has both bounds set, so the within criterion is a closed range
		// and never null.
		return createPeriodWithinCriterion(propertyId, dateInterval);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием попадания даты
	 * в предыдущий день
	 */
	public static SearchCriterion createYesterdayCriterion(final String propertyId) {

		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.DATE, -1);

		DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(calendar.getTime()),
				MiscUtil.setDayEndTime(calendar.getTime()));

		return createPeriodWithinCriterion(propertyId, dateInterval);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием попадания даты
	 * в текущую декаду
	 */
	public static SearchCriterion createCurrentDecadeCriterion(final String propertyId) {

		DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(1),
				MiscUtil.getEndDecade(1));

		return createPeriodWithinCriterion(propertyId, dateInterval);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием попадания даты
	 * в предыдущую декаду
	 */
	public static SearchCriterion createLastDecadeCriterion(final String propertyId) {

		DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(2),
				MiscUtil.getEndDecade(2));

		return createPeriodWithinCriterion(propertyId, dateInterval);
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием отсутствия
	 * значения у свойства
	 * <p/>
	 * в случае @param isCollection==true сравниваем с пустой строкой
	 * <p/>
	 * в случае @param isCollection==false генерируем EQUALS
	 */
	public static SearchCriterion createIsNullCriterion(final String propertyId, boolean isCollection) {

		// For collection properties, absence is matched as equality to an empty string rather than
		// to null.
		if (isCollection) {
			return SearchCriterion.eq(propertyId, "");
		} else {
			return SearchCriterion.eq(propertyId, null);
		}
	}

	/**
	 * Возвращает {@link SearchCriterion} с условием наличия
	 * значения у свойства
	 * <p/>
	 * в случае @param isCollection==true сравниваем с пустой строкой
	 * <p/>
	 * в случае @param isCollection==false генерируем NOT EQUALS
	 */
	public static SearchCriterion createIsNotNullCriterion(final String propertyId, boolean isCollection) {

		// The collection case tests for a non-empty string value. The scalar case tests for
		// non-null.
		if (isCollection) {
			return SearchCriterion.ne(propertyId, "");
		} else {
			return SearchCriterion.ne(propertyId, null);
		}
	}

	/**
	 * Возвращает строковое описание условия
	 */
	public static String getInfo(final String propertyName, final AclResourcePropertyCondition condition,
			final Object value) {

		// String is tested before Iterable, and the typed overloads are chosen by these casts. A
		// null value prints only the property and the condition name.
		if (value instanceof String) {
			return getInfo(propertyName, condition, (String) value);
		} else if (value instanceof Iterable) {
			return getInfo(propertyName, condition, (Iterable<?>) value);
		} else if (value instanceof Date) {
			return getInfo(propertyName, condition, (Date) value);
		} else if (value instanceof DateInterval) {
			return getInfo(propertyName, condition, (DateInterval) value);
		} else if (value == null) {
			return String.format("%s %s", propertyName, condition.getName());
		} else {
			return String.format("%s %s %s", propertyName, condition.getName(), value.toString());
		}
	}

	/**
	 * Возвращает строковое описание условия
	 */
	public static String getInfo(final String propertyName, final AclResourcePropertyCondition condition,
			final String value) {
		return String.format("%s %s %s", propertyName, condition.getName(), value);
	}

	/**
	 * Возвращает строковое описание условия
	 */
	public static String getInfo(final String propertyName, final AclResourcePropertyCondition condition,
			final Iterable<?> value) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object object : value) {
			// Null elements are skipped, so [a, null, b] is listed as "a, b".
			if (object == null)
				continue;
			if (stringBuilder.length() > 0)
				stringBuilder.append(", ");
			stringBuilder.append(object);
		}

		return String.format("%s %s %s", propertyName, condition.getName(), stringBuilder.toString());
	}

	/**
	 * Возвращает строковое описание условия
	 */
	public static String getInfo(final String propertyName, final AclResourcePropertyCondition condition,
			final Date value) {

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this method is static. For 5 March 2024 it prints 2024.03.05.
		DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// Only EQUALS and NOT_EQUALS give a text for a single date. Any other condition yields
		// null.
		if (StandardAclResourcePropertyConditions.EQUALS.getId().equals(condition.getId())
				|| StandardAclResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
			return String.format("%s %s %s", propertyName, condition.getName(), dateFormat.format(value));
		} else {
			return null;
		}
	}

	/**
	 * Возвращает строковое описание условия
	 */
	public static String getInfo(final String propertyName, final AclResourcePropertyCondition condition,
			final DateInterval value) {

		DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// Only PERIOD_WITHIN and PERIOD_BEYOND are described. Other conditions yield null.
		if (StandardAclResourcePropertyConditions.PERIOD_WITHIN.getId().equals(condition.getId())) {

			if (value != null) {
				if (value.getBeginDate() != null && value.getEndDate() == null) {
					return String.format(L10n.get(Messages.AclRulesHelper_after), propertyName,
							dateFormat.format(value.getBeginDate()));

				} else if (value.getBeginDate() == null && value.getEndDate() != null) {
					return String.format(L10n.get(Messages.AclRulesHelper_before), propertyName,
							dateFormat.format(value.getEndDate()));

				} else {
					// This branch covers both bounds set and both bounds null. Missing bounds are
					// passed to the format as null.
					return String.format(L10n.get(Messages.AclRulesHelper_fromTill), propertyName,
							value.getBeginDate() != null ? dateFormat.format(value.getBeginDate()) : null,
							value.getEndDate() != null ? dateFormat.format(value.getEndDate()) : null);
				}

			} else {
				return String.format(L10n.get(Messages.AclRulesHelper_fromTill), propertyName, null, null);
			}

		} else if (StandardAclResourcePropertyConditions.PERIOD_BEYOND.getId().equals(condition.getId())) {

			if (value != null) {
				if (value.getBeginDate() != null && value.getEndDate() == null) {
					return String.format(L10n.get(Messages.AclRulesHelper_before), propertyName,
							dateFormat.format(value.getBeginDate()));

				} else if (value.getBeginDate() == null && value.getEndDate() != null) {
					return String.format(L10n.get(Messages.AclRulesHelper_after), propertyName,
							dateFormat.format(value.getEndDate()));

				} else {
					return String.format(L10n.get(Messages.AclRulesHelper_notFromTill), propertyName,
							value.getBeginDate() != null ? dateFormat.format(value.getBeginDate()) : null,
							value.getEndDate() != null ? dateFormat.format(value.getEndDate()) : null);
				}

			} else {
				return String.format(L10n.get(Messages.AclRulesHelper_notFromTill), propertyName, null, null);
			}

		} else {
			return null;
		}
	}

	/**
	 * Конвертирует коллекцию в список строк
	 */
	@SuppressWarnings("unchecked")
	public static List<String> toStringList(Iterable<?> value, Class<?> clazz) {

		List<String> stringValue = new ArrayList<String>();
		Iterator<?> iterator = value.iterator();

		while (iterator.hasNext()) {
			if (String.class.isAssignableFrom(clazz)) {
				stringValue.add((String) iterator.next());

			} else if (clazz.isEnum()) {
				stringValue.add(((Enum<?>) iterator.next()).name());

			} else if (BaseDictionary.class.isAssignableFrom(clazz)) {
				stringValue.add(((DictionaryReference<? extends BaseDictionary>) iterator.next()).getCode());

			} else if (BaseEntity.class.isAssignableFrom(clazz)) {
				stringValue.add(((EntityReference<? extends BaseEntity>) iterator.next()).getUid());
			} else {
				stringValue.add(String.valueOf(iterator.next()));
			}
		}
		return stringValue;
	}

}
