/*
 * Keeps the rule elements an application registers, each kind in its own HashMap, plus the
 * modifier lists keyed by property or action id. Every read and write goes through find, put or
 * append, and each of these holds one fair lock, so add and find calls from several threads never
 * touch a map at the same time. The instance in use is obtained with get() once it has been
 * published.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.rules.elements.RuleAction;
import com.evtavan.xtrip.common.rules.elements.RuleCondition;
import com.evtavan.xtrip.common.rules.elements.RuleProperty;
import com.evtavan.xtrip.common.rules.elements.RuleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of rule targets, properties, conditions, actions and filtering categories, each keyed
 * by its id, plus the XML modifiers keyed by property or action id. Rules read from XML resolve
 * their ids here. The application fills it with add(..) and publishes it in Environment.
 */
public class RulesEnvironment {

	public static RulesEnvironment get() {
		// Throws IllegalArgumentException when no environment is published under this class.
		return Environment.getPublished(RulesEnvironment.class);
	}

	/**
	 * Fair: waiting threads take the lock in the order they arrived.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	private final Map<String, RuleTarget> targets = new HashMap<>();
	private final Map<String, RuleProperty> properties = new HashMap<>();
	private final Map<String, RuleCondition> conditions = new HashMap<>();
	private final Map<String, RuleAction> actions = new HashMap<>();
	private final Map<String, RuleFilteringCategory> filteringCategories = new HashMap<>();
	private final Map<String, List<RuleRestrictionModifier>> restrictionModifiers = new HashMap<>();
	private final Map<String, List<RuleResultModifier>> resultModifiers = new HashMap<>();

	/**
	 * An unknown or null id gives null, as do the other find methods.
	 */
	public RuleTarget findTarget(String id) {
		return find(targets, id);
	}

	public RuleProperty findProperty(String id) {
		return find(properties, id);
	}

	public RuleCondition findCondition(String id) {
		return find(conditions, id);
	}

	public RuleAction findAction(String id) {
		return find(actions, id);
	}

	public RuleFilteringCategory findFilteringCategory(String id) {
		return find(filteringCategories, id);
	}

	/**
	 * Null when no modifier is registered for the property.
	 */
	public List<RuleRestrictionModifier> getRestrictionModifiers(String propertyId) {
		// The stored list itself is returned, not a copy, so later add calls for the same property
		// append to it.
		return find(restrictionModifiers, propertyId);
	}

	/**
	 * Null when no modifier is registered for the action.
	 */
	public List<RuleResultModifier> getResultModifiers(String actionId) {
		return find(resultModifiers, actionId);
	}

	/**
	 * A later element with the same id replaces the earlier one.
	 */
	public void add(RuleTarget target) {
		// getId is called before the lock is taken, so a null target fails with
		// NullPointerException without locking.
		put(targets, target.getId(), target);
	}

	public void add(RuleProperty property) {
		put(properties, property.getId(), property);
	}

	public void add(RuleCondition condition) {
		put(conditions, condition.getId(), condition);
	}

	public void add(RuleAction action) {
		put(actions, action.getId(), action);
	}

	public void add(RuleFilteringCategory category) {
		put(filteringCategories, category.getId(), category);
	}

	/**
	 * Modifiers of one property run in the order they were added.
	 */
	public void add(RuleRestrictionModifier modifier) {
		append(restrictionModifiers, modifier.getPropertyId(), modifier);
	}

	public void add(RuleResultModifier modifier) {
		append(resultModifiers, modifier.getActionId(), modifier);
	}

	private <T> T find(Map<String, T> map, String id) {
		// A null id returns at once without locking, so an element added under a null id is never
		// found.
		if (id == null) {
			return null;
		}
		lock.lock();
		try {
			return map.get(id);
		} finally {
			lock.unlock();
		}
	}

	private <T> void put(Map<String, T> map, String id, T value) {
		lock.lock();
		try {
			// HashMap.put replaces any earlier value for the id, which is what gives add its
			// last-wins rule.
			map.put(id, value);
		} finally {
			lock.unlock();
		}
	}

	private <T> void append(Map<String, List<T>> map, String id, T value) {
		lock.lock();
		try {
			// The list for an id is created on first use, and each value is appended, so adding
			// the same modifier twice makes it appear twice.
			map.computeIfAbsent(id, k -> new ArrayList<>()).add(value);
		} finally {
			lock.unlock();
		}
	}
}
