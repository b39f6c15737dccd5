// Stand-in for the game (Minecraft 1.7.10, Forge, FML): a container of slots with the slot-click rules.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public List field_75153_a = new ArrayList();
    public List field_75151_b = new ArrayList();
    public int field_75152_c;

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        field_75153_a.add(null);
        return slot;
    }

    public Slot func_75139_a(int index) {
        return (Slot) field_75151_b.get(index);
    }

    public ItemStack func_82846_b(EntityPlayer player, int index) {
        return null;
    }

    public void func_75141_a(int index, ItemStack stack) {
        func_75139_a(index).func_75215_d(stack);
    }

    /** Drops the cursor stack (into the world on the server) and clears it. */
    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        if (inv.func_70445_o() != null) {
            if (!player.field_70170_p.field_72995_K) player.func_71019_a(inv.func_70445_o(), false);
            inv.func_70437_b(null);
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.func_77969_a(b) && ItemStack.func_77970_a(a, b);
    }

    private static void clearEmpty(Slot slot) {
        ItemStack left = slot.func_75211_c();
        if (left != null && left.field_77994_a == 0) slot.func_75215_d(null);
    }

    /**
     * Button 0 left, 1 right. Mode 0: pick up (all / half), place (all / one), merge, or swap with
     * the cursor. Mode 1: shift-click through func_82846_b, repeated while it moves the same item.
     * Slot -999 drops the cursor stack (all / one). Other modes do nothing.
     */
    public ItemStack func_75144_a(int index, int button, int mode, EntityPlayer player) {
        // Only modes 0 and 1 act here; the game also handles hotbar-key swaps, middle-click
        // cloning, Q drops, drag painting and double-click gathering, which this stub ignores.
        if ((button != 0 && button != 1) || (mode != 0 && mode != 1)) return null;
        InventoryPlayer inv = player.field_71071_by;
        ItemStack held = inv.func_70445_o();
        if (index == -999) {
            if (held != null) {
                player.func_71019_a(button == 0 ? held : held.func_77979_a(1), true);
                if (button == 0 || held.field_77994_a == 0) inv.func_70437_b(null);
            }
            return null;
        }
        if (index < 0 || index >= field_75151_b.size()) return null;
        Slot slot = func_75139_a(index);
        if (mode == 1) return shiftClick(player, index, slot);
        ItemStack s = slot.func_75211_c();
        ItemStack result = s == null ? null : s.func_77946_l();
        if (s == null) {
            if (held != null && slot.func_75214_a(held)) {
                int n = Math.min(button == 0 ? held.field_77994_a : 1, slot.func_75219_a());
                slot.func_75215_d(held.func_77979_a(n));
                if (held.field_77994_a == 0) inv.func_70437_b(null);
            }
        } else if (slot.func_82869_a(player)) {
            if (held == null) {
                inv.func_70437_b(slot.func_75209_a(button == 0 ? s.field_77994_a : (s.field_77994_a + 1) / 2));
                clearEmpty(slot);
                slot.func_82870_a(player, inv.func_70445_o());
            } else if (slot.func_75214_a(held)) {
                if (same(s, held)) {
                    int room = Math.min(slot.func_75219_a(), held.func_77976_d()) - s.field_77994_a;
                    int n = Math.min(button == 0 ? held.field_77994_a : 1, room);
                    if (n > 0) {
                        held.field_77994_a -= n;
                        s.field_77994_a += n;
                        if (held.field_77994_a == 0) inv.func_70437_b(null);
                    }
                } else if (held.field_77994_a <= slot.func_75219_a()) {
                    slot.func_75215_d(held);
                    inv.func_70437_b(s);
                }
            } else if (same(s, held) && held.func_77976_d() > 1 && held.field_77994_a + s.field_77994_a <= held.func_77976_d()) {
                // A slot that takes nothing (an output): its whole stack joins the cursor.
                held.field_77994_a += s.field_77994_a;
                slot.func_75209_a(s.field_77994_a);
                clearEmpty(slot);
                slot.func_82870_a(player, held);
            }
        }
        slot.func_75218_e();
        return result;
    }

    private ItemStack shiftClick(EntityPlayer player, int index, Slot slot) {
        ItemStack result = null;
        // The game retries a shift-click by recursion for as long as the slot keeps the moved
        // item; this loop stops after 64 passes or once a pass leaves the slot's stack unchanged.
        for (int guard = 0; guard < 64; guard++) {
            ItemStack before = slot.func_75211_c();
            int size = before == null ? 0 : before.field_77994_a;
            ItemStack moved = func_82846_b(player, index);
            if (moved == null) break;
            result = moved.func_77946_l();
            ItemStack now = slot.func_75211_c();
            if (now == null || now.func_77973_b() != moved.func_77973_b() || (now == before && now.field_77994_a == size)) break;
        }
        return result;
    }

    /** Moves {@code stack} into slots start..end-1: first onto equal stacks, then into one empty slot. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = stack.func_77985_e() ? 0 : 1; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int k = 0; k < end - start && stack.field_77994_a > 0; k++) {
                Slot slot = func_75139_a(reverse ? end - 1 - k : start + k);
                ItemStack t = slot.func_75211_c();
                // same() always demands equal damage, while the game ignores damage here for items
                // without subtypes.
                if (pass == 0 && t != null && same(t, stack)) {
                    int n = Math.min(stack.field_77994_a, stack.func_77976_d() - t.field_77994_a);
                    if (n > 0) {
                        t.field_77994_a += n;
                        stack.field_77994_a -= n;
                        slot.func_75218_e();
                        moved = true;
                    }
                } else if (pass == 1 && t == null && slot.func_75214_a(stack)) {
                    slot.func_75215_d(stack.func_77946_l());
                    stack.field_77994_a = 0;
                    moved = true;
                }
            }
        }
        return moved;
    }
}
