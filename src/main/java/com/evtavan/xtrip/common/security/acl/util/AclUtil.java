/*
 * Static helpers for the ACL model. One set checks group relationships by walking parent links
 * through AclHelper. The other renders two text trees. The principal tree starts from AclHelper's
 * root groups and root users and recurses through each group's child groups and member users,
 * drawing box-drawing branches. The resource tree reads the published AclResourcesEnvironment and
 * indents each child four spaces under its parent, optionally followed by bracketed property,
 * condition and operation id lists. Every level is sorted by name with the shared comparators
 * before it is written, so the output order does not depend on lookup order.
 */
package com.evtavan.xtrip.common.security.acl.util;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.security.acl.helper.AclHelper;
import com.evtavan.xtrip.common.security.acl.principal.AclGroup;
import com.evtavan.xtrip.common.security.acl.principal.AclPrincipal;
import com.evtavan.xtrip.common.security.acl.principal.AclUser;
import com.evtavan.xtrip.common.security.acl.resource.AclResource;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperation;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProperty;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcePropertyCondition;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcesEnvironment;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AclUtil {

	/**
	 * Orders principals by name through MiscUtil.compare. The principal tree uses this one
	 * instance for both groups and users.
	 */
	private static final Comparator<AclPrincipal> _principalComparator = new Comparator<>() {
		@Override
		public int compare(AclPrincipal o1, AclPrincipal o2) {
			return MiscUtil.compare(o1.getName(), o2.getName());
		}
	};

	/**
	 * This and the next three comparators order by getName() with String.compareTo, so sorting an
	 * element whose name is null throws NullPointerException.
	 */
	private static final Comparator<AclResource> _resourceComparator = new Comparator<>() {
		@Override
		public int compare(AclResource o1, AclResource o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static final Comparator<AclResourceProperty> _propertiesComparator = new Comparator<>() {
		@Override
		public int compare(AclResourceProperty o1, AclResourceProperty o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static final Comparator<AclResourcePropertyCondition> _conditionsComparator = new Comparator<>() {
		@Override
		public int compare(AclResourcePropertyCondition o1, AclResourcePropertyCondition o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static final Comparator<AclResourceOperation> _operationsComparator = new Comparator<>() {
		@Override
		public int compare(AclResourceOperation o1, AclResourceOperation o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	/**
	 * Plain equals against AclHelper.all; a null group throws NullPointerException because equals
	 * is called on it.
	 */
	public static boolean isSpecialRoot(AclGroup group) {
		return group.equals(AclHelper.all);
	}


	/**
	 * Only equality: true when both are non-null and equal, false if either is null, with no
	 * parent lookup at all.
	 */
	public static boolean isSameGroups(AclGroup ancestor, AclGroup descendant) {
		if (ancestor != null && descendant != null) {
			return ancestor.equals(descendant);
		} else {
			return false;
		}
	}

	public static boolean isAncestorGroup(AclGroup ancestor, AclGroup descendant) {
		return isRelativeGroups(ancestor, descendant);
	}

	/**
	 * Same check as isAncestorGroup with the arguments swapped, so isDescendantGroup(d, a) ==
	 * isAncestorGroup(a, d).
	 */
	public static boolean isDescendantGroup(AclGroup descendant, AclGroup ancestor) {
		return isRelativeGroups(ancestor, descendant);
	}

	public static boolean isRelativeGroups(AclGroup ancestor, AclGroup descendant) {
		if (ancestor != null && descendant != null) {
			// Starts from descendant but first moves to its parent, so a group is never its own
			// ancestor. The loop stops when AclHelper.getGroup returns null for a parent id.
			// Example: for a chain C under B under A, isRelativeGroups(A, C) checks B and then A,
			// and returns true.
			AclGroup parent = descendant;
			while ((parent = AclHelper.getGroup(parent.getParentId())) != null) {
				if (parent.equals(ancestor)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Метод строит дерево принципалов и представляет в виде текста
	 */
	public static String toPrincipalsTreeString() {
		// The recursive step sorts its lists in place, so it is given new ArrayList copies rather
		// than the collections AclHelper returned.
		ArrayList<AclGroup> rootGroups = new ArrayList<>(AclHelper.getRootGroups());
		ArrayList<AclUser> rootUsers = new ArrayList<>(AclHelper.getRootUsers());
		StringBuilder stringBuilder = new StringBuilder();
		toPrincipalsTreeString(stringBuilder, rootGroups, rootUsers, _principalComparator, _principalComparator, "", true);
		return stringBuilder.toString();
	}

	/**
	 * Writes groups first, then users; a null comparator leaves that list in its given order.
	 * count runs across both lists, so the closing corner goes to the last entry overall, whether
	 * that is a group or a user. Each group's subtree is written right after the group's own line.
	 */
	private static void toPrincipalsTreeString(StringBuilder stringBuilder, List<AclGroup> groups, List<AclUser> users, Comparator<AclPrincipal> groupComparator, Comparator<AclPrincipal> userComparator, String prefix, boolean root) {
		int count = 0;
		int amount = groups.size() + users.size();
		if (groupComparator != null) {
			Collections.sort(groups, groupComparator);
		}
		if (userComparator != null) {
			Collections.sort(users, userComparator);
		}
		for (AclGroup group : groups) {
			stringBuilder.append(getPrefix(prefix, count, amount, root, false) + group + "\n");
			ArrayList<AclGroup> groupChildren = new ArrayList<>(AclHelper.getGroupChildren(group.getId()));
			ArrayList<AclUser> groupUsers = new ArrayList<>(AclHelper.getGroupUsers(group.getId()));
			// The child prefix is built with transit=true: a vertical bar when more siblings
			// follow at this level, spaces after the last one, so deeper lines continue or end the
			// parent's branch.
			toPrincipalsTreeString(stringBuilder, groupChildren, groupUsers, groupComparator, userComparator, getPrefix(prefix, count, amount, root, true), false);
			count++;
		}
		for (AclUser user : users) {
			// Users are marked with a leading asterisk to tell them apart from groups.
			stringBuilder.append(getPrefix(prefix, count, amount, root, false) + "*" + user + "\n");
			count++;
		}
	}

	/**
	 * At root the prefix is returned unchanged, so top-level entries get no glyph. Otherwise four
	 * characters are added: a tee for an entry that has later siblings, or a bar under transit,
	 * and a corner for the last entry, or blanks under transit. Example: with amount 3, counts 0
	 * and 1 get the tee and count 2 gets the corner.
	 */
	private static String getPrefix(String prefix, int count, int amount, boolean root, boolean transit) {
		return root ? prefix : prefix + (count < amount - 1 ? (transit ? " \u2502  " : " \u251c\u2500\u2500") : (transit ? "    " : " \u2514\u2500\u2500"));
	}

	/**
	 * Метод строит дерево ресурсов и представляет его в виде текста
	 */
	public static String toResourcesTreeString(boolean detailed) {
		AclResourcesEnvironment environment = Environment.getPublished(AclResourcesEnvironment.class);
		StringBuilder tree = new StringBuilder();
		// A copy again, because the recursive step sorts the list it is given.
		toResourcesTreeString(environment, new ArrayList<>(environment.getRootResources()), tree, "", detailed);
		return tree.toString();
	}

	private static void toResourcesTreeString(AclResourcesEnvironment environment, List<AclResource> resources, StringBuilder tree, String offset, boolean detailed) {
		// An empty list ends the recursion at a leaf.
		if (resources.isEmpty()) {
			return;
		}
		Collections.sort(resources, _resourceComparator);
		for (AclResource resource : resources) {
			tree.append(offset);
			// Each line shows the id, while ordering follows getName, so ids need not look
			// alphabetical.
			tree.append(resource.getId());
			if (detailed) {
				List<AclResourceProperty> properties = new ArrayList<>();
				// Ids that the environment resolves to null are skipped without notice; operations
				// and children below are filtered the same way.
				for (String propertyId : environment.getResourceProperties(resource.getId())) {
					AclResourceProperty property = environment.getProperty(propertyId);
					if (property != null) {
						properties.add(property);
					}
				}
				tree.append(toStringProperties(environment, properties));
				List<AclResourceOperation> operations = new ArrayList<>();
				for (String operationId : environment.getResourceOperations(resource.getId())) {
					AclResourceOperation operation = environment.getOperation(operationId);
					if (operation != null) {
						operations.add(operation);
					}
				}
				tree.append(toStringOperations(environment, operations));
			}
			tree.append("\n");
			List<AclResource> children = new ArrayList<>();
			for (String childId : environment.getResourceChildren(resource.getId())) {
				AclResource child = environment.getResource(childId);
				if (child != null) {
					children.add(child);
				}
			}
			// Depth-first: each child subtree appears directly under its parent line, four spaces
			// further in. A detailed line looks like
			// r1[properties=p1[conditions=c1]][operations=o1].
			toResourcesTreeString(environment, children, tree, offset + "    ", detailed);
		}
	}

	/**
	 * Each property id is followed by its own conditions bracket, so two properties give
	 * [properties=a[conditions=],b[conditions=x]]; an empty list gives [properties=].
	 */
	private static String toStringProperties(AclResourcesEnvironment environment, List<AclResourceProperty> properties) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[properties=");
		Collections.sort(properties, _propertiesComparator);
		boolean first = true;
		for (AclResourceProperty property : properties) {
			// The first flag puts commas only between items, never before the first one.
			if (!first) {
				stringBuilder.append(",");
			}
			stringBuilder.append(property.getId());
			List<AclResourcePropertyCondition> conditions = new ArrayList<>();
			for (String conditionId : environment.getPropertyConditions(property.getId())) {
				AclResourcePropertyCondition condition = environment.getCondition(conditionId);
				if (condition != null) {
					conditions.add(condition);
				}
			}
			stringBuilder.append(toStringConditions(environment, conditions));
			first = false;
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	/**
	 * Yields [conditions=] followed by the sorted ids, comma-separated; with no conditions the
	 * result is [conditions=].
	 */
	private static String toStringConditions(AclResourcesEnvironment environment, List<AclResourcePropertyCondition> conditions) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[conditions=");
		Collections.sort(conditions, _conditionsComparator);
		boolean first = true;
		for (AclResourcePropertyCondition condition : conditions) {
			if (!first) {
				stringBuilder.append(",");
			}
			stringBuilder.append(condition.getId());
			first = false;
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	/**
	 * Same format as the conditions list: [operations=id1,id2], sorted by name, empty brackets
	 * when there are none.
	 */
	private static String toStringOperations(AclResourcesEnvironment environment, List<AclResourceOperation> operations) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[operations=");
		Collections.sort(operations, _operationsComparator);
		boolean first = true;
		for (AclResourceOperation operation : operations) {
			if (!first) {
				stringBuilder.append(",");
			}
			stringBuilder.append(operation.getId());
			first = false;
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}
}
