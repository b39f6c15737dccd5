package brad16840.balancedexchange;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.UniqueItem;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.EnumSet;

import unnamed.aqz;
import unnamed.ata;
import unnamed.atb;
import unnamed.ats;
import unnamed.atv;
import unnamed.uf;
import unnamed.ye;

/**
 * PickKeyHandler handles the action of the user pressing the pick key, which sets the active item
 * of the held amulet of transmutation to the block the player is looking at.
 */
@SideOnly(Side.CLIENT)
public class PickKeyHandler extends KeyBindingRegistry.KeyHandler {

	private EnumSet tickTypes = EnumSet.of(TickType.CLIENT);
	private boolean alreadyTriggered = false;

    public ats keyBinding;
    public boolean beingHeld = false;
    
	public PickKeyHandler(ats keyBinding) {
		super(new ats[] {keyBinding}, new boolean[] {false});
        this.keyBinding = keyBinding;
	}

	@Override
	public String getLabel() {
		return "BalancedExchangeModeKey";
	}

	/**
	 * Outside dual mode the pick happens at once on press. In dual mode it waits for keyUp, which
	 * calls trigger(false).
	 */
	@Override
	public void keyDown(EnumSet<TickType> types, ats kb, boolean tickEnd, boolean isRepeat) {
		atv mc = atv.w();
		if (mc == null || mc.h == null) return;
        if (mc.n != null) return;

        if (AmuletStack.isDualMode(mc.h, UniqueItem.getIdentifier(mc.h.aZ()))) {
            //Is in dual mode, so we only store a bool to trigger with the key being lifted
            beingHeld = true;
        } else {
            trigger(false);
        }
	}
	
	/**
	 * There is no 150ms debounce here, unlike the mode and quick handlers, so each call picks
	 * again.
	 */
	public void trigger(boolean left) {
        //Released, no longer being held
        beingHeld = false;

		atv mc = atv.w();
		if (mc == null || mc.h == null) return;

        if (mc.n != null) return;
        
		uf player = mc.h;
		if (player.by() != null && mc.n == null) {
            //Check if the tool being used is the amulet. Otherwise, do nothing.
			ye item = player.by();
			if (item.b() instanceof AmuletOfTransmutation) {
				AmuletStack stack = AmuletStack.create(player, UniqueItem.getIdentifier(item));
				// A missing stack returns without logging a permission error.
				if (stack == null) return;
	            
				//Check the target block
				ata move = player.a(stack.getRange(left), 1.0F);
				if (move != null && move.a == atb.a && move.e >= 0) {
                    //It hit a block
					int id = player.q.a(move.b, move.c, move.d);
					int meta = player.q.h(move.b, move.c, move.d);
	                // This guards the aqz.s lookup. When an entry exists, its h(...) result
	                // replaces the raw meta.
	                if (id > 0 && aqz.s[id] != null) {
	                    meta = aqz.s[id].h(player.q, move.b, move.c, move.d);
	                }
	                stack.setActiveItemStack(new ye(id, 1, meta), true, left);
	                // If the active item did not keep the picked aqz.z id, aqz.A is stored instead
	                // on the same side.
	                if (id == aqz.z.cF && stack.getActiveItem(left).d != id) {
	                	stack.setActiveItemStack(new ye(aqz.A, 1, 0), true, left);
	                }
				}
			}
		}
	}
	
	@Override
	public void keyUp(EnumSet<TickType> types, ats kb, boolean tickEnd) {
        if (beingHeld) {
            trigger(false);
        }
		//Reset trigger counter
		alreadyTriggered = false;
	}

	@Override
	public EnumSet<TickType> ticks() {
		return tickTypes;
	}

}
