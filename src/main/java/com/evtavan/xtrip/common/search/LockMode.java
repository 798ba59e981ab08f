package com.evtavan.xtrip.common.search;

/** 
* Режимы блокирования данных
**/
public enum LockMode {

  /** 
  * Подготовка к обновлению
  **/
  UPGRADE
}
