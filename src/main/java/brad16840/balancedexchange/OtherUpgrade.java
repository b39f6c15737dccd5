/*
 * Defines a simple item that registers the icon path given to its constructor and passes the given
 * name to b.
 */
package brad16840.balancedexchange;

import unnamed.ms;
import unnamed.wv;
import unnamed.yb;

public class OtherUpgrade
extends yb
{
	private String image;
	
	public OtherUpgrade(int id, String imageLocation, String unlocalizedName)
	{
		super(id);
		image = imageLocation;
		this.d(1);
		this.a(wv.f);
		b(unlocalizedName);
	}
	
	// Registers the item icon
	public void a(ms iconRegister)
	{
		this.cz = iconRegister.a(image);
	}
}
