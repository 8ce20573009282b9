// Stand-in for the RongIM SDK: the conversation model, only its type enum is used.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only PRIVATE and GROUP exist in this stub; RongIM also has types such as DISCUSSION,
         * CHATROOM and SYSTEM.
         */
        PRIVATE("private"), GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        // 会话 Uri 中的类型名（小写）
        public String getName() {
            return name;
        }
    }
}
