// Stand-in for the com.ioik.network SDK's IMServerListEntity: a navigation node's IM and HTTP server list.
package com.ioik.network.entity;

import java.util.List;

public class IMServerListEntity {
    private List<IMServerEndpoint> imServers;
    private List<IMServerEndpoint> httpEndpoints;
    private NavigationMeta navigationMeta;

    public static class IMServerEndpoint {
        private String ip;
        private int port;
        private boolean active;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public String toString() {
            return ip + ":" + port + (active ? "" : " (inactive)");
        }
    }

    public static class NavigationMeta {
        private NavigationConfig config;

        public NavigationConfig getConfig() {
            return config;
        }
    }

    public static class NavigationConfig {
        private List<String> loganUrls;
        private List<String> sentryUrls;

        public List<String> getLoganUrls() {
            return loganUrls;
        }

        public List<String> getSentryUrls() {
            return sentryUrls;
        }
    }

    public List<IMServerEndpoint> getImServers() {
        return imServers;
    }

    public List<IMServerEndpoint> getHttpEndpoints() {
        return httpEndpoints;
    }

    public NavigationMeta getNavigationMeta() {
        return navigationMeta;
    }

    @Override
    public String toString() {
        return "IMServerList{im=" + imServers + ", http=" + httpEndpoints + "}";
    }
}
