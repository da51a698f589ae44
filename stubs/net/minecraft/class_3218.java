// Stand-in for Minecraft's server world (class_3218, ServerWorld), holding a list of entities.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public record class_3218(List<class_1297> entities) {
    /** getOtherEntities: the entities inside the box, other than the one given, that pass the predicate */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return entities.stream().filter(e -> e != except && box.contains(e.pos()) && predicate.test(e)).toList();
    }
}
