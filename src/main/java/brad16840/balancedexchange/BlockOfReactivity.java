/*
 * Defines a block that reacts to neighbour changes only when world.I is false. A change reported
 * with its own id starts a breadth-first walk that passes every face-connected matching position
 * to world.a(..., false). Any other change places reactiveGlow in neighbours that read 0. Static
 * flags are shared by all instances: transparent switches icon, face culling and render type;
 * isDestroyingChain keeps neighbour calls made during a walk from starting another;
 * blocksDestroyed carries the walk's count to removeBlockByPlayer. The nested Radiation block
 * calls world.a(x, y, z, false) on itself once no reactivity block is beside it.
 */
package brad16840.balancedexchange;

import brad16840.common.BlockPos;
import brad16840.common.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

import unnamed.abq;
import unnamed.abv;
import unnamed.ace;
import unnamed.ajz;
import unnamed.akb;
import unnamed.aqw;
import unnamed.asu;
import unnamed.ms;
import unnamed.oe;
import unnamed.ue;
import unnamed.wv;
import unnamed.yd;

public class BlockOfReactivity
extends aqw
{
	public static class ReactiveMaterial
	extends ajz
	{
		/**
		 * Copied from transparent when each material is built, so later changes to transparent do
		 * not reach it.
		 */
		private boolean opaque = !transparent;
		
		public ReactiveMaterial(akb mapColor)
		{
			super(mapColor);
		}
		
		// Material is never solid
		public boolean b()
		{
			return false;
		}
	}
	
	public static final ajz reactiveMaterial = new ReactiveMaterial(akb.i);
	
	/**
	 * True only while a walk runs, so any neighbour-change call reaching a reactivity block in
	 * that time returns before starting a second walk.
	 */
	public static boolean isDestroyingChain = false;
	/**
	 * Set to 1 before a walk or a player removal and raised once per walked position, so a walk
	 * over 3 positions leaves it at 4.
	 */
	public static int blocksDestroyed = 0;
	
	public static boolean transparent = false;
	public static boolean canClimbReactivityBlocks = false;
	public static boolean renderRadiationBlocks = false;
	public static boolean useAlternateSound = false;
	
	/**
	 * useAlternateSound is read only here, so it must be set before the block is constructed.
	 */
	public BlockOfReactivity(int id)
	{
		super(id, reactiveMaterial);
		this.a(wv.b);
		c(0.5f);
		if(useAlternateSound) a(aqw.n); else a(aqw.m);
		c("blockOfReactivity");
		k(1);
	}
	
	// Registers the block icon
	public void a(ms iconRegister)
	{
		if(transparent) cW = iconRegister.a("balancedexchange:blockofreactivity-transparent");
		else cW = iconRegister.a("balancedexchange:blockofreactivity");
	}

	// Quantity dropped
	public int a(Random random)
	{
		return 0;
	}

	// Id dropped
	public int a(int metadata, Random rand, int fortune)
	{
		return cF;
	}
	
	// Render as normal block
	public boolean r_()
	{
		return false;
	}
	
	// Opaque cube
	@Override
	public boolean c()
	{
		if(transparent) return false;
		return super.c();
	}
	
	// Normal cube
	@Override
	public boolean b()
	{
		if(transparent) return false;
		return super.b();
	}
	
	// Render type
	@Override
	public int n()
	{
		if(transparent) return 1;
		return super.n();
	}
	
	// Should side be rendered: hides faces between adjacent reactivity blocks when transparent
	@Override
	public boolean a(ace world, int x, int y, int z, int side)
	{
		if(transparent && world.a(x, y, z) == cF) return false;
		return super.a(world, x, y, z, side);
	}
	
	// Neighbour change: destroys the whole connected chain or spawns reactive glow
	public void a(abv world, int x, int y, int z, int neighbourId)
	{
		int id = world.a(x, y, z);
		if (id == cF)
		{
			// Nothing below runs when world.I is true, so walks and glow placement happen on one
			// side only.
			if(world.I) return;
			
			if(neighbourId == cF)
			{
				if(isDestroyingChain) return;
				
				// With the transmutation option on, a block whose six face neighbours all read
				// non-zero starts no walk.
				if(AmuletOfTransmutation.reactivityBlocksCanBeTransmuted && world.a(x+1, y, z)!=0 && world.a(x-1, y, z)!=0 && world.a(x, y+1, z)!=0 && world.a(x, y-1, z)!=0 && world.a(x, y, z+1)!=0 && world.a(x, y, z-1)!=0) return;
				
				isDestroyingChain = true;
				blocksDestroyed = 1;
				
				// Breadth-first walk over face neighbours passing blockEquals(world, id, 0). A
				// neighbour goes into known before it is queued, so no position is queued twice.
				LinkedList<BlockPos> unvisited = new LinkedList<BlockPos>();
				unvisited.add(new BlockPos(x,y,z));
				HashSet<BlockPos> known = new HashSet<BlockPos>();
				
				while(unvisited.size()>0)
				{
					BlockPos current = unvisited.pop();
					BlockPos neighbour = null;
					
					for(int i=0; i<6; ++i)
					{
						neighbour = current.getNeighbour(i);
						if(neighbour.blockEquals(world, id, 0) && !known.contains(neighbour))
						{
							known.add(neighbour);
							unvisited.add(neighbour);
						}
					}
					
					// A position is passed on only after its six neighbours have been checked and
					// queued.
					world.a(current.x, current.y, current.z, false);
					++blocksDestroyed;
				}
				
				// Cleared so the next neighbour change can start a new walk.
				isDestroyingChain = false;
			}
			else
			{
				createReactivity(world, x, y, z);
			}
		}
	}
	
	@Override
	public boolean removeBlockByPlayer(abv world, ue player, int x, int y, int z)
	{
		// Reset first so a walk started inside super.removeBlockByPlayer leaves its own count
		// here; a removal without a walk leaves 1, and the message needs more than 50.
		blocksDestroyed = 1;
		if (super.removeBlockByPlayer(world, player, x, y, z))
		{
			if(blocksDestroyed > 50) Logger.sendLogToPlayer(player, "Destroyed "+blocksDestroyed+" blocks");
			return true;
		}
		else return false;
	}
	
	/**
	 * Places reactiveGlow with values 0 and 2 at each face neighbour whose world.a reads 0,
	 * leaving every other neighbour as it is.
	 */
	private void createReactivity(abv world, int x, int y, int z)
	{
		if(world.a(x+1, y, z)==0) world.f(x+1, y, z, BalancedExchange.reactiveGlow.cF, 0, 2);
		if(world.a(x-1, y, z)==0) world.f(x-1, y, z, BalancedExchange.reactiveGlow.cF, 0, 2);
		if(world.a(x, y+1, z)==0) world.f(x, y+1, z, BalancedExchange.reactiveGlow.cF, 0, 2);
		if(world.a(x, y-1, z)==0) world.f(x, y-1, z, BalancedExchange.reactiveGlow.cF, 0, 2);
		if(world.a(x, y, z+1)==0) world.f(x, y, z+1, BalancedExchange.reactiveGlow.cF, 0, 2);
		if(world.a(x, y, z-1)==0) world.f(x, y, z-1, BalancedExchange.reactiveGlow.cF, 0, 2);
	}
	
	// Spawns reactive glow around the block and returns the given metadata
	@Override
	public int a(abv world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata)
    {
		 createReactivity(world, x, y, z);
		 return metadata;
    }
	
	public boolean canPlaceTorchOnTop(abv world, int x, int y, int z)
    {
        return true;
    }

	/**
	 * Companion block on ajz.a that returns 0 from its quantity method, null for its collision box
	 * and true from isAirBlock, and is a ladder only while canClimbReactivityBlocks is set.
	 */
	public static class Radiation
	extends aqw
	{
		public Radiation(int id)
		{
			super(id, ajz.a);
			c("blockOfReactivityRadiation");
		}
		
		// Normal cube
		@Override
		public boolean b()
		{
			return false;
		}
		
		// Registers the block icon
		public void a(ms iconRegister)
		{
			cW = iconRegister.a("balancedexchange:radiation");
		}
		
		// Render type
		@Override
		public int n()
		{
			// Returns -1 unless renderRadiationBlocks is set, then render type 1 like the
			// transparent reactivity block.
			if(renderRadiationBlocks) return 1; else return -1;
		}
		
		public boolean m()
		{
			return false;
		}
		
		// Quantity dropped
		public int a(Random random)
		{
			return 0;
		}

		// Id dropped
		public int a(int metadata, Random rand, int fortune)
		{
			return 3;
		}
		
		protected yd d_(int metadata)
		{
			return null;
		}
		
		// Can drop from explosion
		public boolean a(abq explosion)
	    {
	        return false;
	    }
		
		public boolean isLadder(abv world, int x, int y, int z, oe entity)
		{
			return canClimbReactivityBlocks;
		}
		
		@Override
		public boolean isAirBlock(abv world, int x, int y, int z)
	    {
	        return true;
	    }
		
		// Opaque cube
		@Override
		public boolean c()
		{
			return false;
		}
		
		// Collision box
		@Override
		public asu b(abv world, int x, int y, int z)
		{
			return null;
		}
		
		// Neighbour change: removes itself once no reactivity block is adjacent
		public void a(abv world, int x, int y, int z, int neighbourId)
		{
			int id = world.a(x, y, z);
			if (id == cF)
			{
				if(world.I) return;
				
				// Only a change reported with the reactivity block's id is checked; if any face
				// neighbour still reads that id the block stays.
				if(neighbourId == BalancedExchange.blockOfReactivity.cF)
				{
					if	   (world.a(x+1, y, z) == BalancedExchange.blockOfReactivity.cF || world.a(x-1, y, z) == BalancedExchange.blockOfReactivity.cF ||
							world.a(x, y+1, z) == BalancedExchange.blockOfReactivity.cF || world.a(x, y-1, z) == BalancedExchange.blockOfReactivity.cF ||
							world.a(x, y, z+1) == BalancedExchange.blockOfReactivity.cF || world.a(x, y, z-1) == BalancedExchange.blockOfReactivity.cF) return;
					
					world.a(x, y, z, false);
				}
			}
		}
	}
}
