/*
 * Implements a 30-slot chest block entity that feeds its stored items to an amulet in slot 0 and
 * turns the amulet's stored matter into copies of the item in slot 2, stacking them in slot 1.
 * Every fifth tick func_145845_h takes one step. Every fourth step it consumes one consumable
 * stack from slots 3 to 29, round-robin, and then it builds up matter toward the target's creation
 * cost, writing progress into percent. Automated item moves are routed by side, after the side is
 * rotated to the block's facing. func_70296_d and func_145829_t record the chest's id and amulet
 * identifier in UniqueItemData, while the open and close calls drive the lid through block event
 * 1.
 */
package brad16840.balancedexchange.blocks;

import brad16840.balancedexchange.AmuletStack;
import brad16840.balancedexchange.BalancedExchange;
import brad16840.balancedexchange.gui.TransmutationChestContainer;
import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.BlockPos;
import brad16840.common.ContainerStack;
import brad16840.common.UniqueItem;
import brad16840.common.UniqueItemData;

import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ISidedInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

public class TransmutationChestTileEntity extends TileEntity implements IInventory, ISidedInventory 
{
	/**
	 * Holds the 27 storage stacks, which appear as inventory indices 3 to 29, so index i maps to
	 * chestContents[i - 3].
	 */
	private ItemStack[] chestContents;
	private ItemStack output;
	private ItemStack target;
	private ItemStack amulet;
	
	/**
	 * Side slot lists are shared static arrays; slots_output exposes only the output index 1 to
	 * automation.
	 */
	private static final int[] slots_output = new int[] { 1 };
	/**
	 * Filled by the static block with indices 3 to 29, so it covers exactly the storage region.
	 */
	private static final int[] slots_contents = new int[27];
    private static final int[] slots_none = new int[] {};
    
	/**
	 * Progress toward the next output item, as matterAmounted divided by the creation cost; it is
	 * reset to 0 at each step where an amulet is present.
	 */
	public float percent = 0.0f;
	
	/**
	 * Lid opening from 0 (closed) to 1 (fully open), moved 0.1 per tick, so a full swing takes 10
	 * ticks.
	 */
	public float lidAngle;
    /** The angle of the chest lid last tick */
    public float prevLidAngle;
    /** The number of players currently using this chest */
    public int numUsingPlayers;
    /** Server sync counter */
    private int ticksSinceSync;
    
    /**
     * Matter gathered toward the current target, added in matterPerQuintick chunks and never above
     * the amulet's stored matter.
     */
    private int matterAmounted = 0;
    /**
     * Static and not final, so every chest shares whatever value it holds.
     */
    private static int matterPerQuintick = 128;
    
    /**
     * quintick counts ticks from 0 to 4, and quinticks counts completed five-tick steps from 0 to
     * 3, so one consumption pass runs every 20 ticks.
     */
    private int quintick = 0;
    private int quinticks = 0;
    
    /**
     * Storage index where the next consumption search starts, which keeps consumption rotating
     * across slots.
     */
    private int lastConsumed = 0;
    
    static
    {
    	for (int i = 0 ; i < 27; ++i)
    	{
    		// The offset of 3 skips the amulet, output and target slots; for example, i = 0 gives
    		// index 3.
    		slots_contents[i] = 2 + 1 + i;
    	}
    }

    public TransmutationChestTileEntity()
    {
    	super();
    	
    	chestContents = new ItemStack[27];
    }
    
	/**
	 * Reports 27 storage slots plus the three special slots.
	 */
	@Override
	public int func_70302_i_() 
	{
		return 27 + 3;
	}

	/**
	 * Slots 0, 1 and 2 are the amulet, output and target fields; any other index reads
	 * chestContents[index - 3], so the caller must keep indices between 0 and 29.
	 */
	@Override
	public ItemStack func_70301_a(int index) 
	{
		if (index == 0)
		{
			return amulet;
		}
		else if (index == 1)
		{
			return output;
		}
		else if (index == 2)
		{
			return target;
		}
		return chestContents[index - 3];
	}

	/**
	 * Removes up to count items. The amulet slot always gives up its whole stack and does not mark
	 * the block changed. Other slots hand over the whole stack when count covers it, or otherwise
	 * split it; for example, an output of 10 with count 4 returns 4 and leaves 6.
	 */
	@Override
	public ItemStack func_70298_a(int index, int count) 
	{
		ItemStack returned = null;
		
		if (index == 0)
		{
			returned = amulet;
			amulet = null;
			
			return returned;
		}
		else if (index == 1)
		{
			if (this.output.field_77994_a <= count) 
	        {
	            returned = this.output;
	            this.output = null;
	            this.func_70296_d();
	            return returned;
	        }
	        else 
	        {
	            returned = this.output.func_77979_a(count);

	            // Clears the slot so a zero-size stack is never left behind after the split.
	            if (this.output.field_77994_a == 0) 
	            {
	            	this.output = null;
	            }

	            this.func_70296_d();
	            return returned;
	        }
			
		}
		else if (index == 2)
		{
			if (this.target.field_77994_a <= count) 
	        {
	            returned = this.target;
	            this.target = null;
	            this.func_70296_d();
	            return returned;
	        }
	        else 
	        {
	            returned = this.target.func_77979_a(count);

	            if (this.target.field_77994_a == 0) 
	            {
	            	this.target = null;
	            }

	            this.func_70296_d();
	            return returned;
	        }
		}
		
		// Shifts to the chestContents index once the three special slots are ruled out.
		index -= 3;
		
        if (this.chestContents[index] != null) 
        {
            if (this.chestContents[index].field_77994_a <= count) 
            {
                returned = this.chestContents[index];
                this.chestContents[index] = null;
                this.func_70296_d();
                return returned;
            }
            else 
            {
                returned = this.chestContents[index].func_77979_a(count);

                if (this.chestContents[index].field_77994_a == 0) 
                {
                	this.chestContents[index] = null;
                }

                this.func_70296_d();
                return returned;
            }
        }
        else 
        {
            return null;
        }
	}

	/**
	 * Always returns null, so this call never hands back any slot's contents.
	 */
	@Override
	public ItemStack func_70304_b(int index) 
	{
		return null;
	}

	/**
	 * A non-amulet stack placed in slot 0 is ignored without notice. Only the storage slots are
	 * clamped to the stack limit and marked changed.
	 */
	@Override
	public void func_70299_a(int index, ItemStack stack) 
	{
		if (index == 0)
		{
			if (stack == null || stack.func_77973_b() instanceof AmuletOfTransmutation)
			{
				amulet = stack;
			}
		}
		else if (index == 1)
		{
			output = stack;
		}
		else if (index == 2)
		{
			target = stack;
		}
		else
		{
			this.chestContents[index - 3] = stack;
	
	        if (stack != null && stack.field_77994_a > this.func_70297_j_()) 
	        {
	            stack.field_77994_a = this.func_70297_j_();
	        }
	
	        this.func_70296_d();
		}
		
	}

	@Override
	public String func_145825_b() 
	{
		return "transmutationChest";
	}

	@Override
	public boolean func_145818_k_() 
	{
		return false;
	}
	
	/**
	 * Storage stacks are rebuilt from the "Items" list, and the three special slots come from
	 * their own keys, each read only when the key is present.
	 */
	@Override
	public void func_145839_a(NBTTagCompound tag)
	{
		super.func_145839_a(tag);
		
		NBTTagList nbttaglist = tag.func_150295_c("Items", 10);
        this.chestContents = new ItemStack[27];
        
        if (tag.func_74764_b("amulet"))
        {
        	amulet = UniqueItem.loadItemStackFromNBT(tag.func_74775_l("amulet"));
        }
        
        if (tag.func_74764_b("output"))
        {
        	output = UniqueItem.loadItemStackFromNBT(tag.func_74775_l("output"));
        }
        
        if (tag.func_74764_b("target"))
        {
        	target = UniqueItem.loadItemStackFromNBT(tag.func_74775_l("target"));
        }

        for (int i = 0; i < nbttaglist.func_74745_c(); ++i)
        {
            NBTTagCompound slot = nbttaglist.func_150305_b(i);
            // Masking with 255 turns the signed byte back into 0 to 255, and the bounds check
            // below drops any entry beyond the 27 storage slots.
            int j = slot.func_74771_c("Slot") & 255;

            if (j >= 0 && j < this.chestContents.length)
            {
                this.chestContents[j] = UniqueItem.loadItemStackFromNBT(slot);
            }
        }
	}
	
	/**
	 * Mirrors the read method: special slots go under their own keys, and non-empty storage stacks
	 * go into "Items" with a byte Slot index from 0 to 26.
	 */
	@Override
	public void func_145841_b(NBTTagCompound tag)
	{
		super.func_145841_b(tag);
		
		if (amulet != null)
		{
			tag.func_74782_a("amulet", UniqueItem.writeItemStackToNBT(amulet, null));
		}
		if (output != null)
		{
			tag.func_74782_a("output", UniqueItem.writeItemStackToNBT(output, null));
		}
		if (target != null)
		{
			tag.func_74782_a("target", UniqueItem.writeItemStackToNBT(target, null));
		}

        NBTTagList items = new NBTTagList();

        for (int i = 0; i < this.chestContents.length; ++i)
        {
            if (this.chestContents[i] != null)
            {
                NBTTagCompound slot = new NBTTagCompound();
                slot.func_74774_a("Slot", (byte)i);
                items.func_74742_a(UniqueItem.writeItemStackToNBT(this.chestContents[i], slot));
            }
        }

        tag.func_74782_a("Items", items);
	}

	@Override
	public int func_70297_j_() 
	{
		return 64;
	}

	/**
	 * Usable only while the world still holds this entity at its position and the player is within
	 * 8 blocks, since 64 is the squared distance to the block centre.
	 */
	@Override
	public boolean func_70300_a(EntityPlayer player) 
	{
		return this.field_145850_b.func_147438_o(this.field_145851_c, this.field_145848_d, this.field_145849_e) != this ? false : player.func_70092_e((double)this.field_145851_c + 0.5D, (double)this.field_145848_d + 0.5D, (double)this.field_145849_e + 0.5D) <= 64.0D;
	}

	@Override
	public void func_145836_u() 
	{	
		super.func_145836_u();
	}
	
	/**
	 * Runs the matter logic only on five-tick boundaries, then refreshes the server's player count
	 * and animates the lid on every tick.
	 */
	@Override
    public void func_145845_h()
    {
    	super.func_145845_h();
    	
    	++this.ticksSinceSync;
    	
    	++quintick;
    	if (quintick >= 5)
    	{
    		quintick = 0;
    		++quinticks;
    		
    		// With no amulet, or no AmuletStack for its identifier, neither consumption nor
    		// creation progresses, and quinticks keeps counting.
    		if (amulet != null && amulet.func_77973_b() instanceof AmuletOfTransmutation)
    		{
    			AmuletStack stack = AmuletStack.create(null, this.field_145850_b, UniqueItem.getIdentifier(amulet));
    			
    			if (stack != null)
    			{
    				int matter = stack.getStoredMatter();
    				
    				// Try consuming the next consumable item stack in the chest
    				if (quinticks >= 4)
    				{
    					quinticks = 0;
    					
    					// Visits each storage slot at most once, starting at lastConsumed and
    					// wrapping. It stops after the first stack the amulet accepts, and if
    					// nothing is consumed, lastConsumed stays the same.
    					int i = lastConsumed;
    					do
    					{
    						if (AmuletStack.canConsumeItemStack(null, chestContents[i]))
    		            	{
    		            		if (stack.consumeItemStack(chestContents[i], false, false))
    		            		{
    		            			// Item was consumed
    			            		this.chestContents[i] = null;
    			            		// Rereads stored matter so creation below uses the amount
    			            		// raised by this consumption.
    			            		matter = stack.getStoredMatter();
    			            		
    			            		this.func_70296_d();
    			            		
    			            		lastConsumed = i + 1;
    			            		if (lastConsumed >= this.chestContents.length)
    			            		{
    			            			lastConsumed = 0;
    			            		}
    			            		
    			            		break;
    		            		}
    		            	}
    						
    						++i;
    						if (i >= this.chestContents.length) { i = 0; }
    					}
    					while (i != lastConsumed);
    				}
    				
    				// Build up matter towards creating the target item
    				percent = 0.0f;
    				
    				// Creation proceeds only if the output is empty, or holds the same item as the
    				// target with room for one more. For example, at 63 of a 64 maximum one more
    				// fits, but at 64 creation stops.
    				if (target != null && (output == null || (output.func_77969_a(target) && output.field_77994_a + 1 <= output.func_77976_d())))
    				{
    					// Example: with a cost of 1000 and enough stored matter, three steps give
    					// 384 (percent 0.384), and the eighth gives 1024, which creates one item.
    					matterAmounted += matterPerQuintick;
    					if (matterAmounted > matter)
    					{
    						matterAmounted = matter;
    					}
    					
    					// Creation requires allowQuickCreate and a target that can be dispensed or
    					// that the amulet has learnt; otherwise matter still builds up but nothing
    					// is made.
    					if ((AmuletOfTransmutation.canDispense(target) && AmuletOfTransmutation.allowQuickCreate) ||
    							(AmuletOfTransmutation.allowQuickCreate && stack.hasLearnt(target)))
    					{
    						int cost = stack.getBlockCreationCost(target, null);
    						
    						if (matterAmounted >= cost)
    						{
    							if (output == null)
    		    				{
    		    					// Starts the output as a copy of the target with size 0, so
    		    					// the increment below makes it exactly 1.
    		    					output = target.func_77946_l();
    		    					output.field_77994_a = 0;
    		    				}
    		    				
    							++output.field_77994_a;
    							// Uses the matter value read this step, so the cost is taken from
    							// stored matter, and accrual restarts from zero.
    							stack.setStoredMatter(matter - cost);
    							matterAmounted = 0;
    							
    							this.func_70296_d();
    							
    							percent = 0f;
    						}
    						else
    						{
    							percent = (float)matterAmounted / (float)cost;
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	// Only on the server, and only every 200 ticks with the phase offset by position, the
    	// count is rebuilt from players within 5 blocks whose open ContainerStack's first entry is
    	// a TransmutationChestContainer for this entity.
    	if (!this.field_145850_b.field_72995_K && this.numUsingPlayers != 0 && (this.ticksSinceSync + this.field_145851_c + this.field_145848_d + this.field_145849_e) % 200 == 0)
        {
            this.numUsingPlayers = 0;
            float range = 5.0F;
            List list = this.field_145850_b.func_72872_a(EntityPlayer.class, AxisAlignedBB.func_72330_a((double)((float)this.field_145851_c - range), (double)((float)this.field_145848_d - range), (double)((float)this.field_145849_e - range), (double)((float)(this.field_145851_c + 1) + range), (double)((float)(this.field_145848_d + 1) + range), (double)((float)(this.field_145849_e + 1) + range)));
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
            {
                EntityPlayer entityplayer = (EntityPlayer)iterator.next();

                if (entityplayer.field_71070_bA instanceof ContainerStack)
                {
	                ContainerStack container = (ContainerStack)entityplayer.field_71070_bA;
                	
                	// If inspecting a player's container throws, that player is simply not
                	// counted.
                	try
                	{
	                	if (container.stacks[0].get(0) instanceof TransmutationChestContainer)
	                	{
	                		if (((TransmutationChestContainer)container.stacks[0].get(0)).entity == this)
	                		{
		                        ++this.numUsingPlayers;
	                		}
	                	}
                	}
                	catch (Exception exc)
                	{
                		
                	}
                }
            }
        }

        this.prevLidAngle = this.lidAngle;
        float chestSpeed = 0.1F;
        double centre;

        // Plays the opening sound only on the tick the lid starts to move from fully closed.
        if (this.numUsingPlayers > 0 && this.lidAngle == 0.0F)
        {
        	double centreX = (double)this.field_145851_c + 0.5D;
            centre = (double)this.field_145849_e + 0.5D;
            this.field_145850_b.func_72908_a(centreX, (double)this.field_145848_d + 0.5D, centre, "random.chestopen", 0.5F, this.field_145850_b.field_73012_v.nextFloat() * 0.1F + 0.9F);
        }

        if (this.numUsingPlayers == 0 && this.lidAngle > 0.0F || this.numUsingPlayers > 0 && this.lidAngle < 1.0F)
        {
            float oldLidAngle = this.lidAngle;

            if (this.numUsingPlayers > 0)
            {
                this.lidAngle += chestSpeed;
            }
            else
            {
                this.lidAngle -= chestSpeed;
            }

            if (this.lidAngle > 1.0F)
            {
                this.lidAngle = 1.0F;
            }

            float halfOpen = 0.5F;

            // Plays the closing sound once, on the tick the lid drops below halfway.
            if (this.lidAngle < halfOpen && oldLidAngle >= halfOpen)
            {
                centre = (double)this.field_145851_c + 0.5D;
                double centreZ = (double)this.field_145849_e + 0.5D;
                this.field_145850_b.func_72908_a(centre, (double)this.field_145848_d + 0.5D, centreZ, "random.chestclosed", 0.5F, this.field_145850_b.field_73012_v.nextFloat() * 0.1F + 0.9F);
            }

            if (this.lidAngle < 0.0F)
            {
                this.lidAngle = 0.0F;
            }
        }
    }
	
	/**
	 * Event 1 carries the player count sent by the open and close methods, so clients animate the
	 * lid to match.
	 */
	@Override
    public boolean func_145842_c(int id, int param)
    {
        if (id == 1)
        {
            this.numUsingPlayers = param;
            return true;
        }
        else
        {
            return super.func_145842_c(id, param);
        }
    }
	
	/**
	 * Clamps a negative count to 0 before incrementing, then broadcasts the count as event 1 and
	 * notifies neighbours at this block and the block below.
	 */
	@Override
	public void func_70295_k_()
    {
        if (this.numUsingPlayers < 0)
        {
            this.numUsingPlayers = 0;
        }

        ++this.numUsingPlayers;
        this.field_145850_b.func_147452_c(this.field_145851_c, this.field_145848_d, this.field_145849_e, this.func_145838_q(), 1, this.numUsingPlayers);
        this.field_145850_b.func_147459_d(this.field_145851_c, this.field_145848_d, this.field_145849_e, this.func_145838_q());
        this.field_145850_b.func_147459_d(this.field_145851_c, this.field_145848_d - 1, this.field_145849_e, this.func_145838_q());
    }

    /**
     * Decrements and broadcasts only while the block here is still a TransmutationChest.
     */
    public void func_70305_f()
    {
        if (this.func_145838_q() instanceof TransmutationChest)
        {
            --this.numUsingPlayers;
            this.field_145850_b.func_147452_c(this.field_145851_c, this.field_145848_d, this.field_145849_e, this.func_145838_q(), 1, this.numUsingPlayers);
            this.field_145850_b.func_147459_d(this.field_145851_c, this.field_145848_d, this.field_145849_e, this.func_145838_q());
            this.field_145850_b.func_147459_d(this.field_145851_c, this.field_145848_d - 1, this.field_145849_e, this.func_145838_q());
        }
    }

	/**
	 * Storage slots accept any stack and slot 0 accepts only an amulet or null; output and target
	 * never accept automated insertion.
	 */
	@Override
	public boolean func_94041_b(int index, ItemStack stack) 
	{
		if (index > 2 && index < 30) { return true; }
		if (index == 0) { return (stack == null || stack.func_77973_b() instanceof AmuletOfTransmutation); }
		
		return false;
	}
	
	@Override
	public void func_145843_s()
	{
		super.func_145843_s();
		this.func_145836_u();
	}
	
	public static String getChestId(BlockPos pos, int dimension)
	{
		return "@Pos: " + pos.x + ", " + pos.y + ", " + pos.z + "; Dim: " + dimension;
	}
	
	/**
	 * Maps a world side to a side relative to the chest's facing, leaving sides 0 and 1 unchanged.
	 * Metadata 4 or 5 swaps the side pairs 2/3 and 4/5, and metadata 3 or 5 then mirrors each
	 * pair. For example, with meta 5, side 4 becomes 2 and then 3.
	 */
	private int orientateSide(int side)
	{
		int meta = this.func_145832_p();
		
		if (meta == 4 || meta == 5)
		{
			if (side > 3) { side = side - 2; }
			else if (side > 1) { side = side + 2; }
		}
		
		if (meta == 3 || meta == 5)
		{
			if (side > 3) { side = 4 + (5 - side); }
			else if (side > 1) { side = 2 + (3 - side); }
		}
		
		return side;
	}
	
	/**
	 * The relative bottom exposes the output slot, relative sides 1 and 2 expose nothing, and
	 * sides 3 to 5 expose storage.
	 */
	@Override
	public int[] func_94128_d(int side) 
	{
		side = orientateSide(side);
		
		if (side == 0)
		{
			return slots_output;
		}
		else if (side == 1 || side == 2)
		{
			return slots_none;
		}
		else
		{
			return slots_contents;
		}
	}

	/**
	 * Insertion is allowed only into storage slots, and only through relative sides 4 or 5.
	 */
	@Override
	public boolean func_102007_a(int slot, ItemStack item, int side) 
	{
		side = orientateSide(side);
		
		if (slot > 2 && slot < this.func_70302_i_())
		{
			if (side == 4 || side == 5) { return true; }
		}
		
		return false;
	}

	/**
	 * Output leaves only through the relative bottom. Storage leaves only through relative side 3,
	 * and stacks the amulet could consume are held back so they remain for consumption.
	 */
	@Override
	public boolean func_102008_b(int slot, ItemStack item, int side) 
	{
		side = orientateSide(side);
		
		if (slot == 1)
		{
			return side == 0;
		}
		else if (slot > 2 && slot < this.func_70302_i_())
		{
			if (AmuletStack.canConsumeItemStack(null, item)) { return false; }
			
			return side == 3;
		}
		
		return false;
	}
	
	/**
	 * On the server, every change also refreshes this chest's UniqueItemData entry: the block
	 * type, plus the amulet identifier if the amulet has unique data, or else no amulet key.
	 */
	@Override
    public void func_70296_d()
    {
		super.func_70296_d();
		
		if (this.field_145850_b != null && !this.field_145850_b.field_72995_K)
		{
	        // This block has been changed. Mark the UniqueItemData as dirty.
	        UniqueItemData data = UniqueItemData.get(this.field_145850_b);
	        
	        String pos = TransmutationChestTileEntity.getChestId(new BlockPos(this.field_145851_c, this.field_145848_d, this.field_145849_e), field_145850_b.field_73011_w.field_76574_g);
	        
	        NBTTagCompound tags = data.getBlockData(pos, true);
	        
	        tags.func_74778_a("block-type", BalancedExchange.transmutationChest.getProtectedBlockType());
	        
	        if (amulet != null && ((UniqueItem)amulet.func_77973_b()).hasUniqueData())
	        {
	        	tags.func_74778_a("amulet", UniqueItem.getIdentifier(amulet));
	        }
	        else
	        {
	        	tags.func_82580_o("amulet");
	        }
	        
	        data.markBlockDirty(pos);
        }
    }
	
	/**
	 * Server only. This registers the chest once under its id with its position string, block type
	 * and amulet identifier, and an existing entry is left unchanged.
	 */
	@Override
    public void func_145829_t()
    {
		super.func_145829_t();
		
		if (field_145850_b.field_72995_K) return;
		
		// Add this chest to the list of known transmutation chests if it isn't there yet
		UniqueItemData data = UniqueItemData.get(this.field_145850_b);

        String pos = TransmutationChestTileEntity.getChestId(new BlockPos(this.field_145851_c, this.field_145848_d, this.field_145849_e), field_145850_b.field_73011_w.field_76574_g);
        
        if (!data.blocks.containsKey(pos))
        {
        	NBTTagCompound tags = new NBTTagCompound();
        	tags.func_74778_a("blockpos", pos);
        	
        	data.blocks.put(pos, tags);
        	
        	tags.func_74778_a("block-type", BalancedExchange.transmutationChest.getProtectedBlockType());
        	
        	if (amulet != null && ((UniqueItem)amulet.func_77973_b()).hasUniqueData())
	        {
	        	tags.func_74778_a("amulet", UniqueItem.getIdentifier(amulet));
	        }
	        else
	        {
	        	tags.func_82580_o("amulet");
	        }
        	
        	data.markBlockDirty(pos);
        }
    }
}
