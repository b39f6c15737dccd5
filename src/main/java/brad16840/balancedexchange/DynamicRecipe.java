/*
 * Parses text recipes into shapeless recipes. processRecipe splits the text on '>' and adds the
 * amulet's item id as an extra input unless the text starts with '@'. It parses each '+'-separated
 * input with processItem and expands quantities into single-item stacks, allowing 1 to 9 inputs.
 * processItem reads "[quantity x] id [: meta or *]" and stores the parsed meta in lastMetadata,
 * which processRecipe reads right after each call.
 */
package brad16840.balancedexchange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraftforge.oredict.OreDictionary;

public class DynamicRecipe
extends ShapelessRecipes
{
	public String representation;
	
	/**
	 * Written by every successful processItem call; processRecipe must read it before the next
	 * call overwrites it.
	 */
	private static int lastMetadata = 0;
	public static ItemStack processItem(String itemString)
	{
		int quantity = 1;
		int id = 0;
		int meta = 0;
		
		// Example: "2x35:4" gives quantity 2, id 35, meta 4, while "35:*" gives quantity 1 and the
		// wildcard meta.
		String[] parts = itemString.split("x");
		if(parts.length>2) return null;
		if(parts.length==2)
		{
			try
			{
				quantity = Integer.parseInt(parts[0].trim());	
			}
			catch(NumberFormatException e)
			{
				return null;
			}
			itemString = parts[1];
		}
		
		if(quantity<1) return null;
		
		parts = itemString.split(":");
		if(parts.length>2) return null;
		if(parts.length==2)
		{
			if(parts[1].trim().equals("*")) meta = OreDictionary.WILDCARD_VALUE;
			else
			{
				try
				{
					meta = Integer.parseInt(parts[1].trim());	
				}
				catch(NumberFormatException e)
				{
					return null;
				}
			}
			itemString = parts[0];
		}
		
		try
		{
			id = Integer.parseInt(itemString.trim());	
		}
		catch(NumberFormatException e)
		{
			return null;
		}
		
		if(id < 1) return null;

		lastMetadata = meta;
		return new ItemStack(Item.func_150899_d(id), quantity, meta);
	}
	
	public static DynamicRecipe processRecipe(String recipe)
	throws Exception
	{
		ArrayList items = new ArrayList();
		
		recipe = recipe.trim();
		String[] parts = recipe.split(">");
		// Without a leading '@' the text is rebuilt as amulet id + " + " + text, so the amulet
		// becomes one more input; with it, only the '@' is cut off.
		if(recipe.length()>0 && recipe.charAt(0)=='@') parts[0] = parts[0].substring(1);
		else parts = (Item.func_150891_b(BalancedExchange.amulet)+" + "+recipe).split(">");
		
		if(parts.length!=2) throw new Exception("Recipe doesn't have a '>' separator between input and output items");
		
		ItemStack output = processItem(parts[1]);
		if(output==null) throw new Exception("Recipe has an invalid output item \""+parts[1]+"\"");
		
		parts = parts[0].split("\\+");
		
		for(int i=0; i<parts.length; ++i)
		{
			
			ItemStack item = processItem(parts[i]);
			if(item==null) throw new Exception("Recipe has an invalid input item \""+parts[i]+"\"");
			// A stack of quantity n becomes n stacks of quantity 1, so "3x5" uses three of the 9
			// input slots.
			for(int j=0; j<item.field_77994_a; ++j) items.add(new ItemStack(item.func_77973_b(), 1, lastMetadata));
		}
		
		if(items.size() > 9) throw new Exception("Recipe has too many input items (over 9)");
		if(items.size() < 1) throw new Exception("Recipe has no input items");
		
		return new DynamicRecipe(output, items, recipe);
	}
	
	
	public DynamicRecipe(ItemStack result, List ingredients, String rep)
	throws Exception
	{
		super(result, ingredients);
		representation = rep;
	}
}
