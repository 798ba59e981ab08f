package com.evtavan.xtrip.common.rules.elements;

import java.util.Date;

/** 
* Реализация для индикатора
**/
public class SimpleRuleProxyDeterminant implements RuleProxyDeterminant {

  /** 
  * Конструктор
  * @param type
  *           тип искомого периода
  * @param date
  *           дата, которая во времени состветствует искомому периоду
  **/
  public SimpleRuleProxyDeterminant(String type, Date date) {
    // The date is stored by reference, not copied, so later changes to the caller's Date object
    // also show through getProxyDate.
    super();
    this.proxyType = type;
    this.proxyDate = date;
  }

  /** 
  * Тип искомого периода
  **/
  private final String proxyType;

  /** 
  * Дата, которая во времени состветствует искомому периоду
  **/
  private final Date proxyDate;

  @Override
  public String getProxyType() {
    return proxyType;
  }

  @Override
  public Date getProxyDate() {
    return proxyDate;
  }
}
