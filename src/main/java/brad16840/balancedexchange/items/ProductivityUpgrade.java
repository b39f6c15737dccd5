/*
 * An item that toggles a stored mode value between 0 and 1 and reports the mode by message and
 * tooltip. Using it through func_77659_a calls openContainer with the player's own inventory and
 * slot field_70461_c. openContainer validates that slot, checks permission for unique inventories,
 * flips the value and saves it, then updates the GUI or messages the player. openContainer returns
 * null in every path, so no container is produced. open separately opens GUI 1 of "backpacks16840"
 * and keeps the cursor stack across that call.
 */
package brad16840.balancedexchange.items;

import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.ContainerStackGui;
import brad16840.common.PacketHandler;
import brad16840.common.StackableContainer;
import brad16840.common.Translatable;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;
import brad16840.common.UniqueItemInventory;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ProductivityUpgrade extends Item implements UniqueItem.OpenableItem
{
	/**
	 * Texture string from the constructor; the icon registration prefixes it with
	 * "balancedexchange:".
	 */
	public String field_77774_bZ;
	
    public ProductivityUpgrade( String texture )
    {
    	this.field_77774_bZ = texture;
    	
        this.func_77625_d( 1 );
        this.func_77637_a( CreativeTabs.field_78026_f );
        this.func_77655_b( texture );
    }

	@SideOnly( Side.CLIENT )
	public void func_94581_a( IIconRegister iconRegister )
	{
		this.field_77791_bV = iconRegister.func_94245_a( "balancedexchange:" + this.field_77774_bZ );
	}
	
	@Override
	public Integer getPreferreredStack(ContainerStack stack, int clicked) { return null; }

    
	public boolean open( EntityPlayer player, ItemStack itemStack, World world )
	{
		// When field_72995_K is true, returns true at once; the GUI and held-stack handling run
		// only otherwise.
		if ( world.field_72995_K )
			return true;
		
		// Hold the cursor stack aside while the GUI opens, then restore or drop it
		ItemStack heldStack = player.field_71071_by.func_70445_o();
		player.field_71071_by.func_70437_b( null );
		
		player.openGui( "backpacks16840", 1, world, (int)player.field_70165_t, (int)player.field_70163_u, (int)player.field_70161_v );
		// The held stack goes back to the cursor only when the new container is a ContainerStack;
		// otherwise a non-null stack is passed to func_71019_a rather than vanishing.
		if ( player.field_71070_bA instanceof ContainerStack )
		{
			player.field_71071_by.func_70437_b( heldStack );
			Common.channel.sendToPlayer( player, new PacketHandler.TellTheClientTheHeldItemStackHasChanged( heldStack ) );
		}
		else if ( heldStack != null )
		{
			player.func_71019_a( heldStack, false );
		}
		
		return true;
	}
	
	@Override
	public ItemStack func_77659_a( ItemStack stack, World world, EntityPlayer player )
	{
		// Toggles the stack found at slot field_70461_c, not the stack argument, which only has to
		// be non-null.
		this.openContainer( player, player.field_71071_by, player.field_71071_by.field_70461_c, stack, 0 );
		return super.func_77659_a( stack, world, player );
	}
	
	@Override
	public boolean ensureInventoryIdentifiers( EntityPlayer player, ItemStack stack ) { return true; }
	
	@Override
	public StackableContainer openContainer( EntityPlayer player, IInventory inventory, int slot, ItemStack stack, int clicked )
	{
		// Null inventory or stack, or a slot at or past the inventory size, returns null with
		// nothing changed; negative slots are not checked here.
		if ( inventory == null || stack == null || slot >= inventory.func_70302_i_() )
			return null;
		
		ItemStack actualItem = inventory.func_70301_a( slot );
		
		if ( actualItem == null || !( actualItem.func_77973_b() instanceof ProductivityUpgrade ) )
			return null;
		
		// Permission level 2 is enforced only for UniqueItemInventory; other inventories skip the
		// check.
		if ( inventory instanceof UniqueItemInventory && !UniqueItemData.get( player.field_70170_p ).hasRequiredPermission( player, ((UniqueItemInventory)inventory).getIdentifier(), 2 ) )
			return null;
		
		// Toggle between transmute (0) and build (1) mode
		int metadata = actualItem.func_77960_j();
		
		// Example: 0 becomes 1 (build); 1 or any other nonzero value, such as 5, becomes 0
		// (transmute).
		if ( metadata == 0 )
		{
			actualItem.func_77964_b( 1 );
			metadata = 1;
		}
		else
		{
			actualItem.func_77964_b( 0 );
			metadata = 0;
		}
		
		// Saving right after the change keeps the new value in a unique inventory.
		if ( inventory instanceof UniqueItemInventory )
			((UniqueItemInventory)inventory).saveInventory();
		
		// When field_72995_K is true, an open ContainerStackGui gets unoverrideFailed set;
		// otherwise the player gets a message keyed by the new mode.
		if ( player.field_70170_p.field_72995_K )
		{
			if ( Minecraft.func_71410_x().field_71462_r instanceof ContainerStackGui )
				((ContainerStackGui)Minecraft.func_71410_x().field_71462_r).unoverrideFailed = true;
		}
		else
		{
			(new Translatable( "message.productivitymode." + ( metadata == 0 ? "transmute" : "build" ) )).send( player );
		}
		
		return null;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@SideOnly( Side.CLIENT )
    public void func_77624_a( ItemStack stack, EntityPlayer player, List list, boolean advanced )
    {
		if ( stack == null || !( stack.func_77973_b() instanceof ProductivityUpgrade ) )
			return;
		
		// Only 0 shows "transmute"; every other value shows "build", matching the toggle, which
		// treats any nonzero value as build.
		int metadata = stack.func_77960_j();
		
		(new Translatable( "tooltip.productivity." + ( metadata == 0 ? "transmute" : "build" ) )).addTo( list );
    }
}
