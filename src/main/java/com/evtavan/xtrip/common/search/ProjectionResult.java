package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.MiscUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
* Результаты проекции
**/
public class ProjectionResult implements Serializable {

  /** 
  * Псевдонимы
  **/
  private final ArrayList<String> aliases = new ArrayList<>();

  /** 
  * Данные
  **/
  private final ArrayList<Map<String, Object>> data = new ArrayList<>();

  public List<String> getAliases() {
    return aliases;
  }

  public List<Map<String, Object>> getData() {
    return data;
  }

  private static final long serialVersionUID = -4397059162826053112L;

  /** 
  * Возвращает размер коллекции данных
  **/
  public int size() {
    return data.size();
  }

  /** 
  * Возвращает значение
  * @param alias
  *           Алиас
  **/
  public Object get(String alias) {
    // Only the first row is consulted. An empty result or a missing alias gives null.
    Map<String, Object> row = (data.size() != 0) ? data.get(0) : null;
    return (row != null) ? row.get(alias) : null;
  }

  /** 
  * Возвращает первое значение первой строки результата
  **/
  public Object unique() {
    // "First value" follows the row map's iteration order. It matches column order only if the map
    // keeps insertion order.
    Map<String, Object> row = (data.size() != 0) ? data.get(0) : null;
    Iterator<Object> iterator = (row != null) ? row.values().iterator() : null;
    return (iterator != null && iterator.hasNext()) ? iterator.next() : null;
  }

  /** 
  * Возвращает значение, преобразованное в double
  * @param alias
  *           Алиас
  **/
  public double getDouble(String alias) {
    Number number = (Number) get(alias);
    // Null becomes 0, so a missing value and a real zero look the same. A non-Number value fails
    // here with ClassCastException.
    return (number != null) ? number.doubleValue() : 0;
  }

  /** 
  * Возвращает уникальное значение, преобразованное в double
  **/
  public double uniqueDouble() {
    Number number = (Number) unique();
    return (number != null) ? number.doubleValue() : 0;
  }

  /** 
  * Возвращает значение, преобразованное в BigDecimal
  * @param alias
  *           Алиас
  **/
  public BigDecimal getBigDecimal(String alias) {
    Number number = (Number) get(alias);
    return (number != null) ? (number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString())) : BigDecimal.ZERO;
  }

  /** 
  * Возвращает значение, преобразованное в Date
  * @param alias
  *           Алиас
  **/
  public Date getDate(String alias) {
    Date value = (Date) get(alias);
    // Returns a copy so callers cannot change the Date held in the row.
    return (value != null) ? MiscUtil.cloneDate(value) : null;
  }

  /** 
  * Возвращает уникальное значение, преобразованное в BigDecimal
  **/
  public BigDecimal uniqueBigDecimal() {
    Number number = (Number) unique();
    return (number != null) ? (number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString())) : BigDecimal.ZERO;
  }

  /** 
  * Возвращает значение, преобразованное в long
  * @param alias
  *           Алиас
  **/
  public long getLong(String alias) {
    Number number = (Number) get(alias);
    // longValue drops the fraction: 2.9 becomes 2.
    return (number != null) ? number.longValue() : 0;
  }

  /** 
  * Возвращает уникальное значение, преобразованное в long
  **/
  public long uniqueLong() {
    Number number = (Number) unique();
    return (number != null) ? number.longValue() : 0;
  }

  /** 
  * Возвращает значение, преобразованное в int
  * @param alias
  *           Алиас
  **/
  public int getInt(String alias) {
    Number number = (Number) get(alias);
    // intValue narrows as Java does; a long above Integer.MAX_VALUE wraps around.
    return (number != null) ? number.intValue() : 0;
  }

  /** 
  * Возвращает уникальное значение, преобразованное в int
  **/
  public int uniqueInt() {
    Number number = (Number) unique();
    return (number != null) ? number.intValue() : 0;
  }
}
