/*
 * Carries one batch of dictionary changes from a DataSource: changed items, deleted references,
 * class names whose items are all dropped, and the timestamp the next incremental fetch starts
 * from.
 */
package com.evtavan.xtrip.common.model.dict;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class DictionaryDataModification implements Serializable {

  private static final long serialVersionUID = -4148197302653952370L;

  private Date timeStamp;
  private final Collection<BaseDictionary> modified;
  private final Collection<DictionaryReference<?>> deleted;
  private final Collection<String> resetTypes;
  /**
   * Starts with empty sets, so callers can iterate all three collections without null checks.
   */
  public DictionaryDataModification(){
    modified=new HashSet<BaseDictionary>();
    deleted=new HashSet<DictionaryReference<?>>();
    resetTypes=new HashSet<String>();
  }
  /**
   * Keeps the passed collections themselves and does not copy them.
   */
  public DictionaryDataModification(Date timeStamp,
          Collection<BaseDictionary> modified, Collection<DictionaryReference<?>> deleted, Collection<String> resetTypes) {
    super();
    this.timeStamp = timeStamp;
    this.modified = modified;
    this.deleted = deleted;
    this.resetTypes = resetTypes;
  }
  public Collection<BaseDictionary> getModified() {
    return modified;
  }
  public void setTimeStamp(Date value){
    timeStamp=value;
  }
  public Date getTimeStamp() {
    return timeStamp;
  }
  public Collection<DictionaryReference<?>> getDeleted() {
    return deleted;
  }
  public Collection<String> getResetTypes() {
    return resetTypes;
  }
  
  
  
}
