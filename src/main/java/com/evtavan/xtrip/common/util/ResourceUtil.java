package com.evtavan.xtrip.common.util;

import java.net.URL;

/**
 * Класс получения ресурсов
 */
public class ResourceUtil {

	/**
	 * Проверяет наличие запрашиваемого ресурса (файла и т.п.) в директории класса.
	 * @param clazz класс ресурса
	 * @param resource имя ресурса файла ресурса
	 * @param errorIfAbsent если требование - кидать ошибку в случае отсутствия ресурса
	 * @return {@code URL} путь к ресурсу
	 */
	public static URL getResource(Class<?> clazz, String resource, boolean errorIfAbsent) {
		URL result = getResource(clazz, resource);
		// A missing resource returns null unless errorIfAbsent is set.
		if (result == null)
			if (errorIfAbsent)
				throw new RuntimeException("failed to get resource "+resource);
		return result;
	}

	/**
	 * Проверяет наличие запрашиваемого ресурса (файла и т.п.) в директории класса.
	 * @param clazz класс ресурса
	 * @param resource имя ресурса файла ресурса
	 * @return {@code URL} путь к ресурсу
	 */
	public static URL getResource(Class<?> clazz, String resource) {
		// A name without a leading slash is resolved under the class's package: a class in com.x
		// with "a.txt" gives "/com/x/a.txt".
		String name = resource.startsWith("/")?resource:TextUtil.concat("/", clazz.getPackage().getName().replace('.','/'),"/",resource);
		return clazz.getResource(name);
	}

	/**
	 * Проверяет наличие запрашиваемого ресурса (файла и т.п.) относительно корня classpath.
	 * @param resource имя ресурса файла ресурса
	 * @return {@code URL} путь к ресурсу
	 */
	public static URL getResource(String resource) {
		// The slash makes the name absolute, so it resolves from the classpath root, not this
		// class's package.
		String name = resource.startsWith("/")?resource:"/".concat(resource);
		return ResourceUtil.class.getResource(name);
	}

}
