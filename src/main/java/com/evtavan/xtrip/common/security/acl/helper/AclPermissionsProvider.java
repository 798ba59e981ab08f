package com.evtavan.xtrip.common.security.acl.helper;

import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxy;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;

import java.util.Collection;

/**
 * Поставщик разрешений на ресурсы
 */
public interface AclPermissionsProvider {

	/**
	 * Возвращает разрешения на объект
	 */
	AclResourceOperationPermission getPermission(AclResourceProxy resource, String operationType,
			String userUid, String host) throws Exception;

	/**
	 * Возвращает логические данные, позволяющие наложить ограничение на
	 * выборку ресурсов
	 */
	AclHelper.SearchQueryData getSearchQueryData(String resourceType, String userUid) throws Exception;

    /**
     * Возвращает Правила для заданного типа ресурса и пользователя
     */
    Collection<AclRule> getRules(String resourceType, String userUid);

}
