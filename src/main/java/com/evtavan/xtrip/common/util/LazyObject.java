package com.evtavan.xtrip.common.util;

/**
 * Создание экземпляра объекта при первом запросе.
 * @param <T> Тип создаваемого объекта.
 * <p>
 * Данный класс рассчитан на работу в
 * многопоточной среде (чтобы при множественном параллельном обращении к
 * {@link #get()}, вызов {@link #createInstance()} происходил в единственном потоке.
 */
public abstract class LazyObject<T> {

	/**
	 * Единственный экземпляр объекта.
	 */
	private volatile T instance;

	/**
	 * Блокировка для создания единственного экземпляра объекта.
	 */
	private final Object initLock = new Object();

	/**
	 * Непосредственное создание экземпляра объекта.
	 * @return Созданный объект.
	 */
	protected abstract T createInstance();

	/**
	 * Получение созданного объекта. При первом вызове непосредственно
	 * вызывается метод создания {@link #createInstance()}. При последующих вызовах
	 * возвращается ранее вызванный инстанс без вызова вновь {@link #createInstance()}.
	 */	
	public T get() {
		// Double-checked locking. The volatile field makes a fully built instance visible to other
		// threads. A null result, or an exception from createInstance, leaves the field null, so
		// the next get() tries again.
		if (instance == null) {
			synchronized (initLock) {
				if (instance == null) {
					instance = createInstance();
				}
			}
		}
		return instance;
	}

}
