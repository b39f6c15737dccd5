// Replacement for the maker's library brad16840.common, written from its callers: a translation key with arguments, shown as text or chat.
package brad16840.common;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.StatCollector;

public class Translatable {
    public String unlocalized;
    public Object[] args;
    public boolean toLowerCase;

    public Translatable(String key, Object... args) {
        this.unlocalized = key;
        this.args = args;
    }

    /** Arguments with nested Translatables translated. */
    private Object[] translatedArgs() {
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Translatable ? ((Translatable) args[i]).translate() : args[i];
        return a;
    }

    public String translate() {
        String s = args.length == 0 ? StatCollector.func_74838_a(unlocalized) : StatCollector.func_74837_a(unlocalized, translatedArgs());
        return toLowerCase ? s.toLowerCase() : s;
    }

    public void addTo(List list) { list.add(translate()); }

    /** Shows the message on the side it runs: the local player's chat on the client, the console on the server. */
    public void log(EntityPlayer player) {
        boolean client = player != null ? player.field_70170_p.field_72995_K : FMLCommonHandler.instance().getEffectiveSide() == Side.CLIENT;
        EntityPlayer local = client ? Minecraft.func_71410_x().field_71439_g : null;
        if (local != null) toChat(local);
        else Logger.logger.info(translate());
    }

    void toChat(EntityPlayer player) { player.func_146105_b(new ChatComponentTranslation(unlocalized, translatedArgs())); }

    /** Server to the player's client chat (as a library message); nothing on the client. */
    public void send(EntityPlayer player) {
        if (player != null && !player.field_70170_p.field_72995_K) Common.channel.sendToPlayer(player, new PacketHandler.Chat(this));
    }
}
