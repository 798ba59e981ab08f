package com.evtavan.xtrip.common.security.acl.helper;

import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxy;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;

import java.util.Collection;

/**
 * Stateless permissions provider. Every method delegates directly to the static methods of
 * StandardAclPermissionsHelper, so behaviour, null results and exceptions are exactly those of the
 * helper.
 */
public class StandardAclPermissionsProvider implements AclPermissionsProvider {
    /**
     * Возвращает разрешение, которое пользователь имеет на операцию над ресурсом.
     *
     * @param resourceId  идентификатор ресурса
     * @param userId      идентификатор пользователя
     * @param operationId идентификатор операции
     * @return значение разрешения или null, если соответствующее правило не определено.
     */
    @Override
    public AclResourceOperationPermission getPermission(AclResourceProxy proxy, String resourceId, String userId, String operationId) throws Exception {
        return StandardAclPermissionsHelper.getPermission(proxy, resourceId, userId, operationId);
    }

    /**
     * Null means no search restrictions could be derived for this user and resource.
     */
    @Override
    public AclHelper.SearchQueryData getSearchQueryData(String resourceId, String userId) throws Exception {
        return StandardAclPermissionsHelper.getSearchQueryData(resourceId, userId);
    }

    /**
     * Never returns null. It returns an empty collection when neither the user nor their groups
     * have entries.
     */
    @Override
    public Collection<AclRule> getRules(String resourceId, String userId) {
        return StandardAclPermissionsHelper.getRules(resourceId, userId);
    }
}
