/*
 * Registers transmutation values for blocks and items. Each call turns a Block, Item or String
 * into a descriptor id and stores an entry of metadata, consumed value and created value in both
 * AmuletOfTransmutation.MPB_ServerSide and AmuletOfTransmutation.MPB. While
 * settingOverriddenMPBValues is set, it also records the id and metadata in overriddenMPBValues.
 * The two shorter overloads fill in the wildcard metadata, and the one-value form uses the same
 * number for consumed and created. setDefaultMPBValues feeds a fixed table through these overloads
 * and then marks three items dispensable.
 */
package brad16840.balancedexchange;

import brad16840.balancedexchange.items.AmuletOfTransmutation;
import brad16840.common.Logger;

import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraftforge.oredict.OreDictionary;

/**
 * Holds only static methods and keeps no state of its own; every write goes into
 * AmuletOfTransmutation's static maps.
 */
public class MPBValues {
	
	/**
	 * Example: setMPBValue(block, 12) becomes setMPBValue(block, OreDictionary.WILDCARD_VALUE, 12,
	 * 12), so one entry with consumed 12 and created 12 is stored under the wildcard metadata key.
	 */
	public static void setMPBValue(Object thing, int value)
	{
		setMPBValue(thing, OreDictionary.WILDCARD_VALUE, value, value);
	}
	
	/**
	 * Keeps consumed and created apart but, like the one-value form, stores under
	 * OreDictionary.WILDCARD_VALUE; for example (thing, 264, 0) stores consumed 264 and created 0.
	 */
	public static void setMPBValue(Object thing, int consumed, int created)
	{
		setMPBValue(thing, OreDictionary.WILDCARD_VALUE, consumed, created);
	}
	
	/**
	 * Any other argument type, or a Block or Item for which AmuletStack.getDescriptor returns
	 * null, leaves id null and is rejected below with a warning and no map change. A second call
	 * for the same id and metadata replaces the earlier entry, so the last call wins.
	 */
	public static void setMPBValue(Object thing, int metadata, int consumed, int created)
	{
		String id = null;
		
		if(thing instanceof Block)
		{
			id = AmuletStack.getDescriptor((Block)thing);
		}
		else if(thing instanceof Item)
		{
			id = AmuletStack.getDescriptor((Item)thing);
		}
		else if(thing instanceof String)
		{
			id = (String) thing;
		}
		
		if(id == null)
		{
			Logger.logger.warn("setMPBValue called with an invalid type");
			return;
		}
		
		// The override set is filled only while this flag is true, yet the same values reach both
		// maps either way, so the flag's state at call time alone decides whether a value is
		// recorded as overridden.
		if(AmuletOfTransmutation.settingOverriddenMPBValues)
		{
			// Creates the per-id set on first use; adding a metadata that is already there leaves
			// the set unchanged.
			if(!AmuletOfTransmutation.overriddenMPBValues.containsKey(id))
			{
				AmuletOfTransmutation.overriddenMPBValues.put(id, new HashSet<Integer>());
			}
			AmuletOfTransmutation.overriddenMPBValues.get(id).add(metadata);
		}
		
		// Only MPB_ServerSide is tested, and both inner maps are created together here, so the two
		// outer maps are expected to gain each id at the same time; the two get calls below rely
		// on that.
		if(!AmuletOfTransmutation.MPB_ServerSide.containsKey(id))
		{
			AmuletOfTransmutation.MPB_ServerSide.put(id, new HashMap<Integer, AmuletOfTransmutation.MPBEntry>());
			AmuletOfTransmutation.MPB.put(id, new HashMap<Integer, AmuletOfTransmutation.MPBEntry>());
		}
		
		// Each map receives its own MPBEntry built from the same three numbers, so the two maps
		// never share an entry object.
		AmuletOfTransmutation.MPB_ServerSide.get(id).put(metadata, new AmuletOfTransmutation.MPBEntry(metadata, consumed, created));
		AmuletOfTransmutation.MPB.get(id).put(metadata, new AmuletOfTransmutation.MPBEntry(metadata, consumed, created));
	}
	
	/**
	 * Order matters only for duplicates, because a later call for the same id and metadata
	 * overwrites an earlier one. Every call here passes a Block or Item constant, so all go
	 * through the descriptor path, and each is recorded as overridden if the flag happens to be
	 * set while this runs.
	 */
	public static void setDefaultMPBValues()
	{
		//Blocks
		setMPBValue(Blocks.field_150400_ck, 12);
		setMPBValue(Blocks.field_150487_bG, 12);
		setMPBValue(Blocks.field_150336_V, 32);
		setMPBValue(Blocks.field_150389_bf, 48);
		setMPBValue(Blocks.field_150347_e, 1);
		setMPBValue(Blocks.field_150463_bK, 2);
		setMPBValue(Blocks.field_150401_cl, 12);
		setMPBValue(Blocks.field_150346_d, 1);
		// Two-value calls take consumed first and created second; here both are 1.
		setMPBValue(Blocks.field_150334_T, 1, 1);
		setMPBValue(Blocks.field_150373_bw, 32);
		setMPBValue(Blocks.field_150377_bs, 64, 64);
		setMPBValue(Blocks.field_150422_aJ, 24);
		setMPBValue(Blocks.field_150396_be, 32);
		setMPBValue(Blocks.field_150359_w, 3);
		setMPBValue(Blocks.field_150426_aN, 64);
		setMPBValue(Blocks.field_150351_n, 2);
		setMPBValue(Blocks.field_150405_ch, 32);
		setMPBValue(Blocks.field_150481_bH, 12);
		setMPBValue(Blocks.field_150364_r, 32);
		setMPBValue(Blocks.field_150363_s, 32);
		setMPBValue(Blocks.field_150341_Y, 16);
		setMPBValue(Blocks.field_150424_aL, 1);
		setMPBValue(Blocks.field_150385_bj, 4);
		setMPBValue(Blocks.field_150386_bk, 4);
		setMPBValue(Blocks.field_150387_bl, 6);
		setMPBValue(Blocks.field_150476_ad, 12);
		setMPBValue(Blocks.field_150343_Z, 16, 32);
		setMPBValue(Blocks.field_150344_f, 8);
		setMPBValue(Blocks.field_150370_cb, 192);
		setMPBValue(Blocks.field_150354_m, 1);
		setMPBValue(Blocks.field_150322_A, 1);
		// Consumed is -1 and created is 2 here; setMPBValue stores negative numbers as given, with
		// no range check.
		setMPBValue(Blocks.field_150372_bz, -1, 2);
		setMPBValue(Blocks.field_150425_aM, 1);
		setMPBValue(Blocks.field_150485_bF, 12);
		setMPBValue(Blocks.field_150399_cn, 4);
		setMPBValue(Blocks.field_150406_ce, 32);
		setMPBValue(Blocks.field_150348_b, 1);
		setMPBValue(Blocks.field_150417_aV, 1);
		setMPBValue(Blocks.field_150390_bg, 6);
		setMPBValue(Blocks.field_150333_U, -1, 1);
		setMPBValue(Blocks.field_150446_ar, -1, 2);
		setMPBValue(Blocks.field_150376_bx, 16);
		setMPBValue(Blocks.field_150325_L, 8);
		// A run of entries from here passes a non-zero consumed value with created 0, for example
		// consumed 264 and created 0.
		setMPBValue(Blocks.field_150408_cc, 264, 0);
		setMPBValue(Blocks.field_150338_P, 12, 0);
		setMPBValue(Blocks.field_150434_aF, 32, 0);
		setMPBValue(Blocks.field_150404_cg, 12, 0);
		setMPBValue(Blocks.field_150435_aG, 32, 0);
		setMPBValue(Blocks.field_150330_I, 1, 0);
		setMPBValue(Blocks.field_150319_E, 264, 0);
		setMPBValue(Blocks.field_150398_cm, 1, 0);
		setMPBValue(Blocks.field_150318_D, 2056, 0);
		setMPBValue(Blocks.field_150349_c, 1, 0);
		setMPBValue(Blocks.field_150432_aD, 4, 0);
		setMPBValue(Blocks.field_150468_ap, 8, 0);
		setMPBValue(Blocks.field_150362_t, 1, 0);
		setMPBValue(Blocks.field_150361_u, 1, 0);
		setMPBValue(Blocks.field_150428_aP, 41, 0);
		setMPBValue(Blocks.field_150374_bv, 256, 0);
		setMPBValue(Blocks.field_150391_bh, 16, 0);
		setMPBValue(Blocks.field_150423_aK, 32, 0);
		setMPBValue(Blocks.field_150448_aq, 96, 0);
		setMPBValue(Blocks.field_150328_O, 1, 0);
		setMPBValue(Blocks.field_150337_Q, 12, 0);
		setMPBValue(Blocks.field_150379_bu, 256, 0);
		setMPBValue(Blocks.field_150429_aA, 52, 0);
		setMPBValue(Blocks.field_150436_aH, 8, 0);
		setMPBValue(Blocks.field_150345_g, 1, 0);
		setMPBValue(Blocks.field_150329_H, 1, 0);
		setMPBValue(Blocks.field_150478_aa, 9, 0);
		setMPBValue(Blocks.field_150437_az, 52, 0);
		setMPBValue(Blocks.field_150321_G, 4, 0);
		setMPBValue(Blocks.field_150327_N, 1, 0);
		// Several entries in this run set created above consumed, for example consumed 32 and
		// created 72.
		setMPBValue(Blocks.field_150365_q, 32, 72);
		setMPBValue(Blocks.field_150482_ag, 8192, 16840);
		setMPBValue(Blocks.field_150412_bA, 4096, 9216);
		setMPBValue(Blocks.field_150449_bY, 32, 72);
		setMPBValue(Blocks.field_150369_x, 24, 54);
		setMPBValue(Blocks.field_150439_ay, 240, 0);
		setMPBValue(Blocks.field_150450_ax, 192, 288);
		setMPBValue(Blocks.field_150366_p, 192, 512);
		setMPBValue(Blocks.field_150352_o, 1536, 4096);
		setMPBValue(Blocks.field_150402_ci, 288);
		setMPBValue(Blocks.field_150484_ah, 73728);
		setMPBValue(Blocks.field_150475_bE, 2304);
		setMPBValue(Blocks.field_150340_R, 18432);
		setMPBValue(Blocks.field_150407_cf, 162, 0);
		setMPBValue(Blocks.field_150339_S, 2304);
		setMPBValue(Blocks.field_150368_y, 54);
		setMPBValue(Blocks.field_150371_ca, 128);
		setMPBValue(Blocks.field_150451_bX, 432);
		
		//Items
		setMPBValue(Items.field_151034_e, 4);
		setMPBValue(Items.field_151032_g, 10);
		setMPBValue(Items.field_151168_bH, 56);
		setMPBValue(Items.field_151104_aV, 48, -123);
		setMPBValue(Items.field_151082_bd, 25);
		setMPBValue(Items.field_151065_br, 72);
		setMPBValue(Items.field_151072_bj, 144);
		setMPBValue(Items.field_151124_az, 40);
		setMPBValue(Items.field_151103_aS, 18);
		setMPBValue(Items.field_151122_aG, 36);
		setMPBValue(Items.field_151031_f, 12);
		setMPBValue(Items.field_151054_z, 6);
		setMPBValue(Items.field_151025_P, 54);
		setMPBValue(Items.field_151067_bt, 147, -123);
		setMPBValue(Items.field_151118_aC, 8);
		setMPBValue(Items.field_151133_ar, 768);
		setMPBValue(Items.field_151105_aU, 854);
		setMPBValue(Items.field_151172_bF, 44);
		setMPBValue(Items.field_151146_bM, 64);
		setMPBValue(Items.field_151066_bu, 1792, -123);
		setMPBValue(Items.field_151076_bf, 24);
		setMPBValue(Items.field_151119_aD, 8);
		setMPBValue(Items.field_151044_h, 32);
		setMPBValue(Items.field_151083_be, 32);
		setMPBValue(Items.field_151077_bg, 20);
		setMPBValue(Items.field_151101_aQ, 32);
		setMPBValue(Items.field_151157_am, 32);
		setMPBValue(Items.field_151106_aX, 5);
		setMPBValue(Items.field_151045_i, 8192);
		setMPBValue(Items.field_151100_aR, 6);
		setMPBValue(Items.field_151110_aK, 16);
		setMPBValue(Items.field_151166_bC, 256);
		setMPBValue(Items.field_151061_bv, 200);
		setMPBValue(Items.field_151079_bi, 128);
		setMPBValue(Items.field_151008_G, 4);
		setMPBValue(Items.field_151071_bq, 44);
		setMPBValue(Items.field_151152_bP, 12);
		setMPBValue(Items.field_151059_bz, 36);
		setMPBValue(Items.field_151115_aP, 25);
		setMPBValue(Items.field_151145_ak, 2);
		// The four-argument form stores under metadata 0 only, not the wildcard, with consumed 258
		// and created 258.
		setMPBValue(Items.field_151033_d, 0, 258, 258);
		setMPBValue(Items.field_151162_bE, 24, -123);
		setMPBValue(Items.field_151073_bk, 1024);
		setMPBValue(Items.field_151069_bo, 2);
		setMPBValue(Items.field_151114_aO, 16);
		setMPBValue(Items.field_151153_ao, 1820);
		setMPBValue(Items.field_151150_bK, 1860);
		setMPBValue(Items.field_151043_k, 2048);
		setMPBValue(Items.field_151074_bl, 227);
		setMPBValue(Items.field_151016_H, 4);
		setMPBValue(Items.field_151139_aw, 1536, -123);
		setMPBValue(Items.field_151042_j, 256);
		setMPBValue(Items.field_151160_bD, 44, -123);
		setMPBValue(Items.field_151129_at, 1024);
		setMPBValue(Items.field_151058_ca, 32);
		setMPBValue(Items.field_151116_aA, 12);
		setMPBValue(Items.field_151064_bs, 88);
		setMPBValue(Items.field_151127_ba, 4);
		setMPBValue(Items.field_151081_bc, 4);
		setMPBValue(Items.field_151117_aB, 1024);
		setMPBValue(Items.field_151143_au, 1280);
		setMPBValue(Items.field_151009_A, 30);
		setMPBValue(Items.field_151130_bT, 1);
		setMPBValue(Items.field_151156_bN, 32784);
		setMPBValue(Items.field_151075_bm, 16, -123);
		setMPBValue(Items.field_151121_aF, 8);
		setMPBValue(Items.field_151170_bI, 256);
		setMPBValue(Items.field_151147_al, 25);
		setMPBValue(Items.field_151174_bG, 44);
		setMPBValue(Items.field_151158_bO, 56);
		setMPBValue(Items.field_151080_bb, 8);
		setMPBValue(Items.field_151128_bU, 32);
		setMPBValue(Items.field_151137_ax, 48);
		setMPBValue(Items.field_151120_aE, 8);
		setMPBValue(Items.field_151078_bh, 2);
		setMPBValue(Items.field_151097_aZ, 0, 512, 512);
		setMPBValue(Items.field_151155_ap, 17, -123);
		setMPBValue(Items.field_151144_bL, 2048, -123);
		setMPBValue(Items.field_151123_aH, 16);
		setMPBValue(Items.field_151126_ay, 1);
		setMPBValue(Items.field_151060_bw, 1820);
		setMPBValue(Items.field_151070_bp, 24);
		setMPBValue(Items.field_151055_y, 4);
		setMPBValue(Items.field_151007_F, 4);
		setMPBValue(Items.field_151102_aT, 8);
		setMPBValue(Items.field_151131_as, 768);
		setMPBValue(Items.field_151015_O, 18);
		setMPBValue(Items.field_151014_N, 4);
		setMPBValue(Items.field_151135_aq, 48, -123);
		
		//Blocks
        setMPBValue(Blocks.field_150357_h, 0, -123);
        setMPBValue(Blocks.field_150326_M, 0, -123);
        setMPBValue(Blocks.field_150332_K, 0, -123);
        setMPBValue(Blocks.field_150427_aO, 0, -123);
        setMPBValue(Blocks.field_150384_bq, 0, -123);
        setMPBValue(Blocks.field_150378_br, 0, -123);
        
        // After the table, three items are registered through
        // AmuletOfTransmutation.addDispensableItem, each by its descriptor and with 0 as the
        // second argument.
        AmuletOfTransmutation.addDispensableItem(AmuletStack.getDescriptor(Items.field_151042_j), 0);
        AmuletOfTransmutation.addDispensableItem(AmuletStack.getDescriptor(Items.field_151043_k), 0);
        AmuletOfTransmutation.addDispensableItem(AmuletStack.getDescriptor(Items.field_151045_i), 0);
	}

}
