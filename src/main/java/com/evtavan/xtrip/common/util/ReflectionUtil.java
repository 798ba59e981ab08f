package com.evtavan.xtrip.common.util;

import com.google.common.base.Supplier;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Набор методов для работы с рефлексией
 *
 */
public class ReflectionUtil {
	/**
	 * Получение значения поля объекта
	 * @param cls класс, к которому необходимо обратиться
	 * @param object объект, значение из которого нужно получить
	 * @param propertyName имя свойства, значение которого необходимо извлечь
	 * @return {@code T} значение свойства
	 */
	public static <T> T getValue(Class<?> cls, Object object, String propertyName) {
		try {
			Field field = findField(cls, propertyName);
			if(field==null)
				return null;
			if(!field.isAccessible())
				field.setAccessible(true);
			// Field.get with a null object works only for static fields. Otherwise the exception
			// is logged and null returned, the same result as a missing field or a null value.
			return (T)field.get(object);
		}
		catch(Exception e) {
			LoggerFactory.getLogger(ReflectionUtil.class).error("unable to get value for a field "+propertyName,e);
			return null;
		}
	}
	/**
	 * Searches the declared fields of cls, then each superclass, stopping before Object. A field
	 * in a subclass hides a same-named one higher up.
	 */
	private static Field findField(Class<?> cls, String propertyName) {
		for(Field fld:cls.getDeclaredFields()) {
			if(propertyName.equals(fld.getName()))
				return fld;
		}
		if(cls.getSuperclass()!=null&&!Object.class.equals(cls.getSuperclass()))
			return findField(cls.getSuperclass(), propertyName);
		return null;
	}
	/**
	 * Задание нового значения по свойству для указанного экземпляра класса
	 * @param cls класс поля
	 * @param object ссылка на инстанс, для которого предполагается изменить значение поля
	 * @param propertyName имя свойства
	 * @param value новое значение для поля
	 */
	public static void setValue(Class<?> cls, Object object, String propertyName, Object value) {
		try {
			Field field = findField(cls, propertyName);
			if(field==null)
				return;
			if(!field.isAccessible())
				field.setAccessible(true);
			field.set(object, value);
		}
		catch(Exception e) {
			LoggerFactory.getLogger(ReflectionUtil.class).error("unable to set value for a field "+propertyName,e);
		}
	}

	/**
	 * Получение коллекции всех полей класса, включая поля суперкласса
	 * @param cls класс
	 * @return {@code Collection<Field>} коллекция объектов полей класса
	 */
	public static Collection<Field> getAllDeclaredFields(Class<?> cls) {
		if(cls.getSuperclass()!=null&&!Object.class.equals(cls.getSuperclass()))
			return CollectionUtil.union(getAllDeclaredFields(cls.getSuperclass()),Arrays.asList(cls.getDeclaredFields()));
		return Arrays.asList(cls.getDeclaredFields());
	}
	
	/**
	 * Получение коллекции всех методов класса, включая методы суперкласса
	 * @param cls класс
	 * @return {@code Collection<Method>} коллекция всех методов класса
	 */
	public static Collection<Method> getAllDeclaredMethods(Class<?> cls) {
		if(cls.getSuperclass()!=null&&!Object.class.equals(cls.getSuperclass()))
			return CollectionUtil.union(getAllDeclaredMethods(cls.getSuperclass()),Arrays.asList(cls.getDeclaredMethods()));
		return Arrays.asList(cls.getDeclaredMethods());
	}
	
	/**
	 * Matches by name only: with overloads, the first declared one wins regardless of parameter
	 * types.
	 */
	private static Method findMethod(Class<?> cls, String methodName) {
		for(Method method:cls.getDeclaredMethods()) {
			if(methodName.equals(method.getName()))
				return method;
		}
		if(cls.getSuperclass()!=null&&!Object.class.equals(cls.getSuperclass()))
			return findMethod(cls.getSuperclass(), methodName);
		return null;
	}
	
	/**
	 * Задание нового значения по свойству для указанного экземпляра класса через метод класса
	 * @param cls класс поля
	 * @param object ссылка на инстанс, для которого предполагается изменить значение поля
	 * @param propertyName имя свойства
	 * @param value новое значение для поля
	 */
	public static void setMethodValue(Class<?> cls, Object object, String propertyName, Object value) {
		try {
			Method method =  findMethod(cls, "set"+TextUtil.capitalize(propertyName));
			if(method==null) {
				return;
			}
			// The setter is not made accessible, so a non-public one, or one whose parameter does
			// not accept value, throws and is only logged.
			method.invoke(object, value);
		} catch (Exception e) {
			LoggerFactory.getLogger(ReflectionUtil.class).error("unable to set value for a property "+propertyName,e);
		}
	}
	
	
	/**
	 * A null parameters array counts as zero arguments, so it matches no-argument constructors.
	 */
	private static  <T> int length(T[] arr) {
		return arr == null ? 0 : arr.length;
	}
	/**
	 * Поиск всех публичных конструкторов у класса, которые подходят под выбранные типы параметров
	 *
	 * @param cls класс объекта
	 * @param parameters параметры конструктора
	 * @param <T> параметр типа
	 * @return  {@code Collection<Constructor<T>> } коллекция конструкторов для поиска
	 */
	static <T> Collection<Constructor<T>> findPublicConstructors(Class<T> cls, Object... parameters) {
		// getConstructors lists public constructors only. isAssignable with autoboxing on lets an
		// Integer match an int parameter. A null argument matches any reference parameter but no
		// primitive one.
		Collection<Constructor<T>> candidates = new ArrayList<>();
		for (Constructor<?> m : cls.getConstructors()) {
			@SuppressWarnings("unchecked")
			Constructor<T> c = (Constructor<T>) m;
			// сколько и какие типы параметров принимает данный конструктор
			Class<?>[] requiredTypes = c.getParameterTypes();
			// длина массива требуемых конструктором параметров
			int paramTypesLength = length(requiredTypes);
			// если количество параметров, находящихся у конструктора не совпадает с количеством,
			// переданным в аргументах то, данный конструктор можно смело пропустить
			if (paramTypesLength != length(parameters))
				continue;
			// флаг для подверждения подходит ли данный конструктор или нет
			boolean isCandidate = true;
			// проверка совместимости типов переданных аргументов с типами параметров конструктора
			for (int i = 0; i < paramTypesLength; i++) {
				// параметр под индексом i из массива всех переданных параметров
				Object param = parameters[i];
				// если параметр под индексом i равен null, то тогда в actualType передаем null,
				// а если параметр под индексом i не равен null, то тогда в actualType передаем точное
				// совпадение с данным параметром
				Class<?> actualType = param == null ? null : param.getClass();
				// если для текущего типа конструктора не подходит текущий тип аргумента (в том
				// числе и если данный параметр под этим индексом i равен null), то смело
				// пропускаем данный конструктор
				if (!ClassUtils.isAssignable(actualType, requiredTypes[i], true)) {
					isCandidate = false;
					break;
				}
			}
			if (isCandidate)
				candidates.add(c);
		}
		return candidates;
	}


	/**
	 * Поиск конструктора у класса, который подходит под выбранные типы параметров.
	 * Отличие от предыдущего: отобразят ошибки в случае, когда конструктор будет 0 или больше 1.
	 *
	 * @param cls класс объекта
	 * @param parameters параметры конструктора
	 * @param <T> параметр типа
	 * @return {@code Constructor<T>} один конструктор
	 */
	static <T> Constructor<T> findSinglePublicConstructor(Class<T> cls, Object... parameters) {
		// Ambiguity is an error: constructors taking Object and String both accept a String
		// argument, so that call throws.
		Collection<Constructor<T>> candidates = findPublicConstructors(cls, parameters);
		if (candidates.isEmpty())
			throw new IllegalStateException("no constructors found for class "+cls.getName()+" the given parameters "+Arrays.toString(parameters));
		if (candidates.size() > 1)
			throw new IllegalStateException("more than one constructor found for class "+cls.getName()+" for the given parameters "+Arrays.toString(parameters)+": "+candidates);

		return CollectionUtil.head(candidates);
	}

	/**
	 * Создает объект класса, имя которого хранится в системном свойстве.
	 *
	 * Сначала пробует получить имя класса из system property.
	 * Затем пытается создать объект класса по имени класса, используя конструктор с параметрами.
	 * Если создать не получилось - бросит исключение.
	 * Если в system properties не содержалось имя класса - вернет default объект.
	 *
	 * @param cl class loader
	 * @param sysPropName  имя системного property, в котором содержится имя класса
	 * @param log  логгер
	 * @param params параметры конструктора
	 * @param defaultSupplier supplier объекта, который возвращается в случае, когда системное свойство не задано
	 * @param <T>  параметр типа
	 * @return   {@code T} результат
	 */
	public static <T> T createBySystemPropertyName(ClassLoader cl, String sysPropName,
												   Logger log, Object[] params, Supplier<T> defaultSupplier) {
		String clsName = System.getProperty(sysPropName);
		Exception e = null;
		// Only an unset property falls back to defaultSupplier. A set but unloadable or
		// non-constructible class name throws instead.
		if (clsName != null) {
			try {
				Class<?> cls = cl.loadClass(clsName);
				// newInstance treats a null params array as no arguments, matching the length rule
				// used in the constructor search.
				return (T) findSinglePublicConstructor(cls, params).newInstance(params);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return defaultSupplier.get();
	}

	public static <T> T createBySystemPropertyName(ClassLoader cl, String sysPropName, Logger log, Supplier<T> defaultSupplier) {
		// Null params selects the public no-argument constructor.
		return createBySystemPropertyName(cl, sysPropName, log, null, defaultSupplier);
	}

	public static <T> T createBySystemPropertyName(String sysPropName, Logger log, Object[] params, Supplier<T> defaultSupplier) {
		// Classes are loaded through this class's loader.
		return createBySystemPropertyName(ReflectionUtil.class.getClassLoader(), sysPropName, log, params, defaultSupplier);
	}

	public static <T> T createBySystemPropertyName(String sysPropName, Logger log, Supplier<T> defaultSupplier) {
		return createBySystemPropertyName(ReflectionUtil.class.getClassLoader(), sysPropName, log, defaultSupplier);
	}

	public static MethodHandle getMethodHandleForField(Class<?> clz, String fieldName) {
		try {
			// getDeclaredField looks only at clz itself, unlike findField, so inherited fields are
			// not found. setAccessible must come before unreflectGetter, which otherwise applies
			// the lookup's access check to private fields.
			Field field = clz.getDeclaredField(fieldName);
			field.setAccessible(true);
			MethodHandles.Lookup lookup = MethodHandles.lookup();
			return lookup.unreflectGetter(field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T getField(MethodHandle handle, Object arg) {
		try {
			// invoke, not invokeExact, adapts the argument and return types. The cast to T is
			// unchecked, so a wrong T fails at the caller's assignment.
			return (T) handle.invoke(arg);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
