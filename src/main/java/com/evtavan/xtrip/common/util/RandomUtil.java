package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Набор методов для генерации случайных значений
 * 
 */
public final class RandomUtil {
	
	/**
	 * Генератор случайных чисел
	 */
	public final static Random RND = new Random();
	
	
	/**
	 * Наборы символов для генерации случайных значений
	 * 
	 */
	public enum Chars {
		/**
		 * Набор цифровых символов
		 */
		NUM {
			// Each getData returns the shared static array itself, so writing into the result
			// changes the set for every later caller.
			@Override
			char[] getData() {
				return DATA_NUM;
			}
			
		},
		/**
		 * Набор символов верхнего регистра латинского алфавита
		 */
		LATIN_ALPHA_UPPER {
			@Override
			char[] getData() {
				return DATA_LATIN_ALPHA_UPPER;
			}
			
		},
		/**
		 * Набор символов нижнего регистра латинского алфавита
		 */
		LATIN_ALPHA_LOWER {
			@Override
			char[] getData() {
				return DATA_LATIN_ALPHA_LOWER;
			}
			
		},
		/**
		 * Набор специальных, буквенных, цифровых символов
		 * верхнего и нижнего регистра латинского алфавита
		 */
		LATIN_ALPHA_UPPER_LOWER_NUM_SPEC {
			@Override
			char[] getData() {
				return DATA_LATIN_ALPHA_UPPER_LOWER_NUM_SPEC;
			}
			
		},
		/**
		 * Набор символов буквенного алфавита
		 */
		ALPHA {
			@Override
			char[] getData() {
				return DATA_ALPHA;
			}
			
		},
		/**
		 * Набор специальных символов
		 */
		SPEC {
			@Override
			char[] getData() {
				return DATA_SPEC_EXTEND;
			}
			
		},
		/**
		 * Набор буквенных, цифровых  символов
		 */
		ALPHA_NUM {
			@Override
			char[] getData() {
				return DATA_ALPHA_NUM;
			}
			
		},
		/**
		 * Набор специальных, буквенных символов
		 */
		ALPHA_SPEC {
			@Override
			char[] getData() {
				return DATA_ALPHA_SPEC;
			}
			
		},
		/**
		 * Набор специальных, буквенных, цифровых  символов
		 */
		ALPHA_NUM_SPEC {
			@Override
			char[] getData() {
				return DATA_ALPHA_NUM_SPEC;
			}
			
		},
		/**
		 * Набор буквенных(латинский алфавит), цифровых  символов
		 */
		LATIN_ALPHA_NUM {
			@Override
			char[] getData() {
				return DATA_LATIN_ALPHA_NUM;
			}
			
		};
		
		/**
		 * Набор цифровых символов
		 */
		protected static final char[] DATA_NUM = new char[] { '0', '1', '2',
				'3', '4', '5', '6', '7', '8', '9' };
		/**
		 * Набор символов верхнего регистра латинского алфавита
		 */
		protected static final char[] DATA_LATIN_ALPHA_UPPER = new char[26];
		/**
		 * Набор символов нижнего регистра латинского алфавита
		 */
		protected static final char[] DATA_LATIN_ALPHA_LOWER = new char[26];
		/**
		 * Набор буквенных(латинский и русский алфавиты) символов
		 */
		protected static final char[] DATA_ALPHA;
		/**
		 * Набор специальных символов
		 */
		protected static final char[] DATA_SPEC = new char[] { '_', '-', '~',
				'!', '#', '$', '%', '^', '&', '*', '(', ')', '{', '}', '[',
				']', '+', '=', ':', '<', '>', '?', '/', '@', '.', ',', '|' };
		/**
		 * Набор специальных (расширенный) символов 
		 */
		protected static final char[] DATA_SPEC_EXTEND = merge(new char[] { '\r',
				'\n', '\t', ' ', '"', '\'', '\\', '`', 0xA0 }, DATA_SPEC);
		/**
		 * Набор буквенных и цифровых  символов
		 */
		protected static final char[] DATA_ALPHA_NUM;
		/**
		 * Набор специальных и буквенных символов
		 */
		protected static final char[] DATA_ALPHA_SPEC;
		/**
		 * Набор специальных, буквенных и цифровых  символов
		 */
		protected static final char[] DATA_ALPHA_NUM_SPEC;
		/**
		 * Набор буквенных(латинский алфавит), цифровых  символов
		 */
		protected static final char[] DATA_LATIN_ALPHA_NUM;
		/**
		 * Набор буквенных(латинский алфавит), цифровых  и спец. символов
		 */
		protected static final char[] DATA_LATIN_ALPHA_UPPER_LOWER_NUM_SPEC;
		
		static {
			int c = 0;
			for (int i = 'A'; i < 'Z' + 1; i++) {
				DATA_LATIN_ALPHA_UPPER[c++] = (char) i;
			}
			c = 0;
			for (int i = 'a'; i < 'z' + 1; i++) {
				DATA_LATIN_ALPHA_LOWER[c++] = (char) i;
			}

			// кириллица: от 'А' до 'я', затем '\u0450' и 'ё'
			DATA_ALPHA = new char[26 + 26 + '\u0451' - '\u0410' + 1];
			// The size is 26 + 26 + 66 = 118. The Cyrillic loop runs from U+0410 to U+0451
			// inclusive, which is 0x41 + 1 = 66 code points. Changing a loop bound without this
			// size overflows the array or leaves trailing zero chars.
			c = 0;
			for (int i = 'A'; i < 'Z' + 1; i++) {
				DATA_ALPHA[c++] = (char) i;
			}
			for (int i = 'a'; i < 'z' + 1; i++) {
				DATA_ALPHA[c++] = (char) i;
			}
			for (int i = '\u0410'; i < '\u0451' + 1; i++) {
				DATA_ALPHA[c++] = (char) i;
			}

			// These merges need DATA_ALPHA filled by the loops above. DATA_SPEC_EXTEND is already
			// set because static initializers run in source order before this block. A merge
			// placed ahead of its inputs would hit null or unfilled arrays.
			DATA_ALPHA_NUM = merge(DATA_ALPHA, DATA_NUM);
			DATA_ALPHA_SPEC = merge(DATA_ALPHA,
					DATA_SPEC_EXTEND);
			DATA_ALPHA_NUM_SPEC = merge(DATA_ALPHA,
					DATA_NUM, DATA_SPEC_EXTEND);
			DATA_LATIN_ALPHA_NUM = merge(DATA_LATIN_ALPHA_UPPER,
					DATA_NUM);
			// This set uses DATA_SPEC, not DATA_SPEC_EXTEND, so it has no whitespace, quotes or
			// backslash: 26 + 26 + 10 + 27 = 89 characters.
			DATA_LATIN_ALPHA_UPPER_LOWER_NUM_SPEC = merge(DATA_LATIN_ALPHA_UPPER,
					DATA_LATIN_ALPHA_LOWER, DATA_NUM, DATA_SPEC);
		}
		
		
		/**
		 * Объединение нескольких массивов символов в один
		 * @param arrays объединяемые массивы
		 * @return char[] массив, содержащий элементы всех переданных массивов по порядку
		 */
		private static char[] merge(char[]... arrays) {
			// Concatenates in argument order without removing duplicates. A null argument throws
			// on .length.
			int totalLen = 0;
			for (char[] array : arrays) {
				totalLen += array.length;
			}
			char[] result = new char[totalLen];

			int p = 0;
			for (char[] arr : arrays) {
				System.arraycopy(arr, 0, result, p, arr.length);
				p += arr.length;
			}
			return result;
		}

		/**
		 * Получение набора символов для Chars
		 * @return  массив символов набора
		 */
		abstract char[] getData();

	}
	
	
	/**
	 * Получение случайного целочисленного значения из диапазона (min - max)
	 * @param min минимальное значение
	 * @param max верхнее значение
	 * @return int случайное значение или min в случае, если max <= min
	 */
	public static int getRandomInt(int min, int max) {
		// max is exclusive: getRandomInt(0, 3) gives 0, 1 or 2. An empty or inverted range returns
		// min instead of throwing, so getRandomBytes(5, 5) yields exactly 5 bytes.
		if (max <= min) 
			return min;
		return min + RND.nextInt(max - min);
	}
	
	/**
	 * Получение случайного значения типа long из диапазона (min - max)
	 * @param min минимальное значение
	 * @param max верхнее значение
	 * @return long случайное значение или min в случае, если max <= min
	 */
	public static long getRandomLong(long min, long max) {
		if (max <= min) 
			return min;
		long result;
		long n = max - min;
        // Shifting left and then unsigned right clears the sign bit, so bits is uniform in [0,
        // 2^63) and the remainder is never negative.
        while (true) {
            // отбрасываем значения, которые дали бы неравномерное распределение остатка
            long bits = RND.nextLong() << 1 >>> 1;
            long val = bits % (n);
            // bits - val is the start of the block of n values that holds bits. Adding n - 1
            // overflows to a negative number only when that block would run past 2^63 - 1, i.e. is
            // incomplete, and such draws are retried. Example with n = 3: the top value 2^63 - 1
            // has remainder 1, and its block would need 2^63, so it is rejected.
            if (bits - val + (n-1L) >= 0L) {
                result = val;break;
            }
        }
        return min + result;
	}
	
	/**
	 * Получение массива случайных байтов
	 * @param minLen минимальная длина
	 * @param maxLen максимальная длина
	 * @return byte[] массив случайных байтов
	 */
	public static byte[] getRandomBytes(int minLen, int maxLen) {
		// The length is in [minLen, maxLen), or exactly minLen when maxLen <= minLen.
		byte[] result = new byte[getRandomInt(minLen, maxLen)];
		RND.nextBytes(result);
		return result; 
	}
	
	/**
	 * Получение случайного булевого значения
	 * @return boolean случайное значения
	 */
	public static boolean getRandomBoolean() {
		return RND.nextBoolean();
	}
	
	/**
	 * Получение случайного значения перечисления
	 * @param cls класс перечисления
	 * @return E случайное значения перечисления
	 */
	public static <E extends Enum<?>> E getRandomEnum(Class<E> cls) {
		// For an enum with no constants, getRandomInt(0, 0) returns 0, and indexing the empty
		// array throws ArrayIndexOutOfBoundsException.
		E[] enums = (E[])cls.getEnumConstants();
		return enums[getRandomInt(0, enums.length)];
	}
	
	/**
	 * Получение случайного значения массива 
	 * @param arr массив
	 * @return E случайное значение или null, если массив пустой
	 */
	public static <E> E getRandomElement(E[] arr) {
		if (arr.length == 0) 
			return null;
		return arr[getRandomInt(0, arr.length)];
	}
	
	/**
	 * Получение случайного значения списка 
	 * @param list список
	 * @return E случайное значение или null, если список пустой
	 */
	public static <E> E getRandomElement(List<E> list) {
		if (list.size() == 0) 
			return null;
		return list.get(getRandomInt(0, list.size()));
	}
	
	
	/**
	 * Получение случайного значения коллекции
	 * @param collection коллекция
	 * @return E случайное значение или null, если коллекция пустая
	 */
	public static <E> E getRandomElement(Collection<E> collection) {
		// Collections without index access are walked up to pos. If the iterator yields fewer
		// elements than size() reports, null is returned.
		if (collection.size() == 0) 
			return null;
		int pos = getRandomInt(0, collection.size());
		E result = null;
		int i = 0;
		for (E e : collection) {
			if (i++ == pos) {
				result = e;
				break;
			}
		}
		return result;
	}
	 
	/**
	 * Получение случайной даты  
	 * @param minDate минимальная дата. Если null, то 0.
	 * @param maxDate верхнее значение даты. Если null, то Long.MAX_VALUE
	 * @return Date случайное значение даты из указанного диапазона
	 */
	public static Date getRandomDate(Date minDate, Date maxDate) {
		// Null bounds widen the range to [0, Long.MAX_VALUE) in epoch milliseconds. maxDate itself
		// is never produced, and a maxDate at or before minDate returns minDate's instant.
		return new Date(getRandomLong(minDate==null ? 0 : minDate.getTime(), maxDate==null ? Long.MAX_VALUE : maxDate.getTime()));
	}
	
	/**
	 * Получение случайного значения Calendar
	 * @param minDate  минимальная дата. Если null, то 0.
	 * @param maxDate  верхнее значение даты. Если null, то Long.MAX_VALUE
	 * @return Calendar случайное значение Calendar из указанного диапазона
	 */
	public static Calendar getRandomCalendar(Date minDate, Date maxDate) {
		Calendar result = Calendar.getInstance();
		result.setTime(getRandomDate(minDate,  maxDate));
		return result;
	}
	
	/**
	 * Получение случайной даты. Случайная дата генерируется на основе текущей даты 
	 * @param yearCount смещение относительно текущей даты.
	 * Если yearCount отрицательное значение, то дата будет генерирована до текущей, 
	 * иначе после.
	 * @return Date случайная дата
	 */
	public static Date getRandomDate(int yearCount) {
		// now is read before add, because add shifts the calendar in place.
		Calendar c = Calendar.getInstance();
		Date now =  c.getTime();
		c.add(Calendar.YEAR, yearCount);
		// A negative yearCount gives [now minus the years, now), otherwise [now, now plus the
		// years). With yearCount 0 both bounds are equal, so the result is the current instant.
		if (yearCount < 0)
			return new Date(getRandomLong(c.getTime().getTime(), now.getTime()));
		else
			return new Date(getRandomLong(now.getTime(), c.getTime().getTime()));
	}
	
	/**
	 * Получение случайного значения Calendar. Случайная дата генерируется на основе текущей даты
	 * @param yearCount смещение относительно текущей даты.
	 * Если yearCount отрицательное значение, то дата будет генерирована до текущей, 
	 * иначе после.
	 * @return Calendar случайное значение Calendar
	 */
	public static Calendar getRandomCalendar(int yearCount) {
		Calendar result = Calendar.getInstance();
		result.setTime(getRandomDate(yearCount));
		return result;
	}
	
	
	
	/**
	 * Геннерация случайной строки с четко определенным диапазоном допустимых значений
	 * @param chars диапазон символов, из которых может состоять строка
	 * @param minLen минимальная длина генерируемой строки
	 * @param maxLen максимальная длина генерируемой строки
	 * @return String строка, полученная из указанного диапазона допустимых символов
	 */
	public static String getRandomString(Chars chars, int minLen, int maxLen) {
		// The length is minLen plus 0 to maxLen - minLen - 1 extra characters: minLen 2 and maxLen
		// 5 give length 2, 3 or 4. A negative minLen throws from the StringBuilder capacity.
		StringBuilder result = new StringBuilder(minLen);
		char[] data = chars.getData();
		for (int i = 0; i < minLen; i++) {
			result.append(data[RND.nextInt(data.length)]);
		}
		if (maxLen > minLen) {
			int c = RND.nextInt(maxLen - minLen);
			for (int i = 0; i < c; i++) {
				result.append(data[RND.nextInt(data.length)]);
			}
		}
		return result.toString();
	}
	
	/**
	 * Получение случайного символа указанного диапазона
	 * @param chars диапазон символов  
	 * @return char случайный символ 
	 */
	public static char getRandomChar(Chars chars) {
		char[] arr = chars.getData();
		return arr[getRandomInt(0, arr.length)];
	}
	
	/**
	 * Генерация коллекции случайных объектов указанного типа
	 * @param minSize минимальный размер коллекции
	 * @param maxSize максимальный размер коллекции
	 * @param factory фабрика по созданию заданных объектов 
	 * @return List<E> коллекция случайных объектов 
	 */
	public static <E> List<E> createRandomCollection(int minSize, int maxSize, ObjectFactory<E> factory) {
		int size = getRandomInt(minSize, maxSize);
		ArrayList<E> result = new ArrayList<>(size);
		for(int i=0;i<size;i++) {
			result.add(factory.createObject());
		}
		return result;
	}
	
	/**
	 * Заполнение коллекции случайными объектами указанного типа
	 * @param coll коллекция объектов
	 * @param minSize минимальный размер коллекции
	 * @param maxSize максимальный размер коллекции
	 * @param factory фабрика по созданию заданных объектов 
	 */
	public static <E> void fillRandomCollection(Collection<E> coll, int minSize, int maxSize, ObjectFactory<E> factory) {
		coll.clear();
		int size = getRandomInt(minSize, maxSize);
		for(int i=0;i<size;i++) {
			coll.add(factory.createObject());
		}
	}
	
	/**
	 * Заполнение мапы случайными парами ключ-объект заданного типа
	 * @param map мапа объектов {@code Map<E,V>}
	 * @param minSize минимальный размер мапы
	 * @param maxSize максимальный размер мапы
	 * @param keyFactory фабрика по созданию ключей заданного типа 
	 * @param valueFactory фабрика по созданию значений заданного типа
	 */
	public static <E,V> void fillRandomMap(Map<E,V> map, int minSize, int maxSize, ObjectFactory<E> keyFactory, ObjectFactory<V> valueFactory) {
		map.clear();
		// Duplicate keys from keyFactory overwrite earlier entries, so the map can end up smaller
		// than size.
		int size = getRandomInt(minSize, maxSize);
		for(int i=0;i<size;i++) {
			map.put(keyFactory.createObject(), valueFactory.createObject());
		}
	}
	
	/**
	 * Возвращение случайно кода валюты
	 * @return String код валюты
	 */
	public static String getRandomCurrency() {
		return getRandomElement(new String[]{"CAD", "CNY", "EUR", "JPY", "KRW", "TWD", "GBP", "USD"});
	}
	
	
	/** 
	 * Конструктор по умолчанию
	 */
	private RandomUtil() {
	}
}
