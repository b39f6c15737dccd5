// Replacement for the maker's library brad16840.common, written from its callers: the permission group a client asks to edit.
package brad16840.common.permissions.gui;

public class ClientState {
    public static class PermissionGroupState {
        public final String itemId, groupId;

        /** The int and boolean the callers pass (0, true) are not used by this replacement. */
        public PermissionGroupState(String itemId, String groupId, int tab, boolean isItemGroup) {
            this.itemId = itemId;
            this.groupId = groupId;
        }
    }
}
