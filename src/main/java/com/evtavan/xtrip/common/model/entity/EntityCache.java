/*
 * Caches entities by the uid of their reference, resolving through EntityStorageHelper on a miss
 * and keeping the container's entity. Both methods synchronize on the cache instance, so a lookup
 * and the insert that may follow cannot interleave with another thread.
 */
package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;

import java.util.HashMap;
import java.util.Map;

/**
 * кэш ссылок на объекты
 * @param <E> класс объектов
 */
public class EntityCache<E extends BaseEntity> {
    
    /**
     * Entries are keyed by uid only and are never removed. A failed resolution stores nothing, so
     * a later call tries again.
     */
    private Map<String,E> map=new HashMap<>();
    
    public EntityCache(){};
    /**
     * получить объект
     * @param ref ссылка на объект
     * @return объект
     */
    public synchronized E get(EntityReference<E> ref){
        if (ref==null)
            return null;
        E result=map.get(ref.getUid());
        // A null from the map means a miss, which is delegated to resolveIfAbsent.
        result=result==null?resolveIfAbsent(ref):result;
        return result;
    }

    private synchronized E resolveIfAbsent(EntityReference<E> ref) {
        String uid=ref.getUid();
        E result=map.get(uid);
        if (result==null){
           // When resolution yields no container, the map is left unchanged and null is returned.
           EntityContainer<E> ctr= (EntityContainer<E>) EntityStorageHelper.resolve(ref);
           if (ctr!=null){
               result=ctr.getEntity();
               map.put(uid, result);
           }
        }
        return result;
    }
    
    
}
