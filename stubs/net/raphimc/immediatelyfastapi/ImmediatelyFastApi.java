// Stand-in for ImmediatelyFast's API (reached by reflection): its config, with hud batching on by default.
package net.raphimc.immediatelyfastapi;

public class ImmediatelyFastApi {
    private static final ImmediatelyFastApi INSTANCE = new ImmediatelyFastApi();

    private final Config config = new Config();

    public static ImmediatelyFastApi getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private boolean hudBatching = true;

        public boolean isHudBatching() {
            return hudBatching;
        }

        public void setHudBatching(final boolean hudBatching) {
            this.hudBatching = hudBatching;
        }
    }
}
