package com.evtavan.xtrip.common.util;

import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * 
 *
 *         Класс для работы с функциональными интерфейсами типа
 *         {@link Predicate}.
 *
 *         Ремарка:
 * 
 *         <p>
 *         Использование данного класс вместо непосредственного использования
 *         {@link Predicate} особенно актуально при совместном использовании в
 *         лямдба-выражениях {@link Predicate} и типизированных предикатов вида
 *         {@link NarrowingPredicate}, например:
 *         
 *         <pre>
 *         {@code
 *         Predicate<Node> p0 = Predicates.instanceOf(Func.class);
 *         p0 = Predicates.and(p0, FormulaBuilder::canSupportFeatures);
 * 
 *         Функция canSupportFeatures имеет сигнатуру 
 *         {@code private static boolean canSupportFeatures(Func f)}
 *         }
 *         </pre>
 * 
 *         Фишка в том, что если выше использовать тип
 *         Predicate вместо Predicates в .and(...), то функция canSupportFeatures
 *         должна быть сигнатуры {@code boolean canSupportFeatures(Node node)}.
 *         </p>
 * 
 */
public class Predicates {

	/**
	 * Возвращает переданную ссылку на метод как предикат.
	 */
	public static <T> Predicate<T> metodRef(Predicate<T> metodRef) {
		// Gives a method reference the Predicate type so it can be mixed with narrowing predicates
		// in and(...).
		return metodRef;
	}

	/**
	 * Формирует инверсию переданного предиката
	 * 
	 * @param predicate некий предикат
	 * @return результирующий
	 */
	public static <T> Predicate<T> not(Predicate<? super T> predicate) {
		// The wrapped predicate is called at each test, so a null predicate fails only then.
		return o -> !predicate.test(o);
	}

	/**
	 * Формирует и-предикат.
	 * 
	 * @param predicates массив и-предикатов
	 * @return результирующий
	 */
	public static <T> Predicate<T> and(Predicate<? super T>... predicates) {
		// The array is captured, not copied. allMatch stops at the first false, and an empty array
		// always yields true.
		return o -> Arrays.stream(predicates).allMatch(p -> p.test(o));
	}

	/**
	 * Формирует {@link InstanceOfPredicate}
	 * 
	 * @param cls класс с которым должен совпадать объект.
	 * @return результирующий {@link NarrowingPredicate}
	 */
	public static <I, O extends I> InstanceOfPredicate<I, O> instanceOf(Class<O> cls) {
		// The class is not checked here. A null class fails on the first test of a non-null
		// object.
		return new InstanceOfPredicate<>(cls);
	}

	/**
	 * Предикат, возвращающий инстанцирование определется через
	 * {@link Class#isAssignableFrom(Class)}
	 */
	public static class InstanceOfPredicate<I, O extends I> implements NarrowingPredicate<I, O> {

		/** класс для проверки */
		private final Class<O> cls;

		/**
		 * Конструктор
		 * 
		 * @param cls класс, с которым должен сопоставляться проверяемый объект
		 */
		public InstanceOfPredicate(Class<O> cls) {
			this.cls = cls;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean test(I o) {
			// Null never matches. The runtime class is compared, so subclasses and implementations
			// match.
			return o != null && cls.isAssignableFrom(o.getClass());
		}
	}

	/**
	 * Предикат, сужающий дженерик на проверяемом объекты
	 */
	public interface NarrowingPredicate<I, O extends I> extends Predicate<I> {
	}

	/**
	 * Возвращает предикат, всегда дающий переданное значение.
	 */
	public static <T> Predicate<? super T> simplePredicate(boolean result) {
		// The argument is ignored, including null.
		return t -> result;
	}
	
	/**
	 * Возвращает бинарный предикат, всегда дающий переданное значение.
	 */
	public static <T, U> BiPredicate<? super T, ? super U> simpleBiPredicate(boolean result) {
		// Both arguments are ignored, including nulls.
		return (T t, U u) -> result;
	}

}
