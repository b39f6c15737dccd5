/*
 * Handles a client key binding on the tick-end call only. While the first container of the open
 * ContainerStack is an AmuletContainer, it toggles that container's quick list. Otherwise, when
 * ats.w().n is null and the held item is an AmuletOfTransmutation, it steps that amulet's quick
 * selection: backward when player.ag() is true, forward otherwise. With no player, or any other
 * case with ats.w().n set, the key does nothing.
 */
package brad16840.balancedexchange;

import brad16840.common.ContainerStack;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.TickType;

import java.util.EnumSet;

import unnamed.atp;
import unnamed.ats;
import unnamed.ue;

public class QuickListKeyHandler
    extends KeyBindingRegistry.KeyHandler
{
    private EnumSet tickTypes = EnumSet.of(TickType.CLIENT);
    private boolean alreadyTriggered = false;

    public QuickListKeyHandler(atp[] keyBindings, boolean[] repeatings)
    {
        super(keyBindings, repeatings);
    }

    @Override
    public String getLabel() { return "BalancedExchangeQuickListKey"; }

    @Override
    public void keyDown(EnumSet<TickType> types, atp kb, boolean tickEnd, boolean isRepeat)
    {

        // The start-of-tick call returns here so the action runs once per tick.
        if (!tickEnd) return;

        if(ats.w()==null || ats.w().h==null) return;
        ue player = ats.w().h;

        if(ats.w().n != null &&
           !(player.bp instanceof ContainerStack && ((ContainerStack)player.bp).getContainer(0) instanceof AmuletContainer))
            return;

        alreadyTriggered = true;

        if(player.bp instanceof ContainerStack && ((ContainerStack)player.bp).getContainer(0) instanceof AmuletContainer)
        {
            ((AmuletContainer)((ContainerStack)player.bp).getContainer(0)).toggleQuickList(player, true);
        }
        else if(player.bx() != null && player.bx().b() instanceof AmuletOfTransmutation)
        {
            AmuletStack s = new AmuletStack(player.bx());
            if(player.ag()) s.prevQuick(player);
            else s.nextQuick(player);
        }
    }

    @Override
    public void keyUp(EnumSet<TickType> types, atp kb, boolean tickEnd)
    {
        alreadyTriggered = false;
    }

    @Override
    public EnumSet<TickType> ticks()
    {
        return tickTypes;
    }
}
