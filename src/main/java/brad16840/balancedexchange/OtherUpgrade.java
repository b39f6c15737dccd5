package brad16840.balancedexchange;

import unnamed.ms;
import unnamed.wv;
import unnamed.yb;

/**
 * Item whose icon path is given per instance and registered when icons load.
 */
public class OtherUpgrade
extends yb
{
	private String image;
	
	public OtherUpgrade(int par1, String imageLocation, String unlocalizedName)
	{
		super(par1);
		image = imageLocation;
		this.d(1);
		this.a(wv.f);
		b(unlocalizedName);
	}
	
	// Registers the item icon
	public void a(ms par1IconRegister)
	{
		this.cz = par1IconRegister.a(image);
	}
}
