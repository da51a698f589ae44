/*
 * Hooks method_61737 of class_9892 at both ends: at its start the PRE event can stop it with a
 * result of 0, and at its end DETONATE receives entities found around field_52623, along with
 * field_52622 and this instance.
 */
package me.telnero.catoapi.mixin;

import java.util.List;

import me.telnero.catoapi.event.EventResult;
import me.telnero.catoapi.event.types.common.ExplosionEvent;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9892.class)
public abstract class ExplosionMixin {

    @Shadow @Final private class_3218 field_52622;
    @Shadow @Final private class_243 field_52623;
    @Shadow @Final private float field_52625;

    /**
     * Setting a return value at HEAD skips the whole body, so the TAIL hook below is not reached
     * and DETONATE fires only for uninterrupted runs.
     */
    @Inject(method = "method_61737", at = @At("HEAD"), cancellable = true)
    private void onExplode(CallbackInfoReturnable<Integer> cir) {
        // The cast through Object is needed because this mixin class is not a class_9892 at
        // compile time.
        class_9892 explosion = (class_9892) (Object) this;
        EventResult result = ExplosionEvent.PRE.invoker().process(field_52622, explosion);

        if (result.interrupts()) cir.setReturnValue(0);
    }

    @Inject(method = "method_61737", at = @At("TAIL"))
    private void onExplodeTail(CallbackInfoReturnable<Integer> cir) {
        // Living entities within twice the blast radius of the center
        double reach = field_52625 * 2.0;
        double x = field_52623.method_10216();
        double y = field_52623.method_10214();
        double z = field_52623.method_10215();
        // The box is a cube prefilter; the predicate then keeps a sphere by squared distance, e.g.
        // field_52625 of 4 gives reach 8 and a limit of 64.
        List<class_1297> affectedEntities = field_52622.method_8333(null, new class_238(
                x - reach, y - reach, z - reach,
                x + reach, y + reach, z + reach
        ), entity -> entity.method_5805() && entity.method_5649(x, y, z) <= reach * reach);

        ExplosionEvent.DETONATE.invoker().process(field_52622, (class_9892) (Object) this, affectedEntities);
    }
}
