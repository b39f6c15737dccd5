package brad16840.balancedexchange;

import brad16840.balancedexchange.gui.AmuletContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.ContainerStack;
import brad16840.common.StackableContainer;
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
 * QuickKeyHandler handles the action of the user pressing a quick list key.
 * It toggles a hovered item in an amulet container's quick list, or switches the held amulet
 * to the prev or next quick item in the list.
 */
@SideOnly(Side.CLIENT)
public class QuickKeyHandler extends KeyBindingRegistry.KeyHandler {

	private EnumSet tickTypes = EnumSet.of(TickType.CLIENT);
	private boolean alreadyTriggered = false;
	
	private boolean reverse;
	/**
	 * This is per instance, so each quick key keeps its own 150ms window.
	 */
	private long lastTime = 0;
	
	public ats keyBinding;
	public boolean beingHeld = false;
	
	/**
	 * reverse flips the step direction and is part of the label, which keeps two instances' labels
	 * apart.
	 */
	public QuickKeyHandler(ats keyBinding, boolean reverse) {
		super(new ats[] {keyBinding}, new boolean[] {false});
		this.keyBinding = keyBinding;
		this.reverse = reverse;
	}

	@Override
	public String getLabel() {
		return "BalancedExchangeQuickListKey" + (reverse ? "next" : "prev");
	}

	@Override
	public void keyDown(EnumSet<TickType> types, ats kb, boolean tickEnd, boolean isRepeat) {
		atv mc = atv.w();
		if (mc == null || mc.h == null) return;
        if (mc.n != null && !(mc.h.bp instanceof ContainerStack)) return;

        if (AmuletStack.isDualMode(mc.h, UniqueItem.getIdentifier(mc.h.aZ()))) {
            //Is in dual mode, so we only store a bool to trigger with the key being lifted
            beingHeld = true;
        } else {
            trigger(false);
        }
	}

	public void trigger(boolean left) {
        //Released, no longer being held
        beingHeld = false;

		atv mc = atv.w();
		if (mc == null || mc.h == null) return;

        if (mc.n != null && !(mc.h.bp instanceof ContainerStack)) return;

        // The debounce runs before the container branch, so fast presses are dropped there too.
        long time = atv.F();
        //Ignore triggers less than 150ms apart
        if (lastTime + 150 > time) {
        	return;
        }
        lastTime = time;
        
		uf player = mc.h;
		alreadyTriggered = true;
		// With a ContainerStack open, only the first AmuletContainer holding a hovered item is
		// toggled. If none has one, the press does nothing and the held amulet is not switched.
		if (player.bp instanceof ContainerStack) {
			//If an amulet container has a hovered item, toggle it in the quick list.
			ContainerStack stack = (ContainerStack)player.bp;
			for (int i = 0; i < stack.stacks.length; ++i) {
				StackableContainer container = stack.getContainer(i);
				if (container instanceof AmuletContainer) {
					if (((AmuletContainer)container).hoveredItemStack != null) {
						((AmuletContainer)container).toggleQuickList(player, true);
						return;
					}
				}
			}
		} else {
			if (mc.n != null) {
				return;
			}
			if (player.by() != null) {
				ye item = player.by();
				if (item.b() instanceof AmuletOfTransmutation) {
					String uuid = UniqueItem.getIdentifier(item);
					// An item without an identifier is skipped with no permission error.
					if (uuid.equals("none")) return;
					AmuletStack stack = AmuletStack.create(player, uuid);
					if (stack == null) {
						UniqueItemData.permissionError("use", AmuletOfTransmutation.name).log(player);
						return;
					}
					// This acts as XOR: reverse false with ah() set goes to prev, and reverse true
					// with ah() set goes to next.
					if (player.ah() != reverse) {
						stack.prevQuick(left);
					} else {
						stack.nextQuick(left);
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
