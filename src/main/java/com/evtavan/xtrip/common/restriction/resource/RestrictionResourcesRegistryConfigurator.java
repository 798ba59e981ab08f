package com.evtavan.xtrip.common.restriction.resource;

/**
 * Конфигуратор реестра ресурсов
 */
public interface RestrictionResourcesRegistryConfigurator {
  /**
   * выполняет настройку реестра ресурсов
   *
   * @param registry реестр ресурсов
   */
  void configure(RestrictionResourcesRegistry registry);
}
