package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Реестр ресурсов
 */
public class RestrictionResourcesRegistry {
  /**
   * возвращает опубликованный экземпляр
   *
   * @return опубликованный экземпляр
   */
  public static RestrictionResourcesRegistry get() {
    // Returns whatever instance Environment holds for this class.
    // RestrictionResourcesRegistryPublisher publishes one only if none is published yet.
    return Environment.getPublished(RestrictionResourcesRegistry.class);
  }

  // пустая блокировка до вызова register(), который заменяет её на ReentrantLock
  private Lock lock = new Lock() {
    @Override
    public void lock() {
    }

    @Override
    public void lockInterruptibly() {
    }

    @Override
    public boolean tryLock() {
      return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
      return true;
    }

    @Override
    public void unlock() {
    }

    @Override
    public Condition newCondition() {
      return null;
    }
  };
  /**
   * Primary maps are keyed by object id and change only through add/remove calls. The id-to-id
   * maps below are derived and rebuilt only by register().
   */
  private final Map<String, RestrictionResource> resources = new HashMap<>();
  /**
   * parent2children and child2parent are filled together by registerParent and describe the same
   * links in both directions.
   */
  private final Map<String, Set<String>> parent2children = new HashMap<>();
  private final Map<String, String> child2parent = new HashMap<>();

  private final Map<String, RestrictionResourceOperation> operations = new HashMap<>();
  private final Map<String, Set<String>> resource2operations = new HashMap<>();

  private final Map<String, RestrictionResourceProperty> properties = new HashMap<>();
  private final Map<String, Set<String>> resource2properties = new HashMap<>();

  private final Map<String, RestrictionResourcePropertyCondition> conditions = new HashMap<>();

  /**
   * LinkedHashMap makes register() visit handlers in the order they were added. That order decides
   * which handler keeps a property/condition pair that several handlers share.
   */
  private final Map<String, RestrictionResourcePropertyValueHandler> valueHandlers = new LinkedHashMap<>();
  /**
   * Maps property id to condition id to value handler id. It is filled only from handlers whose
   * category matches the property.
   */
  private final Map<String, Map<String, String>> property2condition2handler = new HashMap<>();

  private final Map<String, RestrictionResourcePropertyDynamicValueHandler> dynamicValueHandlers = new HashMap<>();

  private final Map<String, RestrictionResourceField> fields = new HashMap<>();
  private final Map<String, Set<String>> resource2fields = new HashMap<>();

  private final Map<String, RestrictionResourceProxyBuilder> proxyBuilders = new HashMap<>();
  private final Map<String, String> resource2proxyBuilder = new HashMap<>();

  /**
   * возвращает список зарегистрированных доменных ресурсов
   *
   * @return список зарегистрированных доменных ресурсов
   */
  public Collection<RestrictionResource> getResources() {
    lock.lock();
    try {
      // Returns a read-only copy taken under the lock, so the caller may iterate it after the lock
      // is released while other threads add or remove.
      return Collections.unmodifiableCollection(new ArrayList<>(resources.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает доменный ресурс по идентификатору
   *
   * @param resourceId идентификатор ресурса
   * @return доменный ресурс по идентификатору
   */
  public RestrictionResource getResource(String resourceId) {
    // A null id returns null without taking the lock; an unknown id also returns null.
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      return resources.get(resourceId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает идентификатор родительского доменного ресурса
   *
   * @param resourceId ресурс
   * @return идентификатор родительского доменного ресурса
   */
  public String getResourceParent(String resourceId) {
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      // Filled only by register(). A resource without a parent id, or any id before register() has
      // run, gives null.
      return child2parent.get(resourceId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает набор идентификаторов дочерних доменных ресурсов
   *
   * @param resourceId ресурс
   * @return набор идентификаторов дочерних доменных ресурсов
   */
  public Collection<String> getResourceChildren(String resourceId) {
    // A null id gives null, but an unknown id or one with no children gives an empty list.
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      Set<String> childrenIds = parent2children.get(resourceId);
      if (childrenIds == null) {
        return Collections.emptyList();
      }
      // Read-only copy of the internal set, taken under the lock.
      return Collections.unmodifiableCollection(new ArrayList<>(childrenIds));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает набор идентификаторов свойств, к которым относится доменный ресурс
   *
   * @param resourceId ресурс
   * @return набор идентификаторов свойств, к которым относится доменный ресурс
   */
  public Collection<String> getResourceProperties(String resourceId) {
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      Set<String> propertyIds = resource2properties.get(resourceId);
      if (propertyIds == null) {
        return Collections.emptyList();
      }
      return Collections.unmodifiableCollection(new ArrayList<>(propertyIds));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает набор идентификаторов полей, к которым относится доменный ресурс
   *
   * @param resourceId ресурс
   * @return набор идентификаторов полей, к которым относится доменный ресурс
   */
  public Collection<String> getResourceFields(String resourceId) {
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      Set<String> fieldIds = resource2fields.get(resourceId);
      if (fieldIds == null) {
        return Collections.emptyList();
      }
      return Collections.unmodifiableCollection(new ArrayList<>(fieldIds));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает набор идентификаторов операций над доменным ресурсом
   *
   * @param resourceId ресурс
   * @return набор идентификаторов операций над доменным ресурсом
   */
  public Collection<String> getResourceOperations(String resourceId) {
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      Set<String> operationIds = resource2operations.get(resourceId);
      if (operationIds == null) {
        return Collections.emptyList();
      }
      return Collections.unmodifiableCollection(new ArrayList<>(operationIds));
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует доменный ресурс
   *
   * @param resource регистрируемый доменный ресурс
   */
  public void addResource(RestrictionResource resource) {
    // A null object or null id is ignored silently rather than rejected.
    if (resource == null || resource.getId() == null) {
      return;
    }
    lock.lock();
    try {
      // A duplicate id throws and leaves the earlier object in place. To replace an object, remove
      // it first.
      if (resources.get(resource.getId()) != null) {
        throw new IllegalArgumentException(String.format("resource with id %s already added", resource.getId()));
      }
      resources.put(resource.getId(), resource);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет доменный ресурс из регистра
   *
   * @param resource удаляемый ресурс
   */
  public void removeResource(RestrictionResource resource) {
    if (resource == null || resource.getId() == null) {
      return;
    }
    lock.lock();
    try {
      // Links in the derived maps that name this id stay until register() runs again.
      resources.remove(resource.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список зарегистрированных операций над доменными ресурсами
   *
   * @return список зарегистрированных операций над доменными ресурсами
   */
  public Collection<RestrictionResourceOperation> getOperations() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(operations.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает операцию над доменным ресурсом
   *
   * @param operationId идентификатор операции над доменным ресурсом
   * @return операция над доменным ресурсом
   */
  public RestrictionResourceOperation getOperation(String operationId) {
    if (operationId == null) {
      return null;
    }
    lock.lock();
    try {
      return operations.get(operationId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует операцию над доменным ресурсом
   *
   * @param operation регистрируемая операция над доменным ресурсом
   */
  public void addOperation(RestrictionResourceOperation operation) {
    if (operation == null || operation.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (operations.get(operation.getId()) != null) {
        throw new IllegalArgumentException(String.format("operation with id %s already added", operation.getId()));
      }
      operations.put(operation.getId(), operation);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет операцию над доменным ресурсом из регистра
   *
   * @param operation удаляемая операция над доменным ресурсом
   */
  public void removeOperation(RestrictionResourceOperation operation) {
    if (operation == null || operation.getId() == null) {
      return;
    }
    lock.lock();
    try {
      operations.remove(operation.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список зарегистрированных свойств доменных ресурсов
   *
   * @return список зарегистрированных свойств доменных ресурсов
   */
  public Collection<RestrictionResourceProperty> getProperties() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(properties.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает свойство доменного ресурса
   *
   * @param propertyId идентификатор свойства доменного ресурса
   * @return свойство доменного ресурса
   */
  public RestrictionResourceProperty getProperty(String propertyId) {
    if (propertyId == null) {
      return null;
    }
    lock.lock();
    try {
      return properties.get(propertyId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список идентификаторов зарегистрированных условий ограничения действий над свойством
   *
   * @param propertyId свойство доменного ресурса
   * @return список идентификаторов зарегистрированных условий ограничения действий над свойством
   */
  public Collection<String> getPropertyConditions(String propertyId) {
    if (propertyId == null) {
      return null;
    }
    lock.lock();
    try {
      // Conditions here come only from value handlers matched at register() time. A condition
      // added with addCondition but served by no handler is not listed.
      Map<String, String> condition2handler = property2condition2handler.get(propertyId);
      if (condition2handler == null) {
        return Collections.emptyList();
      }
      return Collections.unmodifiableCollection(new ArrayList<>(condition2handler.keySet()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает идентификатор обработчика ограничения действий над свойством для заданных условий и свойства
   *
   * @param propertyId  свойство доменного ресурса
   * @param conditionId условие
   * @return идентификатор обработчика ограничения действий над свойством для заданных условий и свойства
   */
  public String getPropertyConditionValueHandler(String propertyId, String conditionId) {
    if (propertyId == null || conditionId == null) {
      return null;
    }
    lock.lock();
    try {
      Map<String, String> condition2handler = property2condition2handler.get(propertyId);
      if (condition2handler == null) {
        return null;
      }
      // Null when the property has no handlers at all or none for this condition.
      return condition2handler.get(conditionId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует свойство доменного ресурса
   *
   * @param property регистрируемое свойство доменного ресурса
   */
  public void addProperty(RestrictionResourceProperty property) {
    if (property == null || property.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (properties.get(property.getId()) != null) {
        throw new IllegalArgumentException(String.format("property with id %s already added", property.getId()));
      }
      properties.put(property.getId(), property);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет свойство доменного ресурса из регистра
   *
   * @param property удаляемое свойство доменного ресурса
   */
  public void removeProperty(RestrictionResourceProperty property) {
    if (property == null || property.getId() == null) {
      return;
    }
    lock.lock();
    try {
      properties.remove(property.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список зарегистрированных условий ограничений действий над свойствами доменных ресурсов
   *
   * @return список зарегистрированных условий ограничений действий над свойствами доменных ресурсов
   */
  public Collection<RestrictionResourcePropertyCondition> getConditions() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(conditions.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает условие ограничений действий над свойством доменного ресурса
   *
   * @param conditionId идентификатор условия ограничений действий над свойством доменного ресурса
   * @return условие ограничений действий над свойством доменного ресурса
   */
  public RestrictionResourcePropertyCondition getCondition(String conditionId) {
    if (conditionId == null) {
      return null;
    }
    lock.lock();
    try {
      return conditions.get(conditionId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует условие ограничений действий над свойством доменного ресурса
   *
   * @param condition регистрируемое условие ограничений действий над свойством доменного ресурса
   */
  public void addCondition(RestrictionResourcePropertyCondition condition) {
    if (condition == null || condition.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (conditions.get(condition.getId()) != null) {
        throw new IllegalArgumentException(String.format("condition with id %s already added", condition.getId()));
      }
      conditions.put(condition.getId(), condition);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет условие ограничений действий над свойством доменного ресурса из регистра
   *
   * @param condition удаляемое условие ограничений действий над свойством доменного ресурса
   */
  public void removeCondition(RestrictionResourcePropertyCondition condition) {
    if (condition == null || condition.getId() == null) {
      return;
    }
    lock.lock();
    try {
      conditions.remove(condition.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список обработчиков зарегистрированных статических ограничений
   *
   * @return список обработчиков зарегистрированных статических ограничений
   */
  public Collection<RestrictionResourcePropertyValueHandler> getValueHandlers() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(valueHandlers.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает обработчик статического ограничения
   *
   * @param handlerId идентификатор обработчика статического ограничения
   * @return обработчик статического ограничения
   */
  public RestrictionResourcePropertyValueHandler getValueHandler(String handlerId) {
    if (handlerId == null) {
      return null;
    }
    lock.lock();
    try {
      return valueHandlers.get(handlerId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует обработчик статического ограничения
   *
   * @param handler регистрируемый обработчик статического ограничения
   */
  public void addValueHandler(RestrictionResourcePropertyValueHandler handler) {
    if (handler == null || handler.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (valueHandlers.get(handler.getId()) != null) {
        throw new IllegalArgumentException(String.format("value handler with id %s already added", handler.getId()));
      }
      valueHandlers.put(handler.getId(), handler);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет обработчик статического ограничения из регистра
   *
   * @param handler удаляемый обработчик статического ограничения
   */
  public void removeValueHandler(RestrictionResourcePropertyValueHandler handler) {
    if (handler == null || handler.getId() == null) {
      return;
    }
    lock.lock();
    try {
      valueHandlers.remove(handler.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список обработчиков зарегистрированных динамических ограничений
   *
   * @return список обработчиков зарегистрированных динамических ограничений
   */
  public Collection<RestrictionResourcePropertyDynamicValueHandler> getDynamicValueHandlers() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(dynamicValueHandlers.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает обработчик динамического ограничения
   *
   * @param handlerId идентификатор обработчика динамического ограничения
   * @return обработчик динамического ограничения
   */
  public RestrictionResourcePropertyDynamicValueHandler getDynamicValueHandler(String handlerId) {
    if (handlerId == null) {
      return null;
    }
    lock.lock();
    try {
      return dynamicValueHandlers.get(handlerId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует обработчик динамического ограничения
   *
   * @param handler регистрируемый обработчик динамического ограничения
   */
  public void addDynamicValueHandler(RestrictionResourcePropertyDynamicValueHandler handler) {
    if (handler == null || handler.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (dynamicValueHandlers.get(handler.getId()) != null) {
        throw new IllegalArgumentException(String.format("dynamic value handler with id %s already added", handler.getId()));
      }
      dynamicValueHandlers.put(handler.getId(), handler);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет обработчик динамического ограничения из регистра
   *
   * @param handler удаляемый обработчик динамического ограничения
   */
  public void removeDynamicValueHandler(RestrictionResourcePropertyDynamicValueHandler handler) {
    if (handler == null || handler.getId() == null) {
      return;
    }
    lock.lock();
    try {
      dynamicValueHandlers.remove(handler.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список зарегистрированных полей доменных ресурсов
   *
   * @return список зарегистрированных полей доменных ресурсов
   */
  public Collection<RestrictionResourceField> getFields() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(fields.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает поле доменного ресурса
   *
   * @param fieldId идентификатор поля доменного ресурса
   * @return поле доменного ресурса
   */
  public RestrictionResourceField getField(String fieldId) {
    if (fieldId == null) {
      return null;
    }
    lock.lock();
    try {
      return fields.get(fieldId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует поле доменного ресурса
   *
   * @param field регистрируемое поле доменного ресурса
   */
  public void addField(RestrictionResourceField field) {
    if (field == null || field.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (fields.get(field.getId()) != null) {
        throw new IllegalArgumentException(String.format("field with id %s already added", field.getId()));
      }
      fields.put(field.getId(), field);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет поле доменного ресурса из регистра
   *
   * @param field удаляемое поле доменного ресурса
   */
  public void removeField(RestrictionResourceField field) {
    if (field == null || field.getId() == null) {
      return;
    }
    lock.lock();
    try {
      fields.remove(field.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает список зарегистрированных сборщиков реализаций прокси-классов доменных ресурсов
   *
   * @return список зарегистрированных сборщиков реализаций прокси-классов доменных ресурсов
   */
  public Collection<RestrictionResourceProxyBuilder> getProxyBuilders() {
    lock.lock();
    try {
      return Collections.unmodifiableCollection(new ArrayList<>(proxyBuilders.values()));
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает сборщик реализации прокси-класса доменного ресурса
   *
   * @param proxyBuilderId идентификатор сборщика
   * @return сборщик реализации прокси-класса доменного ресурса
   */
  public RestrictionResourceProxyBuilder getProxyBuilder(String proxyBuilderId) {
    if (proxyBuilderId == null) {
      return null;
    }
    lock.lock();
    try {
      return proxyBuilders.get(proxyBuilderId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * возвращает идентификатор сборщика реализаций прокси-классов для заданного ресурса
   *
   * @param resourceId идентификатор доменного ресурса
   * @return идентификатор сборщика реализаций прокси-классов
   */
  public String getResourceProxyBuilder(String resourceId) {
    if (resourceId == null) {
      return null;
    }
    lock.lock();
    try {
      return resource2proxyBuilder.get(resourceId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * регистрирует сборщик реализации прокси-класса доменного ресурса
   *
   * @param proxyBuilder регистрируемый сборщик реализации прокси-класса доменного ресурса
   */
  public void addProxyBuilder(RestrictionResourceProxyBuilder proxyBuilder) {
    if (proxyBuilder == null || proxyBuilder.getId() == null) {
      return;
    }
    lock.lock();
    try {
      if (proxyBuilders.get(proxyBuilder.getId()) != null) {
        throw new IllegalArgumentException(String.format("proxy builder with id %s already added", proxyBuilder.getId()));
      }
      proxyBuilders.put(proxyBuilder.getId(), proxyBuilder);
    } finally {
      lock.unlock();
    }
  }

  /**
   * удаляет сборщик реализации прокси-класса доменного ресурса из регистра
   *
   * @param proxyBuilder удаляемый сборщик реализации прокси-класса доменного ресурса
   */
  public void removeProxyBuilder(RestrictionResourceProxyBuilder proxyBuilder) {
    if (proxyBuilder == null || proxyBuilder.getId() == null) {
      return;
    }
    lock.lock();
    try {
      proxyBuilders.remove(proxyBuilder.getId());
    } finally {
      lock.unlock();
    }
  }

  /**
   * перестраивает связи между зарегистрированными объектами и включает блокировку
   */
  public void register() {
    Lock current = lock;
    current.lock();
    try {
      // Derived maps are cleared and rebuilt from the primary maps on each call. Objects removed
      // since the last call leave no links, and nothing is linked twice.
      parent2children.clear();
      child2parent.clear();
      resource2operations.clear();
      resource2properties.clear();
      property2condition2handler.clear();
      resource2fields.clear();
      resource2proxyBuilder.clear();

      for (RestrictionResource resource : resources.values()) {
        registerParent(resource.getId(), resource.getParentId());
        // getOperationIds() must not return null. A null operation id inside it is skipped by
        // registerOperation.
        for (String operationId : resource.getOperationIds()) {
          registerOperation(resource.getId(), operationId);
        }
      }
      // A property with a null resource id gets no link. The resource id need not belong to a
      // registered resource.
      for (RestrictionResourceProperty property : properties.values()) {
        registerProperty(property.getResourceId(), property.getId());
      }
      for (RestrictionResourcePropertyValueHandler handler : valueHandlers.values()) {
        for (RestrictionResourceProperty property : properties.values()) {
          // Every property needs a non-null category id, or this call throws NullPointerException
          // and register() stops partway. Handlers are matched to properties only by equal category
          // id.
          if (property.getCategoryId().equals(handler.getCategoryId())) {
            for (String conditionId : handler.getConditionIds(property)) {
              // valueHandlers keeps insertion order, so when two handlers yield the same condition
              // for one property, the handler added later wins. Example: handlers A then B both give
              // condition c for property p, so p→c maps to B.
              registerValueHandler(property.getId(), conditionId, handler.getId());
            }
          }
        }
      }
      for (RestrictionResourceField field : fields.values()) {
        registerField(field.getResourceId(), field.getId());
      }
      for (RestrictionResourceProxyBuilder proxyBuilder : proxyBuilders.values()) {
        // Only one builder id is kept per resource. With several builders for the same resource,
        // which one is kept depends on HashMap iteration order.
        registerProxyBuilder(proxyBuilder.getResourceId(), proxyBuilder.getId());
      }
      // The first call swaps in a fair ReentrantLock, which turns on locking for every accessor;
      // later calls keep it. Until then the
      // placeholder lock does nothing, so all add, remove and register calls before this point must
      // come from a single thread. This is why the field is not final.
      if (!(lock instanceof ReentrantLock)) {
        lock = new ReentrantLock(true);
      }
    } finally {
      current.unlock();
    }
  }

  /**
   * A null parent id makes the resource a root with no entry in either map. The parent id need not
   * belong to a registered resource.
   */
  private void registerParent(String resourceId, String parentResourceId) {
    if (resourceId == null || parentResourceId == null) {
      return;
    }
    lock.lock();
    try {
      Set<String> childrenIds = parent2children.get(parentResourceId);
      if (childrenIds == null) {
        childrenIds = new HashSet<>();
        parent2children.put(parentResourceId, childrenIds);
      }
      childrenIds.add(resourceId);
      // Each child keeps exactly one parent, and the set per parent keeps child ids unique.
      child2parent.put(resourceId, parentResourceId);
    } finally {
      lock.unlock();
    }
  }

  private void registerOperation(String resourceId, String operationId) {
    if (resourceId == null || operationId == null) {
      return;
    }
    lock.lock();
    try {
      // A set per resource collapses repeated operation ids listed by one resource.
      Set<String> operationIds = resource2operations.get(resourceId);
      if (operationIds == null) {
        operationIds = new HashSet<>();
        resource2operations.put(resourceId, operationIds);
      }
      operationIds.add(operationId);
    } finally {
      lock.unlock();
    }
  }

  private void registerProperty(String resourceId, String propertyId) {
    if (resourceId == null || propertyId == null) {
      return;
    }
    lock.lock();
    try {
      Set<String> propertyIds = resource2properties.get(resourceId);
      if (propertyIds == null) {
        propertyIds = new HashSet<>();
        resource2properties.put(resourceId, propertyIds);
      }
      propertyIds.add(propertyId);
    } finally {
      lock.unlock();
    }
  }

  private void registerValueHandler(String propertyId, String conditionId, String handlerId) {
    if (propertyId == null || conditionId == null || handlerId == null) {
      return;
    }
    lock.lock();
    try {
      Map<String, String> condition2handler = property2condition2handler.get(propertyId);
      if (condition2handler == null) {
        condition2handler = new HashMap<>();
        property2condition2handler.put(propertyId, condition2handler);
      }
      // A later handler for the same property and condition overwrites the earlier id.
      condition2handler.put(conditionId, handlerId);
    } finally {
      lock.unlock();
    }
  }

  private void registerField(String resourceId, String fieldId) {
    if (resourceId == null || fieldId == null) {
      return;
    }
    lock.lock();
    try {
      Set<String> fieldIds = resource2fields.get(resourceId);
      if (fieldIds == null) {
        fieldIds = new HashSet<>();
        resource2fields.put(resourceId, fieldIds);
      }
      fieldIds.add(fieldId);
    } finally {
      lock.unlock();
    }
  }

  private void registerProxyBuilder(String resourceId, String proxyBuilderId) {
    if (resourceId == null || proxyBuilderId == null) {
      return;
    }
    lock.lock();
    try {
      resource2proxyBuilder.put(resourceId, proxyBuilderId);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Builds a fresh registry that is not published. It is reachable only through the value returned
   * by build().
   */
  public static class RestrictionResourcesRegistryBuilder {
    private final RestrictionResourcesRegistry registry = new RestrictionResourcesRegistry();

    private RestrictionResourcesRegistryBuilder() {
    }

    public static RestrictionResourcesRegistryBuilder create() {
      return new RestrictionResourcesRegistryBuilder();
    }

    /**
     * A null collection throws NullPointerException. A duplicate id throws midway and leaves the
     * earlier items of this call added.
     */
    public RestrictionResourcesRegistryBuilder resources(Collection<RestrictionResource> resources) {
      for (RestrictionResource resource : resources) {
        registry.addResource(resource);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder operations(Collection<RestrictionResourceOperation> operations) {
      for (RestrictionResourceOperation operation : operations) {
        registry.addOperation(operation);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder properties(Collection<RestrictionResourceProperty> properties) {
      for (RestrictionResourceProperty property : properties) {
        registry.addProperty(property);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder conditions(Collection<RestrictionResourcePropertyCondition> conditions) {
      for (RestrictionResourcePropertyCondition condition : conditions) {
        registry.addCondition(condition);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder valueHandlers(Collection<RestrictionResourcePropertyValueHandler> valueHandlers) {
      for (RestrictionResourcePropertyValueHandler valueHandler : valueHandlers) {
        registry.addValueHandler(valueHandler);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder dynamicValueHandlers(Collection<RestrictionResourcePropertyDynamicValueHandler> dynamicValueHandlers) {
      for (RestrictionResourcePropertyDynamicValueHandler dynamicValueHandler : dynamicValueHandlers) {
        registry.addDynamicValueHandler(dynamicValueHandler);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder fields(Collection<RestrictionResourceField> fields) {
      for (RestrictionResourceField field : fields) {
        registry.addField(field);
      }
      return this;
    }

    public RestrictionResourcesRegistryBuilder proxyBuilders(Collection<RestrictionResourceProxyBuilder> proxyBuilders) {
      for (RestrictionResourceProxyBuilder proxyBuilder : proxyBuilders) {
        registry.addProxyBuilder(proxyBuilder);
      }
      return this;
    }

    public RestrictionResourcesRegistry build() {
      // build() rebuilds links and turns on the lock. The builder keeps the same instance, so
      // builder calls made after build() change the returned registry without rebuilding its
      // links.
      registry.register();
      return registry;
    }

  }
}
