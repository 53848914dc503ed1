package unnamed;

/** What a forward sends to. */
public class ForwardModel {
    /** A chat a forward goes to: a user's or a group's. */
    public static class Target {
        private final String targetId;
        private final boolean group;

        public Target(String targetId, boolean group) {
            this.targetId = targetId;
            this.group = group;
        }

        public String getTargetId() {
            return targetId;
        }

        public boolean isGroup() {
            return group;
        }
    }
}
