/*
 * Holds one process-wide map of role configs by role id. setRoleConfigs replaces the whole map,
 * and getRoleConfig reads it.
 */
package unnamed;

import com.pelsavia.imsdk.db.greendao.RoleConfigEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The roles' configs as last synced, by role id. */
public class RoleConfigCache {
    private static final RoleConfigCache INSTANCE = new RoleConfigCache();
    private final Map<Integer, RoleConfigEntity> roles = new ConcurrentHashMap<>();

    public static RoleConfigCache getInstance() {
        return INSTANCE;
    }

    public void setRoleConfigs(List<RoleConfigEntity> configs) {
        // Clearing first drops roles absent from the new list. A read between clear and the puts
        // may see an empty or partial map.
        roles.clear();
        for (RoleConfigEntity config : configs) {
            // When two configs share a roleId, the later one wins.
            roles.put(config.roleId, config);
        }
    }

    public RoleConfigEntity getRoleConfig(int roleId) {
        // Returns null for a role id not in the last sync.
        return roles.get(roleId);
    }
}
