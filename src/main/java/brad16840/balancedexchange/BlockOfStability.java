/*
 * Defines a block that passes 25 to c and 1000 to b in its constructor and registers a single
 * icon.
 */
package brad16840.balancedexchange;

import unnamed.ajz;
import unnamed.aqw;
import unnamed.ms;
import unnamed.wv;

public class BlockOfStability
extends aqw
{
	public BlockOfStability(int id)
	{
		super(id, ajz.f);
		this.a(wv.b);
		c(25f);
		b(1000f);
		a(l);
		c("blockOfStability");
	}
	
	// Registers the block icon
	public void a(ms iconRegister)
	{
		cW = iconRegister.a("balancedexchange:blockofstability");
	}
}
