package com.evtavan.xtrip.common.search;

/** 
* Режимы возвращения результатов запроса
**/
public enum ResultMode {

  /** 
  * Возвратить только количество записей
  **/
  COUNT_ONLY,

  /** 
  * Возвратить данные и количество записей
  **/
  DATA_AND_COUNT,

  /** 
  * Возвратить только данные
  **/
  DATA_ONLY
}
