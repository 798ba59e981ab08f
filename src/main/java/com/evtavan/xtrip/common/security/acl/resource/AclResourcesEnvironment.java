/*
 * Holds an in-memory registry of ACL resources and the operations, properties, conditions,
 * renderers, fields and proxy builders tied to them, each stored by id. Link maps of ids record
 * the resource tree, the operation, property and field sets of each resource, the condition set of
 * each property and one proxy builder per resource. Objects enter through add methods and are
 * linked through register methods, which check no registry, so ids may be linked before or without
 * being added. One shared fair reentrant lock guards every public method, and the remove methods
 * call unregister methods while holding it. Reads return snapshot copies.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class AclResourcesEnvironment {

	/**
	 * Single-method callback type whose method receives the environment instance.
	 */
	public interface Hook{
		void environmentInitialized(AclResourcesEnvironment environment);
	}

	/**
	 * Looks up the instance published in Environment under this class, so callers share one
	 * registry rather than constructing their own.
	 */
	public static AclResourcesEnvironment get(){
		return Environment.getPublished(AclResourcesEnvironment.class);
	}

	/**
	 * Fair mode grants the lock to waiting threads in arrival order. Reentrancy is required
	 * because removeResource, removeOperation, removeCondition, removeField and removeProxyBuilder
	 * call unregister methods that lock again on the same thread.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	/**
	 * Registries of the objects themselves, keyed by getId(); the add methods refuse a second
	 * object with an id already present.
	 */
	private final Map<String, AclResource> resources = new HashMap<>();
	/**
	 * parent2children and child2parent are kept in step by registerParent and unregisterParent, so
	 * a child has at most one parent. A parent's child set is kept even after it becomes empty.
	 */
	private final Map<String, Set<String>> parent2children = new HashMap<>();
	private final Map<String, String> child2parent = new HashMap<>();
	private final Map<String, AclResourceOperation> operations = new HashMap<>();
	/**
	 * These id sets are created on first register and dropped when an unregister empties them, so
	 * a missing key simply means no links.
	 */
	private final Map<String, Set<String>> resource2operations = new HashMap<>();
	private final Map<String, AclResourceProperty> properties = new HashMap<>();
	private final Map<String, Set<String>> resource2properties = new HashMap<>();
	private final Map<String, AclResourcePropertyCondition> conditions = new HashMap<>();
	private final Map<String, Set<String>> property2conditions = new HashMap<>();
	private final Map<String, AclResourcePropertyRenderer> renderers = new HashMap<>();
	private final Map<String, AclResourceField> fields = new HashMap<>();
	private final Map<String, Set<String>> resource2fields = new HashMap<>();
	private final Map<String, AclResourceProxyBuilder> proxyBuilders = new HashMap<>();
	/**
	 * Holds at most one proxy builder id per resource id.
	 */
	private final Map<String, String> resource2proxyBuilder = new HashMap<>();

	/**
	 * The copy is taken under the lock, so the caller can iterate freely while other threads
	 * change the registry; later changes are not reflected in it.
	 */
	public Collection<AclResource> getResources() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(resources.values()));
		}finally {
			lock.unlock();
		}
	}

	/**
	 * A resource is a root when child2parent has no entry for its id; only added resources are
	 * considered. Example: with a and b added and registerParent("b","a"), only a is returned; if
	 * b's parent were an id never added, b would still not count as a root.
	 */
	public Collection<AclResource> getRootResources() {
		lock.lock();
		try {
			Set<AclResource> rootResources = new HashSet<>();
			for(AclResource resource: resources.values()){
				if(child2parent.get(resource.getId()) == null){
					rootResources.add(resource);
				}
			}
			return rootResources;
		}finally {
			lock.unlock();
		}
	}

	/**
	 * A null id returns null without taking the lock; an unknown id also yields null.
	 */
	public AclResource getResource(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				return resources.get(resourceId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Returns the parent id, or null for a root, an unknown id or a null argument.
	 */
	public String getResourceParent(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				return child2parent.get(resourceId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * A null id gives null, while an id with no recorded children gives an empty list; otherwise a
	 * snapshot copy of the child ids, in no defined order since they come from a HashSet.
	 */
	public Collection<String> getResourceChildren(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				Set<String> childrenIds = parent2children.get(resourceId);
				if(childrenIds == null){
					return Collections.emptyList();
				}
				return Collections.unmodifiableCollection(new ArrayList<>(childrenIds));
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null, empty and snapshot rules as getResourceChildren, read from resource2properties.
	 */
	public Collection<String> getResourceProperties(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				Set<String> propertyIds = resource2properties.get(resourceId);
				if(propertyIds == null){
					return Collections.emptyList();
				}
				return Collections.unmodifiableCollection(new ArrayList<>(propertyIds));
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null, empty and snapshot rules as getResourceChildren, read from resource2fields.
	 */
	public Collection<String> getResourceFields(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				Set<String> fieldIds = resource2fields.get(resourceId);
				if(fieldIds == null){
					return Collections.emptyList();
				}
				return Collections.unmodifiableCollection(new ArrayList<>(fieldIds));
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null, empty and snapshot rules as getResourceChildren, read from resource2operations.
	 */
	public Collection<String> getResourceOperations(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				Set<String> operationIds = resource2operations.get(resourceId);
				if(operationIds == null){
					return Collections.emptyList();
				}
				return Collections.unmodifiableCollection(new ArrayList<>(operationIds));
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * A null resource or null id is silently ignored; a duplicate id throws
	 * IllegalArgumentException and leaves the first resource in place.
	 */
	public void addResource(AclResource resource){
		if(resource == null || resource.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(resources.get(resource.getId()) != null){
					throw new IllegalArgumentException(String.format("resource with id %s already added", resource.getId()));
				}
				resources.put(resource.getId(), resource);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Detaches the resource's operations, properties and fields and its link to its parent, then
	 * drops it from the registry. The detached objects themselves stay in their own registries.
	 */
	public void removeResource(AclResource resource){
		if(resource == null || resource.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				// iterate over copies: unregistering modifies the underlying sets
				Set<String> operationIds = resource2operations.get(resource.getId());
				if(operationIds != null){
					for(String operationId: new HashSet<>(operationIds)){
						unregisterOperation(resource.getId(), operationId);
					}
				}
				Set<String> propertyIds = resource2properties.get(resource.getId());
				if(propertyIds != null){
					for(String propertyId: new HashSet<>(propertyIds)){
						unregisterProperty(resource.getId(), propertyId);
					}
				}
				Set<String> fieldIds = resource2fields.get(resource.getId());
				if(fieldIds != null){
					for(String fieldId: new HashSet<>(fieldIds)){
						unregisterField(resource.getId(), fieldId);
					}
				}
				// unregisterParent takes the resource out of its parent's child set and clears its
				// child2parent entry.
				String parentId = child2parent.get(resource.getId());
				if(parentId != null){
					unregisterParent(resource.getId(), parentId);
				}
				resources.remove(resource.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Moves a resource under a new parent, removing the old link first so the child never sits in
	 * two child sets. Example: registerParent("b","a") then registerParent("b","c") leaves a's set
	 * empty but present, c's set as {b}, and child2parent mapping b to c. Neither id needs to have
	 * been added.
	 */
	public void registerParent(String resourceId, String parentResourceId){
		if(resourceId == null || parentResourceId == null){
			return;
		}else{
			lock.lock();
			try {
				String oldParentId = child2parent.get(resourceId);
				if(oldParentId != null){
					unregisterParent(resourceId, oldParentId);
				}
				Set<String> childrenIds = parent2children.get(parentResourceId);
				if(childrenIds == null){
					childrenIds = new HashSet<>();
					parent2children.put(parentResourceId, childrenIds);
				}
				childrenIds.add(resourceId);
				child2parent.put(resourceId, parentResourceId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Removes the resource only from the given parent's set, yet clears child2parent for the
	 * resource whatever parent is recorded there; the parent's set stays even when emptied.
	 */
	public void unregisterParent(String resourceId, String parentResourceId){
		if(resourceId == null || parentResourceId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> childrenIds = parent2children.get(parentResourceId);
				if(childrenIds != null){
					childrenIds.remove(resourceId);
				}
				child2parent.remove(resourceId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same link seen from the parent side: the arguments are swapped into registerParent.
	 */
	public void registerChild(String resourceId, String childResourceId){
		registerParent(childResourceId, resourceId);
	}

	/**
	 * Swaps the arguments into unregisterParent, the mirror of registerChild.
	 */
	public void unregisterChild(String resourceId, String childResourceId){
		unregisterParent(childResourceId, resourceId);
	}

	public Collection<AclResourceOperation> getOperations() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(operations.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourceOperation getOperation(String operationId){
		if(operationId == null){
			return null;
		}else{
			lock.lock();
			try {
				return operations.get(operationId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by operation id.
	 */
	public void addOperation(AclResourceOperation operation){
		if(operation == null || operation.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(operations.get(operation.getId()) != null){
					throw new IllegalArgumentException(String.format("operation with id %s already added", operation.getId()));
				}
				operations.put(operation.getId(), operation);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * There is no map from operation to resources, so every resource's set is visited. The key set
	 * is copied because unregisterOperation removes a key when its set empties, which would break
	 * iteration over the live key set.
	 */
	public void removeOperation(AclResourceOperation operation){
		if(operation == null || operation.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				for(String resourceId: new HashSet<>(resource2operations.keySet())){
					unregisterOperation(resourceId, operation.getId());
				}
				operations.remove(operation.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Creates the resource's set on first use; registering an id already in the set changes
	 * nothing.
	 */
	public void registerOperation(String resourceId, String operationId){
		if(resourceId == null || operationId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> operationIds = resource2operations.get(resourceId);
				if(operationIds == null){
					operationIds = new HashSet<>();
					resource2operations.put(resourceId, operationIds);
				}
				operationIds.add(operationId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Removing the last operation also drops the resource key, which is why getResourceOperations
	 * then answers with an empty list.
	 */
	public void unregisterOperation(String resourceId, String operationId){
		if(resourceId == null || operationId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> operationIds = resource2operations.get(resourceId);
				if(operationIds != null){
					operationIds.remove(operationId);
					if(operationIds.size() == 0){
						resource2operations.remove(resourceId);
					}
				}
			}finally {
				lock.unlock();
			}
		}
	}

	public Collection<AclResourceProperty> getProperties() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(properties.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourceProperty getProperty(String propertyId){
		if(propertyId == null){
			return null;
		}else{
			lock.lock();
			try {
				return properties.get(propertyId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null, empty and snapshot rules as the resource getters, read from property2conditions.
	 */
	public Collection<String> getPropertyConditions(String propertyId){
		if(propertyId == null){
			return null;
		}else{
			lock.lock();
			try {
				Set<String> conditionIds = property2conditions.get(propertyId);
				if(conditionIds == null){
					return Collections.emptyList();
				}
				return Collections.unmodifiableCollection(new ArrayList<>(conditionIds));
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by property id.
	 */
	public void addProperty(AclResourceProperty property){
		if(property == null || property.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(properties.get(property.getId()) != null){
					throw new IllegalArgumentException(String.format("property with id %s already added", property.getId()));
				}
				properties.put(property.getId(), property);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Works on the maps directly with iterators instead of calling the unregister methods. It
	 * empties the property's own condition set and drops that map entry once empty. The condition
	 * objects stay in the conditions registry.
	 */
	public void removeProperty(AclResourceProperty property){
		if(property == null || property.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				String propertyId = property.getId();
				Set<String> conditionIds = property2conditions.get(propertyId);
				if(conditionIds != null) {
					Iterator<String> it = conditionIds.iterator();
					while(it.hasNext()) {
						String conditionId = it.next();
						if(propertyId != null && conditionId != null) {
							it.remove();
							if(conditionIds.size() == 0){
								property2conditions.remove(propertyId);
							}
						}
					}
				}
				// Takes the property id out of every resource's set. Emptied keys are removed
				// through the key-set iterator, so deleting inside the loop does not throw
				// ConcurrentModificationException.
				for(Iterator<String> it = resource2properties.keySet().iterator(); it.hasNext();) {
					String resourceId = it.next();
					if(resourceId != null && propertyId != null) {
						Set<String> propertyIds = resource2properties.get(resourceId);
						if(propertyIds != null){
							propertyIds.remove(propertyId);
							if(propertyIds.size() == 0){
								it.remove();
							}
						}
					}
				}
				properties.remove(property.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same create-on-first-use pattern as registerOperation.
	 */
	public void registerProperty(String resourceId, String propertyId){
		if(resourceId == null || propertyId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> propertyIds = resource2properties.get(resourceId);
				if(propertyIds == null){
					propertyIds = new HashSet<>();
					resource2properties.put(resourceId, propertyIds);
				}
				propertyIds.add(propertyId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Drops the resource key once its last property is removed, so getResourceProperties then
	 * returns an empty list.
	 */
	public void unregisterProperty(String resourceId, String propertyId){
		if(resourceId == null || propertyId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> propertyIds = resource2properties.get(resourceId);
				if(propertyIds != null){
					propertyIds.remove(propertyId);
					if(propertyIds.size() == 0){
						resource2properties.remove(resourceId);
					}
				}
			}finally {
				lock.unlock();
			}
		}
	}

	public Collection<AclResourcePropertyCondition> getConditions() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(conditions.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourcePropertyCondition getCondition(String conditionId){
		if(conditionId == null){
			return null;
		}else{
			lock.lock();
			try {
				return conditions.get(conditionId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by condition id.
	 */
	public void addCondition(AclResourcePropertyCondition condition){
		if(condition == null || condition.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(conditions.get(condition.getId()) != null){
					throw new IllegalArgumentException(String.format("condition with id %s already added", condition.getId()));
				}
				conditions.put(condition.getId(), condition);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Visits every property's set because there is no reverse map; the keys are copied since
	 * unregisterCondition removes entries whose set empties.
	 */
	public void removeCondition(AclResourcePropertyCondition condition){
		if(condition == null || condition.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				for(String propertyId: new HashSet<>(property2conditions.keySet())){
					unregisterCondition(propertyId, condition.getId());
				}
				conditions.remove(condition.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Creates the property's condition set on first use; duplicates in the set are ignored.
	 */
	public void registerCondition(String propertyId, String conditionId){
		if(propertyId == null || conditionId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> conditionIds = property2conditions.get(propertyId);
				if(conditionIds == null){
					conditionIds = new HashSet<>();
					property2conditions.put(propertyId, conditionIds);
				}
				conditionIds.add(conditionId);
			}finally {
				lock.unlock();
			}
		}
	}

	public void unregisterCondition(String propertyId, String conditionId){
		if(propertyId == null || conditionId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> conditionIds = property2conditions.get(propertyId);
				if(conditionIds != null){
					conditionIds.remove(conditionId);
					if(conditionIds.size() == 0){
						property2conditions.remove(propertyId);
					}
				}
			}finally {
				lock.unlock();
			}
		}
	}

	public Collection<AclResourcePropertyRenderer> getRenderers() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(renderers.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourcePropertyRenderer getRenderer(String rendererId){
		if(rendererId == null){
			return null;
		}else{
			lock.lock();
			try {
				return renderers.get(rendererId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by renderer id.
	 */
	public void addRenderer(AclResourcePropertyRenderer renderer){
		if(renderer == null || renderer.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(renderers.get(renderer.getId()) != null){
					throw new IllegalArgumentException(String.format("renderer with id %s already added", renderer.getId()));
				}
				renderers.put(renderer.getId(), renderer);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Renderers have no link map here, so removal only drops the registry entry.
	 */
	public void removeRenderer(AclResourcePropertyRenderer renderer){
		if(renderer == null || renderer.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				renderers.remove(renderer.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	public Collection<AclResourceField> getFields() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(fields.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourceField getField(String fieldId){
		if(fieldId == null){
			return null;
		}else{
			lock.lock();
			try {
				return fields.get(fieldId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by field id.
	 */
	public void addField(AclResourceField field){
		if(field == null || field.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(fields.get(field.getId()) != null){
					throw new IllegalArgumentException(String.format("field with id %s already added", field.getId()));
				}
				fields.put(field.getId(), field);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * The loop variable holds resource ids, the keys of resource2fields. The field id is removed
	 * from each one's set, and the keys are copied because emptied sets are removed during the
	 * loop.
	 */
	public void removeField(AclResourceField field){
		if(field == null || field.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				for(String fieldId: new HashSet<>(resource2fields.keySet())){
					unregisterField(fieldId, field.getId());
				}
				fields.remove(field.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same create-on-first-use pattern as registerOperation, keyed by resource id.
	 */
	public void registerField(String resourceId, String fieldId){
		if(resourceId == null || fieldId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> fieldIds = resource2fields.get(resourceId);
				if(fieldIds == null){
					fieldIds = new HashSet<>();
					resource2fields.put(resourceId, fieldIds);
				}
				fieldIds.add(fieldId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Drops the resource key once its last field is removed.
	 */
	public void unregisterField(String resourceId, String fieldId){
		if(resourceId == null || fieldId == null){
			return;
		}else{
			lock.lock();
			try {
				Set<String> fieldIds = resource2fields.get(resourceId);
				if(fieldIds != null){
					fieldIds.remove(fieldId);
					if(fieldIds.size() == 0){
						resource2fields.remove(resourceId);
					}
				}
			}finally {
				lock.unlock();
			}
		}
	}

	public Collection<AclResourceProxyBuilder> getProxyBuilders() {
		lock.lock();
		try {
			return Collections.unmodifiableCollection(new ArrayList<>(proxyBuilders.values()));
		}finally {
			lock.unlock();
		}
	}

	public AclResourceProxyBuilder getProxyBuilder(String proxyBuilderId){
		if(proxyBuilderId == null){
			return null;
		}else{
			lock.lock();
			try {
				return proxyBuilders.get(proxyBuilderId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Returns the linked builder's id, not the builder; pass it to getProxyBuilder to get the
	 * object.
	 */
	public String getResourceProxyBuilder(String resourceId){
		if(resourceId == null){
			return null;
		}else{
			lock.lock();
			try {
				return resource2proxyBuilder.get(resourceId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Same null and duplicate rules as addResource, keyed by builder id.
	 */
	public void addProxyBuilder(AclResourceProxyBuilder proxyBuilder){
		if(proxyBuilder == null || proxyBuilder.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				if(proxyBuilders.get(proxyBuilder.getId()) != null){
					throw new IllegalArgumentException(String.format("proxy builder with id %s already added", proxyBuilder.getId()));
				}
				proxyBuilders.put(proxyBuilder.getId(), proxyBuilder);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Clears the mapping of each resource that currently points at this builder, then drops the
	 * builder from the registry.
	 */
	public void removeProxyBuilder(AclResourceProxyBuilder proxyBuilder){
		if(proxyBuilder == null || proxyBuilder.getId() == null){
			return;
		}else{
			lock.lock();
			try {
				for(String resourceId: new HashSet<>(resource2proxyBuilder.keySet())){
					unregisterProxyBuilder(resourceId, proxyBuilder.getId());
				}
				proxyBuilders.remove(proxyBuilder.getId());
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * A plain put, so any builder id registered earlier for the resource is replaced.
	 */
	public void registerProxyBuilder(String resourceId, String proxyBuilderId){
		if(resourceId == null || proxyBuilderId == null){
			return;
		}else{
			lock.lock();
			try {
				resource2proxyBuilder.put(resourceId, proxyBuilderId);
			}finally {
				lock.unlock();
			}
		}
	}

	/**
	 * The two-argument Map.remove clears the entry only if the resource still points at this
	 * builder id. Example: after registering b1 then b2 for r, unregisterProxyBuilder(r, b1)
	 * leaves r mapped to b2.
	 */
	public void unregisterProxyBuilder(String resourceId, String proxyBuilderId){
		if(resourceId == null || proxyBuilderId == null){
			return;
		}else{
			lock.lock();
			try {
				resource2proxyBuilder.remove(resourceId, proxyBuilderId);
			}finally {
				lock.unlock();
			}
		}
	}
}
