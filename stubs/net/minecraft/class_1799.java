// Stand-in for Minecraft's item stack (class_1799, ItemStack): an item id and a count; field_49268 is its packet codec.
package net.minecraft;

public record class_1799(String item, int count) {
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            buf.method_10814(stack.item());
            buf.method_53002(stack.count());
        }

        @Override
        public class_1799 decode(class_9129 buf) { return new class_1799(buf.method_19772(), buf.readInt()); }
    };
}
