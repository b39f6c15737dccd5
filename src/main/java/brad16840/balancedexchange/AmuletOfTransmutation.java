/*
 * Converts the block the player aims at, or a set of blocks chosen by mode, into the amulet's
 * active item, paying with matter values from static per-id tables. tryTransmute ray-traces from
 * the player, may move the hit side toward a nearby face border, sends a transmute packet and then
 * calls transmute. transmute selects positions through TransmutationBlockPos, consumes the dropped
 * stacks into stored matter and places the active item at each position when world.I is false,
 * then sets a recharge time from the matter involved. MPBConsumed, MPBCreated and their ServerSide
 * twins are shared by every instance and filled by setDefaultMPBValues. The amulet also acts as a
 * container item whose three-slot inventory is looked up by the stack's identifier.
 */
package brad16840.balancedexchange;

import brad16840.common.BlockPos;
import brad16840.common.Common;
import brad16840.common.ContainerStack;
import brad16840.common.ItemStackInventory;
import brad16840.common.Logger;
import brad16840.common.StackableContainer;
import brad16840.common.UniqueItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.a;
import unnamed.abv;
import unnamed.ajy;
import unnamed.ajz;
import unnamed.aow;
import unnamed.apw;
import unnamed.apz;
import unnamed.aqd;
import unnamed.aqp;
import unnamed.aqq;
import unnamed.aqv;
import unnamed.aqw;
import unnamed.arp;
import unnamed.asx;
import unnamed.asy;
import unnamed.asz;
import unnamed.mn;
import unnamed.ms;
import unnamed.nm;
import unnamed.sr;
import unnamed.ue;
import unnamed.wv;
import unnamed.yb;
import unnamed.yd;
import unnamed.zg;

/**
 * Amulet that transmutes blocks into its active item using stored matter.
 * Modes: 0 single block, 1 chain, 2 and 3 area, 4 confined chain, 5 conversion, 6 survey.
 */
public class AmuletOfTransmutation extends UniqueItem implements UniqueItem.OpenableItem, UniqueItem.ContainerItem
{
	/**
	 * Per-id tables sized to yb.g.length and indexed by item id (.cv) and by block id (.cF) alike;
	 * each setMPBValue call writes the ServerSide and plain arrays together.
	 */
	public static int[] MPBConsumedServerSide = new int[yb.g.length];
	public static int[] MPBCreatedServerSide = new int[yb.g.length];

	public static int[] MPBConsumed = new int[yb.g.length];
	public static int[] MPBCreated = new int[yb.g.length];

	/**
	 * Tunable settings; the shown code reads maximumChainLength, rechargeScale,
	 * minimumRechargeTime, borderThreshold and reactivityBlocksCanBeTransmuted.
	 */
	public static int learnThreshold = 20;
	public static int maximumChainLength = 27;
	public static double upgradedRange = 8.5;
	public static double rechargeScale = 1.0;
	public static boolean reactivityBlocksCanBeTransmuted = true;
	public static boolean allowQuickCreate = true;
	public static int minimumRechargeTime = 4;
	/**
	 * Fraction of a block face treated as border by tryTransmute: with 0.0675, a hit at hitY 0.05
	 * on side 2 is retargeted to side 0.
	 */
	public static float borderThreshold = 0.0675f;
	public static boolean allowSurveying = true;
	public static boolean allowTransmutationOfRadiation = false;
	
	/**
	 * One value serves as both consumed and created cost, so all four arrays hold the same number
	 * for this id.
	 */
	public static void setMPBValue(int id, int value)
	{
        MPBCreated[id] = MPBConsumed[id] = MPBCreatedServerSide[id] = MPBConsumedServerSide[id] = value;
	}
	/**
	 * Consumed and created costs may differ, and both the ServerSide and plain arrays receive each
	 * of them.
	 */
	public static void setMPBValue(int id, int consumed, int created)
	{
        MPBConsumed[id] = MPBConsumedServerSide[id] = consumed;
        MPBCreated[id] = MPBCreatedServerSide[id] = created;
	}
	
	/**
	 * Orders stacks by the strings their s() returns, ignoring case; the raw Comparator type lets
	 * it be passed wherever an unchecked comparator is accepted.
	 */
	public static Comparator alphabeticalOrder = new Comparator<yd>() {
        public int compare(yd o1, yd o2) {
        	return o1.s().compareToIgnoreCase(o2.s());
        }
    };
    /**
     * Orders stacks by MPBCreated of their d field, ascending, and breaks ties by s() ignoring
     * case. Example: created values 8 and 32 give i = -24, so the stack with 8 sorts first; a
     * positive difference returns 1 and a negative one returns -1.
     */
    public static Comparator valueOrder = new Comparator<yd>() {
        public int compare(yd o1, yd o2) {
        	int i=MPBCreated[o1.d]-MPBCreated[o2.d];
        	if (i==0) return o1.s().compareToIgnoreCase(o2.s());
        	if (i>0) return 1;
        	return -1;
        }
    };
	
	/**
	 * Loads the default table. Entries keyed by aqw fields use .cF and entries keyed by yb fields
	 * use .cv, both indexing the same arrays. A later call for the same id overwrites an earlier
	 * one. Products such as (1* 3) or 24*96 are ordinary integer arithmetic written out.
	 */
	public static void setDefaultMPBValues()
	{
		setMPBValue(aqw.aq.cF,             32);
		setMPBValue(aqw.ag.cF,              8);
		setMPBValue(aqw.B.cF,               1);
		setMPBValue(aqw.at.cF,             16);
		setMPBValue(aqw.cg.cF,              2);
		setMPBValue(aqw.A.cF,               1);
		setMPBValue(aqw.be.cF,             24);
		setMPBValue(aqw.bA.cF,             32);
		setMPBValue(aqw.cD.cF,             32);
		setMPBValue(aqw.cA.cF,             32);
		setMPBValue(aqw.R.cF,          (1* 3));
		setMPBValue(aqw.bi.cF,             64);
		setMPBValue(aqw.K.cF,          (2* 1));
		setMPBValue(aqw.bg.cF,             1);
		setMPBValue(aqw.bF.cF,         (1* 4));
		setMPBValue(aqw.bG.cF,         (1* 4));
		setMPBValue(aqw.au.cF,             16, 32);
		setMPBValue(aqw.C.cF,              8);
		setMPBValue(aqw.J.cF,              1);
		setMPBValue(aqw.V.cF,              1);
		setMPBValue(aqw.bh.cF, 			   1);
		setMPBValue(aqw.bB.cF,             48);
		setMPBValue(aqw.aM.cF,			   -1, 1 * 2);
		setMPBValue(aqw.bH.cF, 			   6);
		setMPBValue(aqw.cx.cF, 			   192);
		setMPBValue(aqw.bV.cF,			   -1, 1 * 2);
		setMPBValue(aqw.bC.cF,			   -1, 1 * 2);
		setMPBValue(aqw.cc.cF,				12);
		setMPBValue(aqw.cd.cF,				12);
		setMPBValue(aqw.ay.cF,				12);
		setMPBValue(aqw.cb.cF,				12);
		setMPBValue(aqw.y.cF, 			   1);
		setMPBValue(aqw.ao.cF,             1, 1);
		setMPBValue(aqw.ap.cF,             -1, 1);
		setMPBValue(aqw.br.cF, 			   1);
		setMPBValue(aqw.bO.cF,			   64, 64);
		setMPBValue(aqw.O.cF,			   32);
		setMPBValue(aqw.bS.cF,			   32);
		setMPBValue(aqw.bT.cF,			   16);
		setMPBValue(aqw.bb.cF,             32, 0);
		setMPBValue(aqw.ba.cF,             32, 0);
		setMPBValue(aqw.ad.cF,             1,  0);
		setMPBValue(aqw.cC.cF,             12, 0);
		setMPBValue(aqw.z.cF,              1,  0);
		setMPBValue(aqw.aY.cF,             4,  0);
		setMPBValue(aqw.aK.cF,             8,  0);
		setMPBValue(aqw.P.cF,              1,  0);
		setMPBValue(aqw.ak.cF,             12, 0);
		setMPBValue(aqw.al.cF,             12, 0);
		setMPBValue(aqw.aj.cF,             1,  0);
		setMPBValue(aqw.ai.cF,             1,  0);
		setMPBValue(aqw.bf.cF,             32, 0);
		setMPBValue(aqw.bk.cF,             41, 0);
		setMPBValue(aqw.aL.cF,             (12*8), 0);
		setMPBValue(aqw.cy.cF,             (33*8), 0);
		setMPBValue(aqw.Z.cF,              (33*8), 0);
		setMPBValue(aqw.Y.cF,              2056, 0);
		setMPBValue(aqw.bR.cF,             ((4*64)), 0);
		setMPBValue(aqw.bQ.cF,             ((4*64)), 0);
		setMPBValue(aqw.bc.cF,             8, 0);
		setMPBValue(aqw.D.cF,              1, 0);
		setMPBValue(aqw.ac.cF,             1, 0);
		setMPBValue(aqw.aV.cF,             (52), 0);
		setMPBValue(aqw.aU.cF,             (52), 0);
		setMPBValue(aqw.av.cF,             9, 0);
		setMPBValue(aqw.ab.cF,             4, 0);
		setMPBValue(aqw.N.cF,	            (40*8/10), 72);
		setMPBValue(aqw.aB.cF,          8192, 16840);
		setMPBValue(aqw.bW.cF,          4096, 9216);
		setMPBValue(aqw.cu.cF,	            (4*8), 72);
		setMPBValue(aqw.aS.cF,	            192, 288);
		setMPBValue(aqw.aT.cF,	            240, 0);
		setMPBValue(aqw.S.cF,               24, 54);
	    setMPBValue(aqw.M.cF,              192, 256);
	    setMPBValue(aqw.L.cF,              1536, 2048);
	    setMPBValue(aqw.cE.cF,              288);
	    setMPBValue(aqw.cB.cF,              162);
	    setMPBValue(aqw.aC.cF,              73728);
	    setMPBValue(aqw.am.cF,              18432);
	    setMPBValue(aqw.an.cF,              24*96);
	    setMPBValue(aqw.ca.cF,              24*96);
	    setMPBValue(aqw.ct.cF,              18*24);
	    setMPBValue(aqw.cw.cF,              128);
	    setMPBValue(aqw.T.cF,               54);
		setMPBValue(yb.av.cv, 1820, 0);
		setMPBValue(yb.l.cv,    4, 0);
		setMPBValue(yb.n.cv,   10, 0);
		setMPBValue(yb.bO.cv,  56, 0);
		setMPBValue(yb.bc.cv,  48, 0);
		setMPBValue(yb.bl.cv,  32, 0);
		setMPBValue(yb.bk.cv,  25, 0);
		setMPBValue(yb.by.cv,  72, 0);
		setMPBValue(yb.bq.cv, 144, 0);
		setMPBValue(yb.aG.cv,  40, 0);
		setMPBValue(yb.aZ.cv,  18, 0);
		setMPBValue(yb.aN.cv,  36, 0);
		setMPBValue(yb.m.cv,   12, 0);
		setMPBValue(yb.G.cv,    6, 0);
		setMPBValue(yb.H.cv,   30, 0);
		setMPBValue(yb.aJ.cv,   8, 0);
		setMPBValue(yb.W.cv,   54, 0);
		setMPBValue(yb.bA.cv, 147, 0);
		setMPBValue(yb.ay.cv, 768, 0);
		setMPBValue(yb.aA.cv,1024, 0);
		setMPBValue(yb.aI.cv,1024, 0);
		setMPBValue(yb.az.cv, 768, 0);
		setMPBValue(yb.bb.cv, 854, 0);
		setMPBValue(yb.bM.cv,  44, 0);
		setMPBValue(yb.bT.cv,  64, 0);
		setMPBValue(yb.bB.cv,1792, 0);
		setMPBValue(yb.bn.cv,  20, 0);
		setMPBValue(yb.bm.cv,  24, 0);
		setMPBValue(yb.aK.cv,   8, 0);
		setMPBValue(yb.o.cv,   32, 0);
		setMPBValue(yb.be.cv,   5, 0);
		setMPBValue(yb.p.cv, 8192, 0);
		setMPBValue(yb.aD.cv, 1536, 0);
		setMPBValue(yb.ax.cv,   48, 0);
		setMPBValue(yb.aY.cv,    6, 0);
		setMPBValue(yb.aR.cv,   16, 0);
		setMPBValue(yb.bJ.cv,  256, 0);
		setMPBValue(yb.bp.cv,  128, 0);
		setMPBValue(yb.bC.cv,  200, 0);
		setMPBValue(yb.bW.cv,   12, 0);
		setMPBValue(yb.aX.cv,   32, 0);
		setMPBValue(yb.aW.cv,   25, 0);
		setMPBValue(yb.N.cv,   4, 0);
		setMPBValue(yb.bx.cv, 44, 0);
		setMPBValue(yb.ch.cv, 32, 0);
		setMPBValue(yb.bG.cv, 36, 0);
		setMPBValue(yb.ar.cv, 2, 0);
		setMPBValue(yb.k.cv, 256 + 2, 0);
		setMPBValue(yb.bL.cv, 24, 0);
		setMPBValue(yb.br.cv, 1024, 0);
		setMPBValue(yb.bv.cv, 1 + 1, 0);
		setMPBValue(yb.aV.cv, 16, 0);
		setMPBValue(yb.bs.cv, 225+2, 0);
		setMPBValue(yb.bR.cv, 1860, 0);
		setMPBValue(yb.O.cv,   4, 0);
		setMPBValue(yb.r.cv, 2048, 0);
		setMPBValue(yb.q.cv,  256, 0);
		setMPBValue(yb.bK.cv,  44, 0);
		setMPBValue(yb.aH.cv,  12, 0);
		setMPBValue(yb.bz.cv,  88, 0);
		setMPBValue(yb.bh.cv,   4, 0);
		setMPBValue(yb.bj.cv,   4, 0);
		setMPBValue(yb.aB.cv,1280, 0);
		setMPBValue(yb.cb.cv,  32, 0);
		setMPBValue(yb.ca.cv,   1, 0);
		setMPBValue(yb.bt.cv,  16, 0);
		setMPBValue(yb.bU.cv,  32784, 0);
		setMPBValue(yb.aM.cv,   8, 0);
		setMPBValue(yb.bP.cv, 256, 0);
		setMPBValue(yb.at.cv,  32, 0);
		setMPBValue(yb.as.cv,  25, 0);
		setMPBValue(yb.bN.cv,  44, 0);
		setMPBValue(yb.bV.cv,  56, 0);
		setMPBValue(yb.bi.cv,   8, 0);
		setMPBValue(yb.aE.cv,  48, 0);
		setMPBValue(yb.aL.cv,   8, 0);
		setMPBValue(yb.bo.cv,   2, 0);
		setMPBValue(yb.U.cv,   4, 0);
		setMPBValue(yb.bg.cv, 512, 0);
		setMPBValue(yb.aw.cv,  17, 0);
		setMPBValue(yb.M.cv,   4, 0);
		setMPBValue(yb.aO.cv,  16, 0);
		setMPBValue(yb.bS.cv,  4096, 0);
		setMPBValue(yb.aF.cv,  1, 0);
		setMPBValue(yb.bD.cv,  1820, 0);
		setMPBValue(yb.bw.cv,  24, 0);
		setMPBValue(yb.F.cv,   4, 0);
		setMPBValue(yb.ba.cv,  8, 0);
		setMPBValue(yb.V.cv,  18, 0);
	}
	
	public AmuletOfTransmutation(int identifier) 
	{
		super(identifier);
		d(1);
		a(wv.i);
		b("amuletOfTransmutation");
	}
	
    public void a(ms iconRegister)
    {
        cz = iconRegister.a("balancedexchange:amulet");
    }
	
	@Override
	public yd a(yd stack, abv world, ue player)
	{
		// The airMode flag is taken from player.ag(); tryTransmute's boolean result is ignored,
		// and super still supplies the returned stack.
		tryTransmute(player, stack, player.ag());
		return super.a(stack, world, player);
	}
	
	@Override
    public boolean onItemUseFirst(yd stack, ue player, abv world, int x, int y, int z, int side, float fx, float fy, float fz)
    {
		int blockId=world.a(x, y, z);
		// Only the three block types aqw.be, aqw.bG and aqw.aS trigger a transmutation and a
		// return of true; any other id, or id 0 and below, is passed to super unchanged.
		if (blockId>0 && (aqw.s[blockId]==aqw.be || aqw.s[blockId]==aqw.bG || aqw.s[blockId]==aqw.aS))
		{
			tryTransmute(player, stack, player.ag());
			return true;
		}
		return super.onItemUseFirst(stack, player, world, x, y, z, side, fx, fy, fz);
    }
	
	/** Whether or not the player has access to break the block */
	public static boolean canPlayerDestroyBlock(AmuletStack amulet, ue player, int x, int y, int z, int sideHit)
	{
	    // Both checks must pass: the first asks the player's world, the second asks the player
	    // with the amulet's stack and hit side, and either refusal returns false.
	    if (!player.q.a(player, x, y, z)) return false;
        if (!player.a(x, y, z, sideHit, amulet.stack)) return false;
	    return true;
	}
	
	public void a(yd stack, abv world, nm entityLiving, int slot, boolean isActiveItem)
	{
		// Only ue holders count, and only when the stack really holds this item; then the recharge
		// counter set by setRechargeTime is lowered through decreaseRechargeTime each time this
		// runs.
		if (!(entityLiving instanceof ue)) return;
	
		if (!(stack.b() instanceof AmuletOfTransmutation)) return;
		AmuletStack amulet=new AmuletStack(stack);
		amulet.decreaseRechargeTime();
	}
	
	@Override
    public float a(yd stack,aqw block)
    {
		// Against the reactivity block, the amulet returns 8 when its active item is a zg whose
		// g() is that same block id, and 0.5 otherwise; every other block is left to super.
		if (block.cF==BalancedExchange.blockOfReactivity.cF)
		{
			AmuletStack amulet=new AmuletStack(stack);
			yd activeItem=amulet.getActiveItem();
			if (activeItem.b() instanceof zg && ((zg)activeItem.b()).g()==BalancedExchange.blockOfReactivity.cF)
			{
				return 8f;
			}
			return 0.5f;
		}
		return super.a(stack,block);
    }
    
    /** Creates the item stack that corresponds to a block with the given metadata */
    public static yd createStackedBlock(aqw block, int meta)
    {
    	// The instanceof checks run in order and the first match wins. For apw, only meta 3 or 4
    	// returns early (with meta 2); any other meta falls through to the generic fallback at the
    	// end.
    	if (block instanceof apw)
        {
            if (meta==3 || meta==4) return new yd(block.cF, 1,2);
        }
    	else
		if (block instanceof arp)
		{
			// meta&7 keeps the low three bits, so meta 11 yields a count of 2 with meta 3.
			return new yd(aqw.bT.cF, 2, meta&7);
		}
		else 
		if (block instanceof aqq)
		{
			return new yd(aqw.ap.cF, 2, meta&7);
		}
		else 
		if (block instanceof aqp)
		{
			// Meta 1 maps to aqw.B, meta 2 to aqw.br, and any other meta to aqw.y.
			return new yd((meta==1?aqw.B:(meta==2?aqw.br:aqw.y)));
		}
		else 
		if (block instanceof aqd)
		{
			return new yd(block.cF, 1,((aqd)block).e(meta));
		}
		else 
    	if (block instanceof apz)
    	{
    		return new yd(aqw.aS);
    	}
		else 
    	if (block instanceof aqv)
    	{
    		return new yd(block.cF, 1, meta);
    	}
		else 
    	if (block instanceof aow)
    	{
    		// meta&3 keeps the low two bits, so meta 6 yields meta 2.
    		return new yd(block.cF, 1, meta&3);
    	}
		// Fallback: the metadata is kept only when the id is within yb.g and that entry's n() is
		// true; otherwise the stack gets meta 0.
		int j=0;
		if (block.cF>=0 && block.cF<yb.g.length && yb.g [block.cF].n())
		{
			j=meta;
		}
    	return new yd(block.cF, 1,(j));
    }
    
    /** Sends a log message stating whether the transmutation or creation was successful and displays some information about it. */
    public static void displayResultData(TransmutationBlockPos.TransmutationState state, TransmutationBlockPos.TransmutationResult result)
    {
    	StringBuilder sb=new StringBuilder();
    	// A total below 2 is reported as a single-block outcome. The custom message wins, then
    	// failure, then unaffordability; one successful block alone produces no message at all.
    	if (result.blocksFailed+result.blocksSkipped+result.blocksSuccessful+result.unaffordableBlocks+result.blocksCreated<2)
    	{
    		if (result.customErrorMessage!=null)
    		{
    			sb.append("Transmutation failed: "+result.customErrorMessage);
    		}
    		else
    		if (result.blocksFailed>0) sb.append("Transmutation failed: Cannot consume that block");
    		else 
    		if (result.unaffordableBlocks>0) sb.append("Transmutation failed: Insufficient matter to create "+state.amulet.getActiveItem().s());
    		else return;
    	}
    	else
    	{
    		// Summary form: the sign of matterGained picks the wording and its absolute value is
    		// printed, so -40 becomes "Lost 40 matter". Each count is appended only when positive.
    		int i=result.matterGained;
    		if (i<0) {sb.append("Lost "); i=-i;} else sb.append("Gained ");

    		sb.append(i+" matter");
    		if (result.blocksSuccessful>0) sb.append(", "+result.blocksSuccessful+" transmutated");
    		if (result.blocksCreated>0) sb.append(", "+result.blocksCreated+" created");
    		if (result.blocksSkipped>0) sb.append(", "+result.blocksSkipped+" skipped");
    		if (result.blocksFailed>0) sb.append(", "+result.blocksFailed+" failed");
    		if (result.unaffordableBlocks>0) sb.append(", "+result.unaffordableBlocks+" unaffordable");
    	}

		Logger.sendLogToPlayer(state.player, sb.toString());
    }

    /**
	 * Attempts a transmutation at the block the player is looking at.
	 * Only runs on the client side and sends a transmute packet to the server.
	 * @return whether the transmutation succeeded
	 */
	public boolean tryTransmute(ue player, yd stack, boolean airMode)
	{
		// Returns false at once unless player.q.I is true, so the ray trace and packet happen only
		// in that case.
		if (!player.q.I) return false;
		AmuletStack amulet=new AmuletStack(stack);
		// If amulet.stack.q().b("stackId") is false, identifiers are assigned across player.bn and
		// this use is abandoned; a later use then finds the identifier.
		if (!amulet.stack.q().b("stackId"))
		{
			Common.ensureInventoryIdentifiers(player, player.bn, null, -1);
			return false;
		}
		// A positive recharge time blocks any use until decreaseRechargeTime has brought it down
		// to zero.
		if (amulet.getRechargeTime()>0) return false;
		asx trace=player.a(amulet.getRange(player), 1.0F);
		// Acts only on a non-null trace whose a equals asy.a and whose side e is non-negative.
		if (trace!=null && trace.a==asy.a && trace.e>=0)
		{
			int sideHit=trace.e;
			// Each hit offset is the trace.f component minus the hit block's coordinate, compared
			// below against borderThreshold and 1 - borderThreshold.
			float hitX=(float)trace.f.c-trace.b;
			float hitY=(float)trace.f.d-trace.c;
			float hitZ=(float)trace.f.e-trace.d;
			// a hit close to the border of a face targets the neighbouring side
			if (!airMode && hitY<borderThreshold && trace.e!=0 && trace.e!=1) sideHit=0;
			else if (!airMode && hitY>1.0-borderThreshold && trace.e!=0 && trace.e!=1) sideHit=1;
			else if (!airMode && hitZ<borderThreshold && trace.e!=2 && trace.e!=3) sideHit=2;
			else if (!airMode && hitZ>1.0-borderThreshold && trace.e!=2 && trace.e!=3) sideHit=3;
			else if (!airMode && hitX<borderThreshold && trace.e!=4 && trace.e!=5) sideHit=4;
			else if (!airMode && hitX>1.0-borderThreshold && trace.e!=4 && trace.e!=5) sideHit=5;
			// The packet is sent before the local call and carries the same block, adjusted side,
			// identifier and airMode. The Y border is tested before Z and Z before X, so a corner
			// hit prefers top or bottom. A side is never moved to its own axis, and airMode skips
			// retargeting.
			TransmutationBlockPos blockHit=new TransmutationBlockPos(trace.b, trace.c, trace.d);
			PacketHandler.sendTransmutePacket(BalancedExchange.channel, blockHit, sideHit, amulet.getIdentifier(), airMode);
			return transmute(player, amulet, blockHit, sideHit, airMode);
		}
		return false;
	}

	/**
	 * Runs the chosen mode against blockHit; the world.I checks decide where matter is consumed
	 * and blocks are placed. blockHit is mutated below, after tryTransmute has already sent its
	 * coordinates.
	 */
	public static boolean transmute(ue player, AmuletStack amulet, TransmutationBlockPos blockHit, int sideHit, boolean airMode)
	{
		abv world=player.q;
		TransmutationBlockPos.TransmutationState state=new TransmutationBlockPos.TransmutationState(world, player, amulet);
		state.setBlockType(blockHit);
		// An aqw.aX block whose low three metadata bits are 0 redirects the target to the block
		// below, hit from side 1.
		if (state.blockId==aqw.aX.cF && (state.metadata&7)<1)
		{
			blockHit.y--;
			sideHit=1;
			state.setBlockType(blockHit);
		}
		if (airMode)
		{
			// In airMode the target is the neighbour on the hit side. A neighbour whose material
			// cU is an ajy, or is ajz.x, is treated as empty by zeroing blockId and block.
			blockHit=TransmutationBlockPos.create(blockHit.getNeighbour(sideHit));
			state.setBlockType(blockHit);
			if (state.block!=null && (state.block.cU instanceof ajy || state.block.cU==ajz.x))
			{
				state.blockId=0;
				state.block=null;
			}
		}
		int mode=amulet.getMode(player);
		// Mode 6 always reports success, but the survey itself runs only when player.q.I is false.
		if (mode==6)
		{
			if (player.q.I) return true;
			blockHit.surveyArea(state, sideHit);
			return true;
		}
		// In airMode, modes 1, 2, 4 and 5 collapse to mode 0, while mode 3 keeps its area.
		if (airMode && (mode==1 || mode==2 || mode==4 || mode==5)) mode=0;
		if (!airMode && state.blockId==0)
		{
			Logger.log(player, "Transmutation failed: Block mode can't transmute air. (try sneaking)");
			return false;
		}
		yd proxy=amulet.getActiveItem();
		// The proxy count is forced to 1, and a non-zg active item ends the call with false before
		// any matter changes.
		proxy.b=1;
		if (!(proxy.b() instanceof zg)) return false;
		zg item=(zg)proxy.b();
		// A reactivity block is destroyed instead of transmuted when the setting forbids
		// transmuting it or when the active item is that same block.
		if (state.blockId==BalancedExchange.blockOfReactivity.cF
			&& (!reactivityBlocksCanBeTransmuted || item.g()==BalancedExchange.blockOfReactivity.cF))
		{
			state.world.a(blockHit.x, blockHit.y, blockHit.z, false);
			// The static counter is read after the first removal and reset to 1 before each
			// further removal, so blocksDestroyed sums whatever each removal leaves in it.
			int blocksDestroyed=BlockOfReactivity.blocksDestroyed;
			BlockOfReactivity.blocksDestroyed=1;
			if (mode==5 && !state.world.I)
			{
				// The area comes from the area upgrade in the amulet's inventory, oriented to the
				// player and offset by blockHit's side positions. Indices 0-1 bound y, 2-3 bound z
				// and 4-5 bound x, as the loops below read them.
				yd areaUpgrade=state.amulet.getAreaOfEffect(state.player,
					ItemStackInventory.findAndCreateInventory(player, UniqueItem.getIdentifier(state.amulet.stack)));
				int[] area=AreaUpgrade.orientateArea(areaUpgrade, state.player);
				for (int i=0; i<area.length; i++)
				{
					area[i]+=blockHit.getPositionOfSide(i);
				}
				// destroy reactivity blocks in the area until none are left
				boolean destroyedSome=true;
				// After each removal every loop stops and the scan restarts from the area's first
				// corner. It ends only when a full pass finds no reactivity block, so blocks
				// changed by earlier removals are still caught.
				while (destroyedSome)
				{
					destroyedSome=false;
					for (int x=area[4]; x<=area[5] && !destroyedSome; x++)
					{
						for (int y=area[0]; y<=area[1] && !destroyedSome; y++)
						{
							for (int z=area[2]; z<=area[3] && !destroyedSome; z++)
							{
								if (state.world.a(x, y, z)==BalancedExchange.blockOfReactivity.cF)
								{
									state.world.a(x, y, z, false);
									blocksDestroyed+=BlockOfReactivity.blocksDestroyed;
									BlockOfReactivity.blocksDestroyed=1;
									destroyedSome=true;
								}
							}
						}
					}
				}
			}
			// The fixed recharge of 2 ignores setRechargeTime, and the message appears only when
			// more than 50 blocks were destroyed.
			state.amulet.setRechargeTime(2);
			if (blocksDestroyed>50) Logger.sendLogToPlayer(player, "Destroyed "+blocksDestroyed+" blocks");
			return true;
		}
		TransmutationBlockPos.TransmutationResult result=new TransmutationBlockPos.TransmutationResult();
		// Modes outside 0 to 5 fall back to the single-block transmutation; mode 6 has already
		// returned above.
		if (mode==0) blockHit.getTransmutation(state, result);
		else if (mode==1) blockHit.getTransmutationChain(state, maximumChainLength, result);
		else if (mode==2) blockHit.getTransmutationArea(state, result, false);
		else if (mode==3) blockHit.getTransmutationArea(state, result, true);
		else if (mode==4) blockHit.getTransmutationConfinedChain(state, result);
		else if (mode==5) blockHit.getTransmutationConversion(state, result);
		else blockHit.getTransmutation(state, result);
		if (result.blocks.size()<1)
		{
			displayResultData(state, result);
			return false;
		}
		// A null first entry is handled without placement: stored matter is updated, the dropped
		// items are spawned toward the player and the recharge is set.
		if (result.blocks.get(0)==null)
		{
			amulet.setStoredMatter(state.currentMatter+result.matterGained);
			dropItemStacks(result.itemsDropped, state.player, blockHit);
			setRechargeTime(state, result);
			return true;
		}
		if (!world.I)
		{
			// Dropped stacks are consumed into the amulet first and the same list is sent in a
			// packet, then stored matter is updated. This happens only when world.I is false.
			amulet.consumeItemStacks(result.itemsDropped, state.player, false, blockHit.x, blockHit.y, blockHit.z);
			PacketHandler.sendConsumeStacksPacket(BalancedExchange.channel, amulet.getIdentifier(), result.itemsDropped,
				blockHit.x, blockHit.y, blockHit.z, player);
			amulet.setStoredMatter(state.currentMatter+result.matterGained);
		}
		if (!world.I)
		{
			// The metadata and proxy fields are captured once. Before each placement they are
			// restored, so changes placeBlockAt makes to the proxy don't carry over to the next
			// position.
			int itemMetadata=item.a(proxy.k());
			aqw block=aqw.s[item.g()];
			int proxyId=proxy.d;
			int proxyMetadata=proxy.k();
			for (int i=0; i<result.blocks.size(); i++)
			{
				TransmutationBlockPos blockPos=result.blocks.get(i);
				// When the active block is a Radiation block, state.world.i is called at the
				// position instead of placing it.
				if (block instanceof BlockOfReactivity.Radiation)
				{
					state.world.i(blockPos.x, blockPos.y, blockPos.z);
				}
				else
				{
					int placedMetadata=block.a(state.world, blockPos.x, blockPos.y, blockPos.z, sideHit, 0.5F, 0.5F, 0.5F, itemMetadata);
					proxy.b=1;
					proxy.d=proxyId;
					proxy.b(proxyMetadata);
					if (item.placeBlockAt(proxy, state.player, state.world, blockPos.x, blockPos.y, blockPos.z, sideHit,
						0.5F, 0.5F, 0.5F, placedMetadata))
					{
						// Runs only after a successful placement, at the block centre (+0.5 on
						// each axis), using values taken from block.cS.
						state.world.a(blockPos.x+0.5F, blockPos.y+0.5F, blockPos.z+0.5F, block.cS.b(),
							(block.cS.c()+1.0F)/2.0F, block.cS.d()*0.8F);
					}
				}
			}
			displayResultData(state, result);
		}
		// Reached whether or not world.I is set, so both sides record the same recharge time.
		setRechargeTime(state, result);
		return true;
	}

	public static void setRechargeTime(TransmutationBlockPos.TransmutationState state, TransmutationBlockPos.TransmutationResult result)
	{
		// The recharge is sqrt(matterInvolved) times rechargeScale times the recharge efficiency,
		// truncated and then raised to at least minimumRechargeTime. Example: 400 matter with
		// scale and efficiency 1 gives 20; 9 matter gives 3, which becomes 4.
		int amount=(int)(Math.sqrt(result.matterInvolved)*rechargeScale*state.amulet.getRechargeEfficiency(state.player));
		if (amount<minimumRechargeTime) amount=minimumRechargeTime;
		state.amulet.setRechargeTime(amount);
	}
    
    /**
     * Steps one axis from start's truncated coordinate to end's, one unit at a time and inclusive
     * of both ends. At each step it asks start.b, c or d (picked by axis) with end and the
     * coordinate for the current point.
     */
    private static class BlockTrace
    {
    	public int axis;
    	private asz start,end,current;
    	private int index, startAxisPos, endAxisPos, increment;
    	
    	private int getPos(asz coords)
    	{
    		if (axis==0)
    		{
    			return (int)coords.c;
    		}
    		else if (axis==1)
    		{
    			return (int)coords.d;
    		}
    		else
    		{
    			return (int)coords.e;
    		}
    	}
    	
    	public BlockTrace(asz start, asz end, int axis)
    	{
    		this.axis=axis;
    		this.start=start;
    		this.end=end;

			startAxisPos=getPos(start);
			endAxisPos=getPos(end);
    		if (startAxisPos<endAxisPos)
			{
				increment=1;
			}
    		else 
			{
				increment=-1;
			}
    		// index starts one step before zero so that the constructor's nextBlock lands on
    		// startAxisPos. For start 5 and end 8 it visits 5, 6, 7 and 8, then current becomes
    		// null.
    		index=-increment;
    		nextBlock();
    	}
    	
    	public asz nextBlock()
    	{
        	if (startAxisPos+index==endAxisPos) 
        	{
        		return current=null;
        	}

        	index+=increment;
        	if (axis==0)
        	{
        		return current=start.b(end, startAxisPos+index);
        	}
    		else if (axis==1)
    		{
    			return current=start.c(end, startAxisPos+index);
    		}
    		else
    		{
    			return current=start.d(end, startAxisPos+index);
    		}
    	}
    	
    	public asz getCurrentBlock()
    	{
    		return current;
    	}
    	
    	public double getLength()
    	{
    		// An exhausted trace reports infinity so that it loses every comparison in
    		// findFreeSpace.
    		if (current==null) return Double.POSITIVE_INFINITY;
    		return start.d(current);
    	}
    }
    
	public static boolean isFreeSpace (abv world, asz free)
    {
		// Coordinates are rounded to the nearest integer. A position counts as free when no block
		// is registered for the id or that block's isAirBlock is true.
		int id=world.a((int)Math.round(free.c),(int)Math.round(free.d),(int)Math.round(free.e));
		return (aqw.s[id] == null || aqw.s[id].isAirBlock(world, (int)Math.round(free.c), (int)Math.round(free.d), (int)Math.round(free.e)));
    }
	
    /** Finds the nearest free space on the way from the specified block towards the player.
     * Falls back to the player's position if no free space was found.
     */
    public static asz findFreeSpace(ue player, int x, int y, int z)
    {
    	abv world=player.q;
    	asz source=asz.a(x, y, z);
    	asz rayCast=player.q.V().a(player.u,player.v,player.w);
    	BlockTrace xT=new BlockTrace(source,rayCast,0);
    	BlockTrace yT=new BlockTrace(source,rayCast,1);
    	BlockTrace zT=new BlockTrace(source,rayCast,2);

    	while (xT.getCurrentBlock()!=null && !isFreeSpace (world, xT.getCurrentBlock())) xT.nextBlock();
       	while (yT.getCurrentBlock()!=null && !isFreeSpace (world, yT.getCurrentBlock())) yT.nextBlock();
       	while (zT.getCurrentBlock()!=null && !isFreeSpace (world, zT.getCurrentBlock())) zT.nextBlock();
    	// The trace with the smallest length wins, and on equal lengths the later axis wins. When
    	// all three run out, every length is infinite, every comparison fails and zT's null
    	// current is returned; callers replace it with the player position.
    	if (xT.getLength()<yT.getLength())
    	{
    		if (xT.getLength()<zT.getLength())
    		{
    			if (Double.isInfinite(xT.getLength()))
    			{
    				return rayCast;
    			}
    			else
    			{
        			return xT.getCurrentBlock();
    			}
    		}
    		else
    		{
    			return zT.getCurrentBlock();
    		}
    	}
    	else
    	{
    		if (yT.getLength()<zT.getLength())
    		{
    			return yT.getCurrentBlock();
    		}
    		else
    		{
    			return zT.getCurrentBlock();
    		}
    	}
    }
    
    public static void dropItemStacks(ArrayList<yd> drops, ue player, BlockPos blockPos)
    {
        abv world=player.q;
        // The target is computed before the world.I and "doTileDrops" check, with the player
        // position as fallback.
        asz targetPos = findFreeSpace(player, blockPos.x, blockPos.y, blockPos.z);
        if (targetPos==null) targetPos = player.q.V().a(player.u,player.v,player.w);
        
        if (!world.I && world.O().b("doTileDrops"))
        {
        	for (int i=0; i<drops.size(); i++)
        	{
        		float f = 0.7F;
		        // Each offset is nextFloat * 0.7 + 0.15, so every drop lands between 0.15 and 0.85
		        // of a block from the target corner.
		        double d0 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
		        double d1 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
		        double d2 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
		        sr entityitem = new sr(world, targetPos.c + d0, targetPos.d + d1, targetPos.e + d2, drops.get(i));
		        entityitem.b = 10;
		        world.d(entityitem);
        	}
        }
    }

	public static void dropItemStack(yd droppedItem, ue player, int x, int y, int z)
	{
        abv world=player.q;

        // Same placement as dropItemStacks, but for a single stack.
        asz targetPos = findFreeSpace(player, x, y, z);
        if (targetPos==null) targetPos = player.q.V().a(player.u,player.v,player.w);
        
        if (!world.I && world.O().b("doTileDrops"))
        {
    		float f = 0.7F;
	        double d0 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
	        double d1 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
	        double d2 = (double)(world.s.nextFloat() * f) + (double)(1.0F - f) * 0.5D;
	        sr entityitem = new sr(world, targetPos.c + d0, targetPos.d + d1, targetPos.e + d2, droppedItem);
	        entityitem.b = 10;
	        world.d(entityitem);
        }
	}

	public static ArrayList<yd> creatableItemsServerSide = new ArrayList();

	public void a(yd stack, ue player, List list, boolean advanced)
	{
		AmuletStack amulet=new AmuletStack(stack);
		// Tooltip lines. The efficiencies are shown inverted: creation efficiency 1.25 prints
		// "Efficiency: 80%" and recharge efficiency 0.5 prints "Recharge rate: 2.0". Values at or
		// below 0.001 are skipped, which avoids dividing by them.
		list.add(a.n+"Transmuting into "+amulet.getActiveItem().s());
		
		ItemStackInventory inventory=ItemStackInventory.findAndCreateInventory(player, amulet.getIdentifier());
		
		double efficiency = amulet.getCreationEfficiency(player);
		if (efficiency>0.001) list.add(a.h+String.format("Efficiency: %d%%", (int)(100.0/efficiency)));
		efficiency = amulet.getRechargeEfficiency(player);
		if (efficiency>0.001) list.add(a.h+String.format("Recharge rate: %.1f", 1.0/efficiency));
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.rangeUpgrade.cv)) list.add(a.h+"Increased range");
		if (AmuletStack.hasSilkTouch(inventory)) list.add(a.h+"Silk touch");
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.productivityUpgrade.cv)) list.add(a.h+"Increases productivity");
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.surveyorUpgrade.cv)) list.add(a.h+"Can survey areas");
		// This upgrade is looked up by the block id .cF, while the others use item ids .cv.
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.blockOfStability.cF)) list.add(a.h+"Reforms transmutated blocks");
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.chainUpgrade.cv)) list.add(a.h+"Chain transmutation");
		if (AmuletStack.hasUpgrade(inventory, BalancedExchange.areaUpgrade.cv)) BalancedExchange.areaUpgrade.a(amulet.getAreaOfEffect(player, inventory), player, list, advanced);
	}

	public void open(ue player, yd stack, abv world)
	{
		// Identifiers must be ensured first; the GUI with id 1 opens only when world.I is false,
		// at the player's truncated coordinates.
		if (!Common.ensureInventoryIdentifiers(player, player.bn, stack, -1)) return;

		if (world.I) return;

		player.openGui(BalancedExchange.instance, 1, world, (int)player.u, (int)player.v, (int)player.w);
	}
	
	public yb t() 
	{
		return this;
	}
	
	public boolean u()
	{
		return true;
	}
	
	public yd getContainerItemStack(yd itemStack) 
	{
		return itemStack;
	}
	
	public boolean j(yd itemStack)
	{
		return false;
	}
	
	@Override
	public Integer getPreferreredStack(ContainerStack container, int clickedStackId) 
	{
		// Always prefers stack 0, whatever stack was clicked.
		return 0;
	}

	@Override
	public StackableContainer openContainer(ue player, mn parentInventory, yd stack, int stackId)
	{
		// Steps run in order: identifiers are ensured, a container already open for this same
		// amulet identifier returns null to avoid opening it twice, and a missing inventory also
		// returns null.
		if (!Common.ensureInventoryIdentifiers(player, parentInventory, stack, stackId)) return null;
		// the container of this amulet is already open
		if (player.bp instanceof ContainerStack
			&& ((ContainerStack)player.bp).getContainer(0) instanceof AmuletContainer
			&& ((ContainerStack)player.bp).getContainer(0).getId().equals(UniqueItem.getIdentifier(stack))) return null;
		ItemStackInventory inventory=ItemStackInventory.findAndCreateInventory(player, UniqueItem.getIdentifier(stack));
		if (inventory==null) return null;
		return new AmuletContainer(inventory);
	}

	public int getInventorySize(yd stack) 
	{
		// The amulet's inventory has three slots; the override methods below return false and
		// leave loading and saving to the caller.
		return 3;
	}

	public boolean overrideLoadInventory(yd[] inventory, yd stack) 
	{
		return false;
	}

	public boolean overrideSaveInventory(yd[] inventory, yd stack) 
	{
		return false;
	}

    /**
     * Walks creatableItems in list order to the first entry whose consumed cost fits matter, then
     * returns m() of the entry shift places further on, clamped to the last. Example: size 5,
     * first affordable at 2, shift 4 gives index 6, so the last entry is used. Returns null when
     * nothing is affordable or the list is empty.
     */
    public static yd getAffordableItem(AmuletStack amulet, int matter, int shift)
    {
    	for (int i=0;i<creatableItems.size();i++)
    	{
    		if (AmuletStack.getMPBConsumed(creatableItems.get(i))<=matter)
    		{
    			if (i+shift>=creatableItems.size())	return creatableItems.get(creatableItems.size()-1).m();
    			return creatableItems.get(i+shift).m();
    		}
    	}
    	return null;
    }
    
    public static int getNextAffordableItemShift(AmuletStack amulet, int matter, int shift)
    {
    	// Advances shift by one and returns it while the first affordable index plus shift stays
    	// inside the list; otherwise returns 0 to wrap around. Example: first affordable at 1,
    	// size 5: shift 2 becomes 3 (index 4), while shift 3 becomes 4, reaching 5, so 0 is
    	// returned. It also returns 0 when nothing is affordable.
    	shift++;
    	for (int i=0;i<creatableItems.size();i++)
    	{
    		if (AmuletStack.getMPBConsumed(creatableItems.get(i))<=matter)
    		{
    			if (i+shift>=creatableItems.size()) return 0;
    			return shift;
    		}
    	}
    	return 0;
    }

    /**
     * Ordered list that both affordability searches read; its order decides which item counts as
     * the first affordable one.
     */
    public static ArrayList<yd> creatableItems = new ArrayList();
}
