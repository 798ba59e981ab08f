package com.evtavan.xtrip.common.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginElement;
import org.java.plugin.registry.PluginPrerequisite;
import org.java.plugin.registry.PluginRegistry;

/**
 * JPF (Java Plugin Framework) support class.
 */
public final class JpfUtil {

	/**
	 * Получение экземпляров объектов для расширения точки расширений,
	 * указанной в параметрах.
	 * @param pluginId UID плагина, в котором содержится точка расширений.
	 * @param pointId UID точки расширений.
	 * @param clazz Класс, к которому приводятся получаемые объекты.
	 * @return Коллекция объектов для точки расширений.
	 * @throws Exception
	 */
	public static <T> Collection<T> getInstancesForExtension(String pluginId,
			String pointId, Class<T> clazz) throws Exception {
		// Each "class" parameter of each connected extension yields one new instance, made through
		// its no-arg constructor. The cast is unchecked, so a wrong type fails only where the
		// element is used. Order follows getConnectedExtensions.
		Collection<T> result = new ArrayList<T>();
		for (Extension ext : getConnectedExtensions(pluginId, pointId)) {
			for (final Extension.Parameter param : ext.getParameters("class")) {
				result.add((T) getClass(param).newInstance());
			}
		}
		return result;
	}

	/**
	 * Помощник для получения класса из расширения. В расширении ищется
	 * параметр "class", который нужно указать, в нём указывается имя класс,
	 * по которому класс загружается и возвращается.
	 * @param ext Расширение, которое содержит указание на загрубку класса.
	 * @return Искомый класс. null, если такого параметра не найдено.
	 * @throws PluginLifecycleException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getClass(Extension ext) throws PluginLifecycleException,
			ClassNotFoundException {
		return getClass(ext.getParameter("class"));
	}

	/**
	 * Помощник для получения класса из расширения. В расширении ищется
	 * параметр, указанный вторым аргументом во входных параметрах. В нём указывается
	 * имя класс, по которому класс загружается и возвращается.
	 * @param ext Расширение, которое содержит указание на загрубку класса.
	 * @param paramName Имя параметра, из которого должен быть взят класс.
	 * @return Искомый класс. null, если такого параметра не найдено.
	 * @throws PluginLifecycleException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getClass(Extension ext, String paramName)
			throws PluginLifecycleException, ClassNotFoundException {
		return getClass(ext.getParameter(paramName));
	}

	/**
	 * Помощник для получения класса из параметра расширения. В параметре ищется
	 * подпараметр, указанный вторым аргументом во входных параметрах. В нём указывается
	 * имя класс, по которому класс загружается и возвращается.
	 * @param param Параметр, которое содержит указание на загрубку класса.
	 * @param subParamName Имя подпараметра, из которого должен быть взят класс.
	 * @return Искомый класс. null, если такого подпараметра не найдено.
	 * @throws PluginLifecycleException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getClass(Extension.Parameter param, String subParamName)
			throws PluginLifecycleException, ClassNotFoundException {
		return getClass(param.getSubParameter(subParamName));
	}

	/**
	 * Получение загрузчика классов для указанного расширения. Загрузчик — тот же,
	 * что используется при загрузке класса через getClass().
	 * @param ext Расширение, для которого требуется получить загрузчик классов.
	 * @return Загрузчик классов для указанного расширения.
	 * @throws PluginLifecycleException
	 */
	public static ClassLoader getClassLoader(Extension ext) throws PluginLifecycleException {
		if (ext == null) {
			return null;
		}
		PluginManager pm = PluginManager.lookup(JpfUtil.class);
		PluginDescriptor descr = ext.getDeclaringPluginDescriptor();
		// The declaring plugin must be active before its class loader is used. A plugin that is
		// still activating is not activated again, so a call made during its own startup does not
		// restart activation.
		if (!pm.isPluginActivated(descr) && !pm.isPluginActivating(descr)) {
			pm.activatePlugin(descr.getId());
		}
		return pm.getPluginClassLoader(descr);
	}

	/**
	 * Помощник для получения класса из параметра расширения.
	 * @param param Параметр, который содержит указание на загрубку класса.
	 * @return Искомый класс. null, если параметр не задан.
	 * @throws PluginLifecycleException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getClass(Extension.Parameter param) throws PluginLifecycleException,
			ClassNotFoundException {
		if (param == null) {
			return null;
		}
		String className = param.valueAsString();
		PluginManager pm = PluginManager.lookup(JpfUtil.class);
		PluginDescriptor descr = param.getDeclaringPluginDescriptor();
		if (!pm.isPluginActivated(descr) && !pm.isPluginActivating(descr)) {
			pm.activatePlugin(descr.getId());
		}
		// The class name is resolved by the declaring plugin's class loader, so it must be visible
		// on that plugin's classpath.
		return pm.getPluginClassLoader(descr).loadClass(className);
	}

	/**
	 * Получение ресурса из указанного расширения.
	 * @param ext Расширение, содержащее искомый ресурс.
	 * @param paramName Название параметра расширения, содержащего адрес ресурса.
	 * @return Объект, представляющий искомый ресурс или null, если относящегося к
	 *        указанному параметру ресурса не найдено.
	 * @throws PluginLifecycleException
	 */
	public static URL getResource(Extension ext, String paramName) throws PluginLifecycleException {
		return getResource(ext.getParameter(paramName));
	}

	/**
	 * Получение ресурса из указанного параметра расширения.
	 * @param param Параметр расширения, содержащее адрес ресурса.
	 * @return Объект, представляющий искомый ресурс или null, если относящегося к
	 *        указанному параметру ресурса не найдено.
	 * @throws PluginLifecycleException
	 */
	public static URL getResource(Extension.Parameter param) throws PluginLifecycleException {
		if (param == null) {
			return null;
		}
		String resName = param.valueAsString();
		PluginManager pm = PluginManager.lookup(JpfUtil.class);
		PluginDescriptor descr = param.getDeclaringPluginDescriptor();
		if (!pm.isPluginActivated(descr) && !pm.isPluginActivating(descr)) {
			pm.activatePlugin(descr.getId());
		}
		// Returns null when the declaring plugin's class loader finds no such resource.
		return pm.getPluginClassLoader(descr).getResource(resName);
	}

	/**
	 * Поиск расширения с указанным UID.
	 * @param extensionUid UID искомого расширения.
	 * @param connectedOnly Если true, то ищутся только расширения, постыковавшиеся
	 *        к точками расширений; если false, ищутся расширения по всем плагинам, не
	 *        обязательно постыкованные.
	 * @return Найденное расширение. null, если ничего не найдено.
	 */
	public static Extension findExtension(String extensionUid,
			boolean connectedOnly) {
		for (PluginDescriptor descr : PluginManager.lookup(JpfUtil.class)
				.getRegistry().getPluginDescriptors()) {
			// Plugins are scanned in registry order, and the first match wins.
			if (connectedOnly) {
				for (ExtensionPoint point : descr.getExtensionPoints()) {
					if (point.isExtensionConnected(extensionUid)) {
						return point.getConnectedExtension(extensionUid);
					}
				}
			} else {
				for (Extension ext : descr.getExtensions()) {
					if (extensionUid.equals(ext.getUniqueId())) {
						return ext;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Получение коллекции расширений, подключеных к указанной точке расширений.
	 * @param pluginId UID плагина, в котором содержится точка расширений.
	 * @param pointId UID точки расширений.
	 * @return Коллекция расширений.
	 */
	public static List<Extension> getConnectedExtensions(String pluginId,
			String pointId) {
		PluginManager pm = PluginManager.lookup(JpfUtil.class);
		// With no plugin manager, the result is an empty list instead of an exception.
		if (pm == null) {
			return Collections.emptyList();
		}
		// The result is copied into a new list because reorder swaps elements in place.
		List<Extension> result = new ArrayList<Extension>(pm.getRegistry()
				.getExtensionPoint(pluginId, pointId)
				.getConnectedExtensions());
		reorder(result, pm.getRegistry());
		return result;
	}

	/**
	 * Проверяет, что расширение отключено. Некоторые расширения можно отключать
	 * параметром запуска виртуальной машины: disabledExtension:%extensionUid%=true.
	 *
	 * @param ext Проверяемое расширение.
	 * @return True, если указанное расширение отключено; false, если не отключенного.
	 */
	public static boolean isExtensionDisabled(Extension ext) {
		// Switched off by a system property such as -DdisabledExtension:<uid>=true. The value is
		// compared ignoring case; a missing property means enabled.
		return "true".equalsIgnoreCase(System.getProperty("disabledExtension:" + ext.getUniqueId()));
	}

	/**
	 * Переупорядочивает список элементов таким образом, чтобы они шли в нужном порядке.
	 */
	public static <T extends PluginElement<?>> void reorder(List<T> elements, PluginRegistry registry) {
		// Whenever the element at i depends on a later one, the two are swapped and the scan
		// restarts from the first element (i = -1 and then i++), so prerequisites end up before
		// dependents. Example: [A, B] where A requires B becomes [B, A]. Elements are swapped, not
		// shifted, so unrelated elements may change places.
		for (int i = 0; i < elements.size(); i++) {
			for (int j = i + 1; j < elements.size(); j++) {
				if (isDepends(
						elements.get(i).getDeclaringPluginDescriptor(),
						elements.get(j).getDeclaringPluginDescriptor(),
						registry)) {
					Collections.swap(elements, i, j);
					i = -1;
					break;
				}
			}
		}
	}

	private static boolean isDepends(PluginDescriptor descr1, PluginDescriptor descr2,
			PluginRegistry registry) {
		// An element of the same plugin is never a dependency.
		if (descr1.equals(descr2)) {
			return false;
		}
		Set<PluginDescriptor> pre1 = new HashSet<PluginDescriptor>();
		Set<PluginDescriptor> pre2 = new HashSet<PluginDescriptor>();
		collectPrerequisites(descr1, pre1, registry);
		collectPrerequisites(descr2, pre2, registry);
		// Prerequisites are collected transitively. When each plugin is in the other's set, both
		// directions give false, so reorder never swaps such a pair back and forth.
		return pre1.contains(descr2) && !pre2.contains(descr1);
	}

	private static void collectPrerequisites(PluginDescriptor descr,
			Set<PluginDescriptor> result, PluginRegistry registry) {
		for (PluginPrerequisite pre : descr.getPrerequisites()) {
			// Prerequisites that do not match are ignored.
			if (!pre.matches()) {
				continue;
			}
			PluginDescriptor descriptor = registry.getPluginDescriptor(pre.getPluginId());
			// add returns false for a plugin already collected, which stops recursion on cycles
			// and on shared prerequisites.
			if (result.add(descriptor)) {
				collectPrerequisites(descriptor, result, registry);
			}
		}
	}

	private JpfUtil() {
		// utility class
	}

}
