package com.evtavan.xtrip.common.search;

/** 
* Дополнительные ключевые слова для использования в фильтрации запроса.
**/
public enum PredefinedKeyWords {

  /** 
  * Текущие сутки
  **/
  TODAY,

  /** 
  * Предыдущие сутки
  **/
  YESTERDAY,

  /** 
  * Прошлая неделя BSP
  **/
  LAST_WEEK_BSP,

  /** 
  * Текущая неделя BSP
  **/
  CURRENT_WEEK_BSP,

  /** 
  * Прошлая декада
  **/
  LAST_DECADE,

  /** 
  * Текущая декада
  **/
  CURRENT_DECADE,

  /** 
  * Прошлый календарный месяц
  **/
  LAST_MONTH,

  /** 
  * Текущий календарный месяц
  **/
  CURRENT_MONTH,

  /** 
  * Последние 7 дней
  **/
  LAST_7_DAYS,

  /** 
  * Последние 30 дней
  **/
  LAST_30_DAYS,

  /** 
  * Последние полгода
  **/
  LAST_HALF_YEAR


}
