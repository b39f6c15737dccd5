package brad16840.balancedexchange;

import brad16840.balancedexchange.gui.AmuletGuiOverlay;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.EnumSet;

import unnamed.ats;
import unnamed.atv;
import unnamed.uf;
import unnamed.ye;

/**
 * ModeKeyHandler handles the action of the user pressing a key supposed to switch a tool's mode.
 * Currently, the key is used to switch to an amulet's previous or next transmutation.
 */
@SideOnly(Side.CLIENT)
public class ModeKeyHandler extends KeyBindingRegistry.KeyHandler {

	private EnumSet tickTypes = EnumSet.of(TickType.CLIENT);
	private boolean alreadyTriggered = false;

    public long lastTime = 0;

    public ats keyBinding;
    public boolean beingHeld = false;
    
	public ModeKeyHandler(ats keyBinding) {
		// One binding with repeat off, so holding the key does not fire repeated keyDown events.
		super(new ats[] {keyBinding}, new boolean[] {false});
        this.keyBinding = keyBinding;
	}

	@Override
	public String getLabel() {
		return "BalancedExchangeModeKey";
	}

	/**
	 * This only arms the switch. Nothing changes until keyUp calls trigger, and only if this press
	 * was armed.
	 */
	@Override
	public void keyDown(EnumSet<TickType> types, ats kb, boolean tickEnd, boolean isRepeat) {
		atv mc = atv.w();
		if (mc == null || mc.h == null) return;
        if (mc.n != null) return;
        //The mode is switched when the key is released
		beingHeld = true;
	}
	
	/**
	 * left always arrives as false from keyUp. beingHeld is cleared before any early return, so an
	 * ignored release is still consumed.
	 */
	public void trigger(boolean left) {
        //Released, no longer being held
        beingHeld = false;

		atv mc = atv.w();
		if (mc == null || mc.h == null) return;

        if (mc.n != null) return;

        long time = atv.F();
        //Ignore triggers less than 150ms apart
        if (lastTime + 150 > time) {
        	return;
        }
        // Only accepted triggers move lastTime. With lastTime 1000, a trigger at 1100 is dropped
        // and one at 1150 runs.
        lastTime = time;
        
		uf player = mc.h;
		alreadyTriggered = true;
		if (player.by() != null && mc.n == null) {
			ye item = player.by();
			if (item.b() instanceof AmuletOfTransmutation) {
				alreadyTriggered = true;
				String uuid = UniqueItem.getIdentifier(item);
				// An item without an identifier is skipped silently, with no permission error.
				if (uuid.equals("none")) return;
				AmuletStack stack = AmuletStack.create(player, uuid);
				if (stack == null) {
					UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
					return;
				}
				// When player.ah() is set this steps to the previous valid mode, otherwise to the
				// next.
				if (player.ah()) {
					stack.prevValidMode(left, true);
				} else {
					stack.nextValidMode(left, true);
				}
				AmuletGuiOverlay.modeChangeTimer = 30;
				AmuletGuiOverlay.modeChangeLeft = left;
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
