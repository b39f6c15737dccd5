/*
 * Draws the chest with the vanilla ModelChest and the mod's own texture. The tile entity's
 * metadata picks a yaw of 180, 90, -90 or 0 degrees. The previous and current lid angles are
 * blended by partialTicks and eased before they set the model lid's rotation.
 */
package brad16840.balancedexchange.blocks;

import net.minecraft.client.model.ModelChest;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Draws the transmutation chest with a vanilla chest model, turned to its facing and with the lid
 * opened by the tile entity's lid angle.
 */
public class TransmutationChestRenderer extends TileEntitySpecialRenderer
{
	private static final ResourceLocation texture = new ResourceLocation("balancedexchange", "textures/models/transmutation_chest.png");
	private ModelChest model = new ModelChest();

	@Override
	public void func_147500_a(TileEntity entity, double x, double y, double z, float partialTicks)
	{
		TransmutationChestTileEntity chest = (TransmutationChestTileEntity) entity;
		// With no world, metadata 2 is assumed, which gives 180 degrees.
		int meta = chest.field_145850_b == null ? 2 : chest.func_145832_p();
		int angle = meta == 2 ? 180 : meta == 4 ? 90 : meta == 5 ? -90 : 0;

		this.func_147499_a(texture);
		GL11.glPushMatrix();
		GL11.glEnable(GL12.GL_RESCALE_NORMAL);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		// The +1 on y and z offsets the scale by (1, -1, -1) below, which flips the model's y and
		// z axes.
		GL11.glTranslatef((float) x, (float) y + 1.0F, (float) z + 1.0F);
		GL11.glScalef(1.0F, -1.0F, -1.0F);
		// Rotating between these two translations turns the model about the block's centre rather
		// than its corner.
		GL11.glTranslatef(0.5F, 0.5F, 0.5F);
		GL11.glRotatef((float) angle, 0.0F, 1.0F, 0.0F);
		GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
		// Example: both angles at 0.5 give 1 - 0.5 = 0.5, then 1 - 0.5^3 = 0.875, so the lid turns
		// 0.875 of a quarter turn; an angle of 0 keeps it shut.
		float lid = 1.0F - (chest.prevLidAngle + (chest.lidAngle - chest.prevLidAngle) * partialTicks);
		lid = 1.0F - lid * lid * lid;
		this.model.field_78234_a.field_78795_f = -(lid * (float) Math.PI / 2.0F);
		this.model.func_78231_a();
		// The state change is undone before popping, so later rendering is unaffected.
		GL11.glDisable(GL12.GL_RESCALE_NORMAL);
		GL11.glPopMatrix();
	}
}
