// Replacement for the maker's library brad16840.common, written from its callers: the permission editor's message.
package brad16840.common.permissions;

import brad16840.common.Common;
import brad16840.common.CustomPacket.CustomPacketReader;
import brad16840.common.MessageChannel.Message;
import brad16840.common.UniqueItemData;
import brad16840.common.permissions.gui.ClientState;
import net.minecraft.entity.player.EntityPlayer;

public class PacketHandler {
    /**
     * C→S: asks for the editor of an item's (or block record's) permission group. Only a player with owner level (3)
     * on the id gets it, as a stand-in screen; others get a permission error.
     */
    public static class OpenGroup extends Message {
        public OpenGroup() {}

        public OpenGroup(int tab, ClientState.PermissionGroupState group, boolean itemGroup) {
            super(group.itemId, group.groupId);
            setClasses(String.class, String.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacketReader reader, boolean serverSide) {
            String itemId = reader.readString(), groupId = reader.readString();
            if (!serverSide) return;
            if (UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, itemId, 3))
                Common.channel.sendToPlayer(player, new brad16840.common.PacketHandler.OpenScreen("permissions", groupId));
            else UniqueItemData.permissionError("edit", UniqueItemData.genericItem).send(player);
        }
    }
}
