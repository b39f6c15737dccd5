// Replacement for the maker's library brad16840.common, written from its callers: the list of restorable items beside their view.
package brad16840.common.gui;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.CustomPacket;
import brad16840.common.MessageChannel;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import cpw.mods.fml.common.registry.GameData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Lists the items of one container type that the player may view (the client knows them through
 * the subscription CreateRestorerView made).
 * Choosing one shows it, through its ViewableItem, in stack 0; Restore turns the restorer item in
 * the player's slot into that item.
 */
public class RestorerContainer extends StackableContainer.SimpleContainer {
    private static final int RESTORE = 1000;
    public int selectedStack = -1;
    private final String type;
    private final int playerInventorySlot;
    private List<String> ids = new ArrayList<String>();

    public RestorerContainer(String type, int playerInventorySlot) {
        super(169, 0);
        this.type = type;
        this.playerInventorySlot = playerInventorySlot;
    }

    @Override
    public boolean initContainer(EntityPlayer player) {
        ids = UniqueItemData.get(player.field_70170_p).getItemIds(player, type);
        guiHeight = 8 + ids.size() * 20 + 24;
        return true;
    }

    @Override
    public void initButtons() {
        for (int i = 0; i < ids.size(); i++) {
            String label = ids.get(i).substring(0, Math.min(13, ids.get(i).length())).toUpperCase();
            gui.addButton(new ContainerButton(this, i, 4, 4 + i * 20, guiWidth - 8, 18, (i == selectedStack ? "> " : "") + label));
        }
        ContainerButton restore = new ContainerButton(this, RESTORE, 4, guiHeight - 22, guiWidth - 8, 18, "Restore");
        restore.field_146124_l = selectedStack >= 0;
        gui.addButton(restore);
    }

    @Override
    public void actionPerformed(ContainerButton button) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (button.field_146127_k == RESTORE) {
            if (selectedStack < 0) return;
            Common.channel.sendToServer(new RestorerAction(1, type, ids.get(selectedStack), playerInventorySlot));
            player.func_71053_j();
        } else if (button.field_146127_k < ids.size())
            createView(player, type, ids.get(button.field_146127_k), false, false, false, playerInventorySlot);
    }

    /**
     * Shows item uuid of the given type in stack 0: as a replacement, or pushed on top when
     * navigating into an item inside the one shown. Called on the client, it also asks the server.
     */
    public static StackableContainer createView(EntityPlayer player, String containerItemType, String uuid,
            boolean unused1, boolean unused2, boolean navigate, int playerInventorySlot) {
        if (!(player.field_71070_bA instanceof ContainerStack)) return null;
        if (player.field_70170_p.field_72995_K)
            Common.channel.sendToServer(new RestorerAction(navigate ? 2 : 0, containerItemType, uuid, playerInventorySlot));
        ContainerStack stack = (ContainerStack) player.field_71070_bA;
        UniqueItem.ViewableItem item = viewable(containerItemType);
        StackableContainer view = item == null ? null : item.viewItem(player, uuid, playerInventorySlot);
        if (view == null) return null;
        if (navigate) stack.addContainer(player, 0, view);
        else {
            for (int i = 0; i < stack.stacks.length; i++)
                if (stack.getContainer(i) instanceof RestorerContainer) {
                    RestorerContainer r = (RestorerContainer) stack.getContainer(i);
                    r.selectedStack = r.ids.indexOf(uuid);
                }
            stack.replaceContainer(player, 0, view);
        }
        return view;
    }

    /** The registered item that is viewable and holds containers of this type. */
    private static UniqueItem.ViewableItem viewable(String type) {
        for (Object o : GameData.getItemRegistry())
            if (o instanceof UniqueItem.ViewableItem && o instanceof UniqueItem.ContainerItem
                    && type.equals(((UniqueItem.ContainerItem) o).getContainerItemType()))
                return (UniqueItem.ViewableItem) o;
        return null;
    }

    /** Server: replaces the restorer item in the slot with the chosen item. */
    private static void restore(EntityPlayer player, String type, String uuid, int slot) {
        ItemStack restorer = player.field_71071_by.func_70301_a(slot);
        if (restorer == null || !(restorer.func_77973_b() instanceof UniqueItem.ItemRestorer)
                || !type.equals(((UniqueItem.ItemRestorer) restorer.func_77973_b()).getType())
                || !UniqueItemData.get(player.field_70170_p).getItemIds(player, type).contains(uuid)
                || !UniqueItemData.get(player.field_70170_p).hasRequiredPermission(player, uuid, 2))
            return;
        player.field_71071_by.func_70299_a(slot, new ItemStack((Item) viewable(type), 1, 0));
        Common.setInventoryIdentifier(player, player.field_71071_by, slot, uuid);
    }

    /** Client to server: 0 view (replace), 1 restore, 2 view (push). */
    public static class RestorerAction extends MessageChannel.Message {
        public RestorerAction() {}

        RestorerAction(int action, String type, String uuid, int slot) {
            super(action, type, uuid, slot);
            setClasses(Integer.class, String.class, String.class, Integer.class);
        }

        @Override
        public void receive(EntityPlayer player, CustomPacket.CustomPacketReader reader, boolean serverSide) {
            int action = reader.readInt();
            String type = reader.readString(), uuid = reader.readString();
            int slot = reader.readInt();
            if (!serverSide) return;
            if (action == 1) restore(player, type, uuid, slot);
            else createView(player, type, uuid, false, false, action == 2, slot);
        }
    }
}
